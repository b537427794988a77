/*
 * Lets a caller stop a started request from reporting back.
 */
package com.ralreza.prototype.network

interface Cancelable {
    fun cancel()
}
