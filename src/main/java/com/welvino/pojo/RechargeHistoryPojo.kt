/*
 * Holds one recharge history record, with every field, including amount and date, stored as a
 * String.
 */
package com.welvino.pojo

/**
 * Data class equality compares all thirteen properties.
 */
data class RechargeHistoryPojo(
    var Number: String,
    var Amount: String,
    var OperatorName: String,
    var CircleName: String,
    var TransID: String,
    var APITransID: String,
    var OperatorReference: String,
    var RechargeStatus: String,
    var DateTime: String,
    var OperatorID: String,
    var CircleID: String,
    var ServiceTypeID: String,
    var Logo: String
)
