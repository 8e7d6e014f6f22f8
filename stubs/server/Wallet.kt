// Part of a stand-in for the company's server (the real one can't be had here), in memory, for
// tests and local runs. This file: wallets, fund transfer, withdrawal and add money (server-api 5.3),
// every amount moved between the stored wallets with Store.move, which writes the ledgers read here.
package com.welvino.stub

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A fund transfer asked for by walletOtp; DeductBalance carries it out once OtpMatch has verified the OTP. */
class PendingTransfer(var ToMemberId: String = "", var Amount: Double = 0.0, var Verified: Boolean = false)

/** This domain's own state (seed/wallet.json, optional): used payment ids and GUIDs, pending fund transfers. */
class WalletState(
    var payments: MutableList<String> = mutableListOf(),
    var guids: MutableList<String> = mutableListOf(),
    var pending: MutableMap<String, PendingTransfer> = mutableMapOf()
)

val wallet = domain<WalletState>("wallet")

/** The wallets listwallet offers, by the Name the app sends back as walletName, and their ledger letters. */
private val walletNames = linkedMapOf("E-Wallet" to "E", "Cashback Wallet" to "C", "Income Wallet" to "I", "Pin Wallet" to "P")

/** The ListType withdrawal requests are filed under. */
private const val WITHDRAWAL = "Withdrawal Request"

fun registerWallet(s: StubServer) {
    s.onMember("AddFund") { r, m ->
        val amount = r.amount("Amount")
        val paymentId = r.str("PaymentID")
        when {
            amount <= 0 -> fail("Enter a valid amount")
            paymentId.isEmpty() || paymentId in wallet.state.payments -> fail("Invalid or already used payment")
            else -> {
                wallet.state.payments.add(paymentId)
                Store.move(m, "E", amount, "Added by online payment $paymentId")
                ok("Rs ${Store.money(amount)} added to your e-wallet")
            }
        }
    }
    s.onMember("ewallettoewallet") { r, m ->
        val to = Store.findMember(r.str("toMemberid"))
        val amount = r.amount("walletamount")
        when {
            to == null || to === m -> fail("Invalid To Member ID")
            amount <= 0 -> fail("Enter a valid amount")
            !Store.move(m, "E", -amount, "Transferred to ${to.MemberID}") -> fail("Insufficient e-wallet balance")
            else -> {
                Store.move(to, "E", amount, "Received from ${m.MemberID}")
                ok("Rs ${Store.money(amount)} transferred to ${to.MemberID}")
            }
        }
    }
    s.onMember("rewallettoewallet") { r, m ->
        val amount = r.amount("walletamount")
        when {
            Store.findMember(r.str("toMemberid")) !== m -> fail("Cashback can only be moved to your own e-wallet")
            amount <= 0 -> fail("Enter a valid amount")
            !Store.move(m, "C", -amount, "Moved to e-wallet") -> fail("Insufficient cashback wallet balance")
            else -> {
                Store.move(m, "E", amount, "Moved from cashback wallet")
                ok("Rs ${Store.money(amount)} moved to your e-wallet")
            }
        }
    }

    // Fund transfer with OTP: listwallet, walletOtp, OtpMatch, DeductBalance.
    s.onMember("listwallet") { _, m ->
        ok("", "data" to walletNames.map { (name, w) -> json("Name" to name, "Balance" to Store.money(balance(m, w))) })
    }
    s.onMember("walletOtp") { r, m ->
        val to = Store.findMember(r.str("ToMemberId"))
        val amount = r.amount("Amount")
        jsonArray(when {
            to == null || to === m -> fail("Invalid To Member ID")
            amount <= 0 -> fail("Enter a valid amount")
            else -> {
                wallet.state.pending[m.MemberID] = PendingTransfer(to.MemberID, amount)
                Store.issueOtp("fund", m.MemberID, m.Mobile)
                ok("OTP sent to your registered mobile number", "Description" to "OTP sent to your registered mobile number")
            }
        })
    }
    s.onMember("OtpMatch") { r, m ->
        val p = wallet.state.pending[m.MemberID]
        if (p == null || !Store.checkOtp("fund", m.MemberID, r.str("otp"))) fail("Invalid OTP")
        else { p.Verified = true; ok("OTP matched") }
    }
    s.onMember("DeductBalance") { r, m ->
        val p = wallet.state.pending[m.MemberID]
        val w = walletNames[r.str("walletName")]
        val to = Store.findMember(r.str("ToMemberId"))
        jsonArray(when {
            p == null || !p.Verified || to == null || to.MemberID != p.ToMemberId || r.amount("Amount") != p.Amount -> fail("Verify the OTP first")
            w == null -> fail("Select a wallet")
            !Store.move(m, w, -p.Amount, "Fund transfer to ${to.MemberID}") -> fail("Insufficient wallet balance")
            else -> {
                wallet.state.pending.remove(m.MemberID)
                Store.move(to, "E", p.Amount, "Fund transfer from ${m.MemberID}")
                val text = "Rs ${Store.money(p.Amount)} transferred to ${to.MemberID}"
                ok(text, "Description" to text)
            }
        })
    }

    // Top-up of a downline member by mobile.
    s.on("contactdetail") { r ->
        Store.findMember(r.str("Mobile"))?.let { ok("", "Name" to it.Name) } ?: fail("No member with this mobile number")
    }
    s.onMember("transferfunddownline") { r, m ->
        val to = Store.findMember(r.str("ToMobileNumber"))
        val amount = r.amount("Amount")
        val guid = r.str("GUID")
        when {
            to == null || to !in Store.downline(m) -> fail("The mobile number is not of your downline")
            amount <= 0 -> fail("Enter a valid amount")
            guid in wallet.state.guids -> fail("This transfer was already made")
            !Store.move(m, "E", -amount, "Topup to ${to.MemberID}: ${r.str("Narration")}") -> fail("Insufficient e-wallet balance")
            else -> {
                wallet.state.guids.add(guid)
                Store.move(to, "E", amount, "Topup from ${m.MemberID}: ${r.str("Narration")}")
                val text = "Rs ${Store.money(amount)} transferred to ${to.Name}"
                ok(text, "Description" to text)
            }
        }
    }

    // Withdrawals from the income wallet: the amount is held (debited) when the request is filed.
    s.onMember("ManageWithdrawlRequest") { r, m ->
        val amount = r.amount("WithdrawalAmount")
        when {
            amount <= 0 -> fail("Enter a valid amount")
            m.Bank.AccountNumber.isEmpty() -> fail("Update your bank details first")
            !Store.move(m, "I", -amount, "Withdrawal request") -> fail("Insufficient income wallet balance")
            else -> {
                Store.fileRequest(m, WITHDRAWAL, mapOf("Amount" to Store.money(amount)))
                ok("Withdrawal request of Rs ${Store.money(amount)} sent successfully")
            }
        }
    }
    s.onMember("GetWithdrawlRequestList") { r, m ->
        val bank = Store.core.banks.firstOrNull { it.BankerMasterID == m.Bank.BankerMasterID }?.BankerMasterName ?: ""
        tenPerPage(r, Store.core.requests.filter {
            it.MemberID == m.MemberID && it.ListType == WITHDRAWAL && withinDates(r, it.RequestDate)
                && (r.str("Status").isEmpty() || it.Status == r.str("Status"))
        }.reversed().map {
            json("name" to m.Name, "amount" to it.Detail["Amount"], "banker_name" to bank, "account_no" to m.Bank.AccountNumber,
                "ifsc_code" to m.Bank.IFSCCode, "bank_branch" to m.Bank.BankBranch, "paid_date" to it.RequestDate, "status" to it.Status)
        })
    }

    // Ledgers, newest first.
    s.onMember("GetEwalletTransectionList") { r, m ->
        tenPerPage(r, Store.ledger(m, "E").filter { withinDates(r, it.Date) }.reversed().map {
            json("Factor" to if (it.Debit > 0) "Dr" else "Cr", "MemberID" to m.MemberID, "amount" to maxOf(it.Debit, it.Credit),
                "balance" to it.Balance, "date" to it.Date, "narration" to it.Narration)
        })
    }
    s.onMember("GetPinWalletTransectionList") { r, m ->
        tenPerPage(r, Store.ledger(m, "P").filter { withinDates(r, it.Date) }.reversed().map {
            json("date" to it.Date, "narration" to it.Narration, "balance" to Store.money(it.Balance),
                "amount_factor" to Store.money(maxOf(it.Debit, it.Credit)) + if (it.Debit > 0) " Dr" else " Cr")
        })
    }
}

private fun balance(m: Member, w: String) = when (w) { "C" -> m.CashbackWallet; "I" -> m.IncomeWallet; "P" -> m.PinWallet; else -> m.EWallet }

/** Page NoOfRecords (0-based) of ten rows under data; an empty page is "No record found". */
fun tenPerPage(r: JsonObject, rows: List<JsonObject>): JsonElement {
    val from = (r.str("NoOfRecords").toIntOrNull() ?: 0) * 10
    val part = rows.drop(from).take(10)
    return if (part.isEmpty()) fail("No record found") else ok("", "data" to part)
}

/** True if [date] (d/M/yyyy) lies within the request's DateFrom..DateTo (or Fromdate..ToDate), either end optional. */
fun withinDates(r: JsonObject, date: String): Boolean {
    val d = day(date) ?: return true
    val from = day(r.str("DateFrom", "Fromdate"))
    val to = day(r.str("DateTo", "ToDate"))
    return (from == null || !d.before(from)) && (to == null || !d.after(to))
}

private fun day(text: String): Date? =
    try { SimpleDateFormat("d/M/yyyy", Locale.US).apply { isLenient = false }.parse(text) } catch (e: Exception) { null }
