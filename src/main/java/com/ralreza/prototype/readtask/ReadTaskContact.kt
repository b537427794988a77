/*
 * Defines the contract for the reading task list: the presenter loads items, and the view receives
 * the list or an exception.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem

interface ReadTaskContact {
    interface Presenter : BasePresenter<View> {
        fun getItems()
    }

    interface View : BaseView<Presenter> {
        fun onItems(items: List<ReadingItem>?, exception: Exception?)
    }
}
