/*
 * Defines the presenter/view contract for the reading detail screen. The presenter fetches or
 * submits a task by id. The view receives each result as a nullable value paired with a nullable
 * exception.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse

interface ReadDetailContact {
    interface Presenter : BasePresenter<View> {
        fun getTask(id: Int)
        fun submit(id: Int)
    }

    interface View : BaseView<Presenter> {
        fun onItem(item: ReadingTask?, exception: Exception?)
        fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?)
    }
}
