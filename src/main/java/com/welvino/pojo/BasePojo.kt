package com.welvino.pojo

/**
 * Implementers give the status as an Int and the message as non-null.
 */
interface BasePojo {
    fun getStatus(): Int
    fun getMessage(): String
}
