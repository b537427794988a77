/*
 * Opens the detail screen for one reading item described by a Route. start parses the route's
 * payload as a ReadingItem and puts its URL, id and title into the intent, along with the
 * serialized route. onCreate reads those extras back and adds a ReadDetailFragment only on first
 * creation, so a recreated activity keeps its restored fragment. Back presses go to the hosted
 * fragment first.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity: BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context?, route: Route?) {
            route?.run {
                // If the payload fails to parse, the exception is swallowed and no activity is
                // started.
                try {
                    val readingItem = ReadingItem.parseFrom(payload)
                    val intent = Intent(context, ReadDetailActivity::class.java).apply {
                        putExtra("arg_base_route", toByteArray())
                        putExtra("arg_basic_url", readingItem.basicUrl)
                        putExtra("arg_reading_item_id", readingItem.itemId)
                        putExtra("arg_reading_title", readingItem.title)
                    }
                    context?.startActivity(intent)
                } catch (ex: Exception) {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            val basicUrl = intent.getStringExtra("arg_basic_url")
            // A missing id extra becomes 0.
            val itemId = intent.getIntExtra("arg_reading_item_id", 0)
            val title = intent.getStringExtra("arg_reading_title")
            addFragment(ReadDetailFragment.newInstance(route, basicUrl, itemId, title))
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager?.findFragmentById(android.R.id.content)
        // If the fragment returns true, the back press is consumed. A missing fragment, or one
        // that is not a BaseFragment, counts as false and falls through to the default back
        // behaviour.
        val back = (fragment as? BaseFragment)?.onBackPressed()?:false
        if (!back) {
            super.onBackPressed()
        }
    }
}
