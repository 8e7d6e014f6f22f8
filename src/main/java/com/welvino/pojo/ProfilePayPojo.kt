/*
 * Carries profile and contact details as twelve non-null strings with no defaults, so every one
 * must be supplied.
 */
package com.welvino.pojo

data class ProfilePayPojo (
    var FirstName:String,
    var LastName:String,
    var DOB:String,
    var Address:String,
    var Landmark:String,
    var Mobile:String,
    var Email:String,
    var State:String,
    var City:String,
    var Zip:String,
    var STDCode:String,
    var LadLine:String)
