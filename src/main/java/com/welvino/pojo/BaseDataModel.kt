/*
 * Immutable holder for a string Status, a message and a url.
 */
package com.welvino.pojo

data class BaseDataModel (
    val Status: String,
    val message: String,
    val url: String)
