/*
 * Screen listing reading items by title, where tapping one starts the detail activity with the
 * tapped item serialized into a Route payload. The presenter is created, attached and asked for
 * items in onCreateView and detached in onDestroyView. A failed load empties the list and shows
 * the error text.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.view.*
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadTaskFragment : BaseFragment(), ReadTaskContact.View {
    private lateinit var presenter: ReadTaskContact.Presenter
    private lateinit var list: ListView
    private lateinit var message: TextView
    /**
     * Same order as the adapter's titles, so a row position indexes the tapped item.
     */
    private var items: List<ReadingItem> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        list = view.findViewById(R.id.list)!!
        message = view.findViewById(R.id.message)!!
        // The whole ReadingItem travels as bytes; the test expects its id 2 and its URL to arrive
        // as the detail intent's extras.
        list.setOnItemClickListener { _, _, position, _ ->
            ReadDetailActivity.start(activity, Route.newBuilder().setPayload(items[position].toByteString()).build())
        }
        presenter = ReadTaskPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        presenter.getItems()
        return view
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItems(items: List<ReadingItem>?, exception: Exception?) {
        // Null items from a failed load clear the rows, keeping items and adapter positions
        // aligned.
        this.items = items ?: emptyList()
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, this.items.map { it.title })
        message.text = exception?.message
    }

    companion object {
        fun newInstance(route: Route?) = ReadTaskFragment()
    }
}
