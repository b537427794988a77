/*
 * Runs the detail screen's two requests and brings their answers to the attached view on the main
 * thread. Each request carries only the item id. Its TaskCallback parses the data when the code is
 * 1 and posts the result, or an exception, to the YHandler under that request's code, and
 * handleMessage uses the code to pick the view method.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadDetailPresenter(val netModel: NetModel, val lHandler: YHandler) :
    ReadDetailContact.Presenter {
    companion object {
        private const val GetTask = 1
        private const val Submit = 2
    }

    private var view: ReadDetailContact.View? = null

    override fun attach(view: ReadDetailContact.View) {
        this.view = view
        lHandler.setCallback(this)
    }

    /**
     * Unhooking the handler stops deliveries, since the view is reached only through
     * handleMessage.
     */
    override fun detach() {
        lHandler.removeCallback()
    }

    override fun getTask(id: Int) {
        netModel.request("reading/getTask", request(id), TaskCallback(GetTask) { ReadingTask.parseFrom(it) })
    }

    override fun submit(id: Int) {
        netModel.request("reading/submitTask", request(id), TaskCallback(Submit) { SubmitTaskResponse.parseFrom(it) })
    }

    private fun request(id: Int) = TaskRequest.newBuilder().setItemId(id).build().toByteArray()

    inner class TaskCallback(private val what: Int, private val parse: (ByteArray?) -> Any) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            if (code == 1) {
                // A parse failure is posted as the exception object itself, so the view receives
                // it as the error.
                lHandler.sendMessage(what, try { parse(data) } catch (e: Exception) { e })
            } else {
                // Any other code becomes an ApiException carrying the server's message, for
                // example code 3 with "task already submitted".
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(what, e)
        }
    }

    override fun handleMessage(msg: Message) {
        // Messages are dropped while no view is attached.
        val view = this.view ?: return
        // obj holds either the parsed message or an Exception, so at most one of the casts below
        // gives a non-null value.
        val exception = msg.obj as? Exception
        when (msg.what) {
            GetTask -> view.onItem(msg.obj as? ReadingTask, exception)
            Submit -> view.onTaskResponse(msg.obj as? SubmitTaskResponse, exception)
        }
    }
}
