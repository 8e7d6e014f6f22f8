/*
 * Pairs a mutable service name with a mutable Int icon value.
 */
package com.welvino.pojo

data class ServicePojo (
    var ServiceName:String,
    var ServiceIcon:Int
)
