/*
 * Handler bound to the main looper that passes each message to a single replaceable Callback;
 * while no callback is set, messages are silently dropped, and sendMessage(what, obj) builds the
 * message through obtainMessage.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun removeCallback() {
        callback = null
    }

    fun sendMessage(what: Int, obj: Any?) {
        sendMessage(obtainMessage(what, obj))
    }

    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }
}
