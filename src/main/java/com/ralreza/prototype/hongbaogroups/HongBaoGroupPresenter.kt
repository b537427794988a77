/*
 * Drives the hong bao group screen. getGroupList and queryRight each start one NetModel request,
 * and their NetCallback inner classes parse the protobuf reply and post either the result or an
 * exception through lHandler, tagged with a message code. handleMessage forwards that payload to
 * the attached view and clears the request's cancelable so a new request can start. attach must
 * run first to bind the view and register this presenter as the handler callback; detach
 * unregisters it and cancels both pending requests.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel, private val lHandler: YHandler) : HongBaoGroupContact.Presenter {
    /**
     * Set by attach; handleMessage drops every result while it is null.
     */
    private var view: HongBaoGroupContact.View? = null

    private var getGroupCancelable: Cancelable? = null
    override fun getGroupList() {
        // A non-null cancelable marks a request in flight, so repeat calls are ignored until
        // handleMessage or detach clears it.
        if (getGroupCancelable != null) {
            return
        }
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    private var queryRightCancelable: Cancelable? = null
    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) {
            return
        }
        val request = HongBaoProto.QueryRightRequest.newBuilder()
                .setGroupId(group.id)
                .build()
        // Only the group id is sent. The group itself is kept in the callback so the reply can be
        // merged into it.
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))

    }

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        // From here on, messages posted by the callbacks arrive in handleMessage.
        lHandler.setCallback(this)
    }

    override fun detach() {
        // Both cancelables are nulled as well as cancelled, so the duplicate-request guards let
        // new requests start after a later attach.
        lHandler.removeCallback()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
        getGroupCancelable = null
        queryRightCancelable = null
    }

    override fun handleMessage(msg: Message) {
        val v = view ?: return
        when (msg.what) {
            GetGroupList -> {
                // The payload is either an exception or the parsed list. A null exception from
                // onFailure matches neither branch, so the view gets no call, but the guard is
                // still reset below.
                when (msg.obj) {
                    is Exception -> v.onGroupList(null, msg.obj as Exception)
                    is List<*> -> v.onGroupList(msg.obj as List<HongBaoProto.HongBaoGroup>, null)
                }
                getGroupCancelable = null
            }
            QueryRight -> {
                when (msg.obj) {
                    is Exception -> v.onQueryRight(null, msg.obj as Exception)
                    is HongBaoProto.HongBaoGroup -> v.onQueryRight(msg.obj as HongBaoProto.HongBaoGroup, null)
                }
                queryRightCancelable = null
            }
        }
    }

    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success here; any other code becomes an ApiException carrying
            // the server code and message.
            if (code == 1) {
                try {
                    val list = ArrayList<HongBaoProto.HongBaoGroup>()
                    val groupList = HongBaoProto.HongBaoGroupList.parseFrom(data)
                    // This is the current time in epoch seconds. For example, an endTime of 1000
                    // with now at 940 gives leftSeconds 60, and an endTime already past gives a
                    // negative value.
                    val now = (System.currentTimeMillis() / 1000L).toInt()

                    for (group in groupList.groupsList) {
                        // store the seconds left relative to the current time
                        list.add(group.toBuilder().setLeftSeconds(group.endTime - now).build())
                    }
                    lHandler.sendMessage(GetGroupList, list)
                } catch (e: Exception) {
                    // A parse failure goes down the same path as a network failure.
                    onFailure(e)
                }
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(GetGroupList, e)
        }
    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 0 carries a QueryRightResponse that is attached to a copy of the group. Code 1
            // sends the group back unchanged. Any other code is reported as an ApiException.
            when (code) {
                0 -> {
                    try {
                        val response = HongBaoProto.QueryRightResponse.parseFrom(data)
                        lHandler.sendMessage(QueryRight, group.toBuilder().setQueryRight(response).build())
                    } catch (e: Exception) {
                        onFailure(e)
                    }
                }
                1 -> {
                    lHandler.sendMessage(QueryRight, group)
                }
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(QueryRight, e)
        }
    }

    companion object {

        /**
         * These are the msg.what values that pair each callback's post with its branch in
         * handleMessage.
         */
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }
}
