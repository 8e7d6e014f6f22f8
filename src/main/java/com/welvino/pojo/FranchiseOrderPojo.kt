/*
 * Holds one franchise order's customer, location and payment details, all as Strings, including
 * the net amount.
 */
package com.welvino.pojo

/**
 * Every property is a non-null var, so callers must supply all thirteen values but may reassign
 * them later.
 */
data class FranchiseOrderPojo(

    var CustomerID: String,
    var MemberID: String,
    var FirstName: String,
    var AddDate: String,
    var Id: String,
    var CustomerType: String,
    var CustomerName: String,
    var StateName: String,
    var CityName: String,
    var Address: String,
    var PaymentMode: String,
    var ChequeNo: String,
    var NetAmount: String
)
