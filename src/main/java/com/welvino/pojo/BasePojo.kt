/*
 * Contract for types exposing an integer Status and a message.
 */
package com.welvino.pojo

interface BasePojo {
    val Status: Int
    val message: String
}
