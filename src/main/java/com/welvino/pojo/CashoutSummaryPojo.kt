package com.welvino.pojo

/**
 * One cash-out record of the cashoutsummary reply, fields in the order the reply is read.
 */
data class CashoutSummaryPojo(
    var ID: String,
    var MsrNo: String,
    var AddDate: String,
    var Status: String,
    var StatusCode: String,
    var txnStatus: String,
    var RemitterMobile: String,
    var RequestAmount: String,
    var Amount: String,
    var Name: String,
    var AccountNo: String,
    var ModeOfPayment: String,
    var IFSCCode: String,
    var BankName: String,
    var IPAYID: String,
    var MemberCharge_Amt: String,
    var Total_Amt: String,
    var PreviousBalance: String,
    var Balance: String
)
