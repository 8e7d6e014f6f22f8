/*
 * Describes one pin with its serial, number, package, status fields and target member, all strings
 * except a mutable isChecked flag.
 */
package com.welvino.pojo

data class PinTransferPojo(
    var pinMasterId: String,
    var serialNumber: String,
    var pinNumber: String,
    var packageName: String,
    var forMemberID: String,
    var forMemberName:String,
    var pinStatus: String,
    var status: String,
    var isChecked: Boolean
)
