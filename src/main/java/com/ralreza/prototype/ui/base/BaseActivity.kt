/*
 * Activity base that decodes an optional Route from its intent and places fragments over the whole
 * content area.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto.Route

open class BaseActivity : FragmentActivity() {

    /**
     * Parsed again on every read; null when the extra is absent.
     */
    val route: Route?
        get() = intent.getByteArrayExtra("arg_base_route")?.let { Route.parseFrom(it) }

    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
