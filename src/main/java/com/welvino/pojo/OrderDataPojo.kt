/*
 * Holds one order record, with amounts, dates and status flags all stored as non-null mutable
 * Strings, so any caller has to parse them before using them as numbers, dates or booleans.
 */
package com.welvino.pojo

/**
 * Equality, hashCode, toString and copy come from all 27 constructor properties, so two instances
 * are equal only when every field matches.
 */
data class OrderDataPojo(
    var ID: String,
    var OrderID: String,
    var MsrNo: String,
    var MemberID: String,
    var FirstName: String,
    var StateName: String,
    var SellerType: String,
    var CityName: String,
    var Address: String,
    var NetAmount: String,
    var AddDate: String,
    var PinCode: String,
    var IsApprove: String,
    var ApproveDate: String,
    var IsReject: String,
    var RejectDate: String,
    var IsShipped: String,
    var IsApproveBySeller: String,
    var ApproveDateBySeller: String,
    var SellerApprovedStatus: String,
    var ShipDate: String,
    var IsDeliver: String,
    var DeliverDate: String,
    var ToSellerID: String,
    var ToSellerType: String,
    var IsSuccess: String,
    var IsFailed: String,
)
