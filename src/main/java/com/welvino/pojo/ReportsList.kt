/*
 * One report row: Double amount and balance, with String member, date, narration and Factor.
 */
package com.welvino.pojo

data class ReportsList (
    val Factor: String,
    val MemberID: String,
    val amount: Double,
    val balance: Double,
    val date: String,
    val narration: String
)
