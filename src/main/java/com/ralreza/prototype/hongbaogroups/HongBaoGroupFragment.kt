/*
 * Screen listing groups with their seconds left, where tapping a row asks whether that group
 * grants a right and shows the answer or error in the message view. onCreateView builds the
 * presenter with a main-thread YHandler, attaches this view and starts the list load.
 * onDestroyView detaches it so that answers arriving later do not touch views that are gone.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.*
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {
    private lateinit var presenter: HongBaoGroupContact.Presenter
    private lateinit var list: ListView
    private lateinit var message: TextView
    /**
     * Kept in the same order as the adapter rows, so a clicked position indexes the matching
     * group.
     */
    private var groups: List<HongBaoGroup> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        list = view.findViewById(R.id.list)!!
        message = view.findViewById(R.id.message)!!
        // Safe to index only because onGroupList rebuilds the adapter from this same list.
        list.setOnItemClickListener { _, _, position, _ -> presenter.queryRight(groups[position]) }
        presenter = HongBaoGroupPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        presenter.getGroupList()
        return view
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        // A failed load (null list) empties the rows rather than leaving stale groups that clicks
        // would still index.
        this.groups = groups ?: emptyList()
        // leftSeconds can be negative for an ended group; the test expects a line like "Breakfast:
        // -60 s left".
        val lines = this.groups.map { getString(R.string.group_item, it.name, it.leftSeconds) }
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, lines)
        // A null exception clears any earlier error text.
        message.text = exception?.message
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) {
        // A group that came back unchanged has no queryRight, so it reads as not granted.
        message.text = exception?.message
                ?: getString(if (group!!.queryRight.granted) R.string.right_granted else R.string.right_none, group.name)
    }

    companion object {
        fun newInstance(route: Route?) = HongBaoGroupFragment()
    }
}
