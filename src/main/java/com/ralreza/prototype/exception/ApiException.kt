/*
 * Exception that keeps the server's numeric result code beside its message.
 */
package com.ralreza.prototype.exception

class ApiException(val code: Int, msg: String?) : Exception(msg)
