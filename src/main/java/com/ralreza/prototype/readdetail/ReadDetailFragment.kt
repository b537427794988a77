/*
 * Detail screen for one reading item: it shows the item's page in a WebView, loads the item's task
 * (reward and done flag) and submits it when the button is tapped. Its inputs come from the Bundle
 * that newInstance builds. onCreateView reads them, wires the views, then creates and attaches the
 * presenter before asking for the task, and onDestroyView detaches it. The back key walks the
 * WebView history before letting the activity close.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.*
import android.webkit.*
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(), ReadDetailContact.View {
    private lateinit var presenter: ReadDetailContact.Presenter
    private lateinit var task: TextView
    private lateinit var message: TextView
    private lateinit var web: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_read_detail, container, false)
        // Requires arguments to be set, as newInstance does; a missing id reads as 0.
        val itemId = arguments.getInt("arg_reading_item_id")
        activity.title = arguments.getString("arg_reading_title")
        task = view.findViewById(R.id.task)!!
        message = view.findViewById(R.id.message)!!
        web = view.findViewById(R.id.web)!!
        // A plain WebViewClient keeps link navigation inside this WebView, so the back history
        // grows with each page.
        web.webViewClient = WebViewClient()
        // A null URL leaves the WebView blank.
        arguments.getString("arg_basic_url")?.let { web.loadUrl(it) }
        view.findViewById<View>(R.id.submit)!!.setOnClickListener { presenter.submit(itemId) }
        presenter = ReadDetailPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        presenter.getTask(itemId)
        return view
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItem(item: ReadingTask?, exception: Exception?) {
        // Without an exception the presenter passes a parsed task, so the !! holds; an error
        // replaces the task line with its message.
        task.text = exception?.message ?: getString(R.string.task, item!!.reward, item.done)
    }

    override fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?) {
        // A second submit of the same item shows the backend's "task already submitted" here
        // instead of a reward.
        message.text = exception?.message ?: getString(R.string.submitted, response!!.reward)
    }

    /**
     * Returning false lets the host activity handle back itself, which closes the detail.
     */
    override fun onBackPressed(): Boolean {
        if (!web.canGoBack()) return false
        web.goBack()
        return true
    }

    companion object {
        fun newInstance(route: Route?, basicUrl: String?, itemId: Int, title: String?) = ReadDetailFragment().apply {
            arguments = Bundle().apply {
                putString("arg_basic_url", basicUrl)
                putInt("arg_reading_item_id", itemId)
                putString("arg_reading_title", title)
            }
        }
    }
}
