// Part of a stand-in for the company's server (the real one can't be had here), for tests and
// local runs. This file: the operators of each service type, recharges and bill payments paid
// from the e-wallet and/or online (Razorpay), and the recharge history (server-api 5.2), worked
// out from the stored operators, members and recharges.
package com.welvino.stub

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/** An operator of one service type (the ServiceTypeID OperatorFragment sends: 1-9, 15-17). */
class Operator(var OperatorID: String = "", var OperatorCode: String = "", var OperatorName: String = "",
               var ServiceTypeID: String = "", var Operatorlogo: String = "", var Description: String = "")

/** One recharge or bill payment: WalletAmount came from the e-wallet, PaymentGetwayAmount online (PaymentID). */
class Recharge(var TransID: String = "", var MemberID: String = "", var GUID: String = "", var ServiceTypeID: String = "",
               var OperatorID: String = "", var OperatorName: String = "", var CircleID: String = "", var Number: String = "",
               var Account: String = "", var Amount: Double = 0.0, var WalletAmount: Double = 0.0, var PaymentID: String = "",
               var PaymentGetwayAmount: Double = 0.0, var RechargeStatus: String = "Success", var DateTime: String = "")

/** This domain's own state (seed/recharge.json). */
class RechargeState(var operators: MutableList<Operator> = mutableListOf(), var recharges: MutableList<Recharge> = mutableListOf())

val recharge = domain<RechargeState>("recharge")

fun registerRecharge(s: StubServer) {
    s.page("/img/operator.png", Page("image/png", solidPng(48, 48, 0xE65100)))
    // Both reply with a top-level array; each element carries its own Status.
    s.on("GetOperators") { r ->
        val ops = recharge.state.operators.filter { it.ServiceTypeID == r.str("ServiceTypeID") }
        when {
            Store.auth(r) == null -> jsonArray(fail("Invalid User ID or Password"))
            ops.isEmpty() -> jsonArray(fail("No operator found"))
            else -> toJson(ops.map { json("Status" to "0").merge(toJson(it)).merge(json("Operatorlogo" to s.url(it.Operatorlogo))) })
        }
    }
    s.on("RechargeRequest") { r -> jsonArray(Store.auth(r)?.let { pay(r, it) } ?: fail("Invalid User ID or Password")) }
    // Recharges of the member from DateFrom to DateTo (M/d/yyyy), newest first, page NoOfRecord of 10.
    s.onMember("getrechargesummarry") { r, m ->
        val from = day(r.str("DateFrom"), "M/d/yyyy")
        val to = day(r.str("DateTo"), "M/d/yyyy")
        val page = recharge.state.recharges.filter { it.MemberID == m.MemberID && day(it.DateTime.substringBefore(' '), "d/M/yyyy") in from..to }
            .reversed().drop(10 * (r.str("NoOfRecord").toIntOrNull() ?: 0)).take(10)
        if (page.isEmpty()) fail("No record found")
        else ok("", "data" to page.map { json("TransID" to it.TransID, "OperatorName" to it.OperatorName, "Number" to it.Number,
            "Amount" to Store.money(it.Amount), "RechargeStatus" to it.RechargeStatus, "DateTime" to it.DateTime) })
    }
}

/**
 * RechargeRequest: the wallet pays Amount less what was paid online (PaymentGetwayAmount, only with a
 * PaymentID); a GUID already seen gets its recharge back instead of a second one.
 */
private fun pay(r: JsonObject, m: Member): JsonObject {
    val state = recharge.state
    state.recharges.firstOrNull { it.GUID.isNotEmpty() && it.GUID == r.str("GUID") }?.let { return reply(it) }
    val op = state.operators.firstOrNull { it.OperatorID == r.str("Operator") } ?: return fail("Select an operator")
    val amount = r.amount("Amount")
    val paymentId = r.str("PaymentID")
    val online = if (paymentId.isEmpty()) 0.0 else minOf(r.amount("PaymentGetwayAmount"), amount)
    val t = Recharge("RC" + (1001 + state.recharges.size), m.MemberID, r.str("GUID"), op.ServiceTypeID, op.OperatorID,
        op.OperatorName, r.str("Circle"), r.str("Number"), r.str("Account"), amount, amount - online, paymentId, online,
        "Success", SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(Date()))
    when {
        t.Number.isEmpty() -> return fail("Enter the number")
        amount <= 0.0 -> return fail("Enter a valid amount")
        t.WalletAmount > 0.0 && !Store.move(m, "E", -t.WalletAmount, "${op.OperatorName} ${t.Number}, txn ${t.TransID}") ->
            return fail("Insufficient wallet balance")
    }
    state.recharges.add(t)
    return reply(t)
}

private fun reply(t: Recharge) = ok("Success", "Number" to t.Number, "Amount" to Store.money(t.Amount),
    "RechargeStatus" to t.RechargeStatus, "TransactionID" to t.TransID,
    "Description" to "Payment of Rs ${Store.money(t.Amount)} to ${t.OperatorName} for ${t.Number}: ${t.RechargeStatus}, txn ${t.TransID}")

private fun day(text: String, pattern: String): LocalDate =
    try { LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern)) } catch (e: Exception) { LocalDate.MIN }
