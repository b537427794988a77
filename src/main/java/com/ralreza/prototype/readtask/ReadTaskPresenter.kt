/*
 * Loads the reading item list from the network and delivers it to the view through lHandler. The
 * callback parses the reply or builds an exception, then posts the result under the GetItems
 * message code. handleMessage hands that result to the attached view, so attach must run before
 * results arrive or they are dropped.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(val netModel: NetModel, val lHandler: YHandler) :
    ReadTaskContact.Presenter {
    companion object {
        private const val GetItems = 1
    }

    private var view: ReadTaskContact.View? = null

    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        // Only the handler callback is removed; the view reference stays set.
        lHandler.removeCallback()
    }

    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    inner class GetItemsCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success. Any other code becomes an ApiException carrying the
            // server message.
            if (code == 1) {
                try {
                    val list = ReadingItem.ReadingItemList.parseFrom(data)
                    lHandler.sendMessage(GetItems, list.itemsList)
                } catch (e: Exception) {
                    // A parse failure takes the same path as a network failure.
                    onFailure(e)
                }
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(GetItems, e)
        }

    }

    override fun handleMessage(msg: Message) {
        // With no view attached, the message is ignored.
        val view = this.view ?: return

        if (msg.what == GetItems) {
            msg.obj.let {
                if (it is Exception) {
                    view.onItems(null, it)
                } else if (it is List<*>) {
                    // The list here comes from a parsed ReadingItemList, so the unchecked cast
                    // matches what was posted.
                    view.onItems(it as List<ReadingItem>, null)
                }
            }
        }
    }
}
