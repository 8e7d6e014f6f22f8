/*
 * Immutable holder pairing an integer Status with a message.
 */
package com.welvino.pojo

data class BaseModel (
    val Status: Int,
    val message: String)
