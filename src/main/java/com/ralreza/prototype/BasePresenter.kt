/*
 * Presenter contract bound to a view of type T, also a YHandler callback.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<T> : YHandler.Callback {

    fun attach(view: T)

    fun detach()
}
