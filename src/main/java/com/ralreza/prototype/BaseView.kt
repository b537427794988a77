/*
 * Empty marker interface for views, parameterized by type T.
 */
package com.ralreza.prototype

interface BaseView<T> {
}
