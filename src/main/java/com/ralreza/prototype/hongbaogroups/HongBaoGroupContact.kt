/*
 * Pairs the hong bao group view and presenter contracts. The presenter starts the group-list and
 * right-query requests, and the view receives each result as either a value or an exception, with
 * the other argument null.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoGroupContact {

    interface View : BaseView<Presenter> {

        fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?)

        fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {

        fun getGroupList()

        fun queryRight(group: HongBaoProto.HongBaoGroup)
    }
}
