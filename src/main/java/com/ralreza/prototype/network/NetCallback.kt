/*
 * Receives a request's outcome: the unpacked envelope fields, or its failure.
 */
package com.ralreza.prototype.network

interface NetCallback {
    fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?)

    fun onFailure(e: Exception?)
}
