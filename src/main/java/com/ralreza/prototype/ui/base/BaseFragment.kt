/*
 * Fragment base whose back handling declines by returning false.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment

open class BaseFragment : Fragment() {

    open fun onBackPressed() = false
}
