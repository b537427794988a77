/*
 * Screen that hosts the hong bao group fragment. start packs an optional route as protobuf bytes
 * under an intent extra. onCreate adds the fragment only on first creation.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On restore the fragment manager brings back the existing fragment, and adding another
        // would duplicate it.
        if (savedInstanceState == null) {
            addFragment(HongBaoGroupFragment.newInstance(route))
        }
    }

    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            if (route != null) {
                // A null route adds no extra at all.
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }
}
