/*
 * Hosts the reading task list. start stores the route as serialized bytes in the intent. onCreate
 * adds a ReadTaskFragment only when there is no saved state, so recreation reuses the restored
 * fragment.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, route: Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java).apply {
                // A null route still starts the activity, just without the route extra.
                route?.run {
                    putExtra("arg_base_route", toByteArray())
                }
            }
            // With a null context, nothing is started.
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            addFragment(ReadTaskFragment.newInstance(route))
        }
    }
}
