/*
 * Wraps one report's status and message around its list of ReportsList rows.
 */
package com.welvino.pojo

data class ReportsModel (
    val Status: String,
    val data: List<ReportsList>,
    val message: String
)
