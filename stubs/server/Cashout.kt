// Part of a stand-in for the company's server (the real one can't be had here), in memory, for
// tests and local runs. This file: cashout, i.e. money sent to bank accounts (server-api 5.4): outlet
// registration, remitters and their beneficiaries, transfers paid from the member's e-wallet.
// The real server passes these through to a money-transfer aggregator; the stand-in keeps them itself.
package com.welvino.stub

/** A member registered as a cashout outlet. */
class Outlet(var MemberID: String = "", var Mobile: String = "", var Email: String = "", var Company: String = "",
             var Name: String = "", var PanNumber: String = "", var PinCode: String = "", var Address: String = "", var Date: String = "")

/** A bank account a remitter sends to; field names are the reply keys. */
class Beneficiary(var id: String = "", var name: String = "", var mobile: String = "", var account: String = "", var bank: String = "",
                  var status: String = "Verified", var last_success_date: String = "", var last_success_name: String = "",
                  var last_success_imps: String = "", var ifsc: String = "", var imps: String = "1")

/** The person sending money, by mobile, with a monthly limit and what is consumed of it. */
class Remitter(var id: String = "", var mobile: String = "", var name: String = "", var limit: Double = 25000.0,
               var consumed: Double = 0.0, var beneficiary: MutableList<Beneficiary> = mutableListOf())

/** A transfer done; field names are the cashoutsummary reply keys. */
class CashoutTxn(
    var ID: String = "", var MsrNo: String = "", var AddDate: String = "", var Status: String = "", var StatusCode: String = "",
    var txnStatus: String = "", var RemitterMobile: String = "", var RequestAmount: String = "", var Amount: String = "",
    var Name: String = "", var AccountNo: String = "", var ModeofPayment: String = "", var IFSCCode: String = "",
    var BankName: String = "", var IPAYID: String = "", var MemberCharge_amt: String = "", var Total_amt: String = "",
    var PreviousBalance: String = "", var Balance: String = ""
)

/** This domain's own state (seed/cashout.json). */
class CashoutState(var outlets: MutableList<Outlet> = mutableListOf(), var remitters: MutableList<Remitter> = mutableListOf(),
                   var transfers: MutableList<CashoutTxn> = mutableListOf())

val cashout = domain<CashoutState>("cashout")

/** The member's charge on a transfer: 1%, at least Rs 10. */
fun cashoutCharge(amount: Double) = maxOf(10.0, Math.round(amount) / 100.0)

fun registerCashout(s: StubServer) {
    s.onMember("outletregistrationotp") { r, m ->
        val mobile = r.str("Mobile")
        when {
            mobile.length < 10 -> fail("Invalid mobile number")
            cashout.state.outlets.any { it.MemberID == m.MemberID } -> fail("You are already registered as an outlet")
            else -> { Store.issueOtp("outlet", m.MemberID, mobile); ok("", "Description" to "OTP sent to $mobile") }
        }
    }
    s.onMember("outletregistration") { r, m ->
        if (!Store.checkOtp("outlet", m.MemberID, r.str("Otp"))) return@onMember fail("Invalid OTP")
        cashout.state.outlets.add(Outlet(m.MemberID, r.str("Mobile"), r.str("Email"), r.str("Company"), r.str("Name"),
            r.str("PanNumber"), r.str("PinCode"), r.str("Address"), Store.today()))
        ok("", "Description" to "Outlet registered successfully")
    }
    s.onMember("dmrremmitermobileverify") { r, m ->
        val mobile = r.str("RemitterMobile")
        if (cashout.state.outlets.none { it.MemberID == m.MemberID }) return@onMember fail("Register as a cashout outlet first")
        val rem = remitter(mobile) ?: Remitter("R${cashout.state.remitters.size + 1}", mobile, Store.findMember(mobile)?.Name ?: m.Name)
            .also { cashout.state.remitters.add(it) }
        val who = Store.findMember(mobile)
        val limit = json("total" to Store.money(rem.limit), "consumed" to Store.money(rem.consumed), "remaining" to Store.money(rem.limit - rem.consumed))
        ok("", "statuscode" to "TXN", "data" to json(
            "remitter" to json("id" to rem.id, "name" to rem.name, "mobile" to rem.mobile, "address" to who?.Address,
                "pincode" to who?.Pincode, "city" to who?.let { Store.districtName(it.CityID) }, "state" to who?.let { Store.stateName(it.StateID) },
                "kycstatus" to "0", "consumedlimit" to Store.money(rem.consumed), "remaininglimit" to Store.money(rem.limit - rem.consumed),
                "kycdocs" to "", "is_verified" to "1", "perm_txn_limit" to Store.money(rem.limit)),
            "remitter_limit" to listOf(json("limit" to limit)),
            "beneficiary" to rem.beneficiary))
    }
    s.on("gettbankdetails") { ok("", "data" to Store.core.banks.map { json("id" to it.BankerMasterID, "bank_name" to it.BankerMasterName) }) }
    s.onMember("totalpayamount") { r, _ ->
        val amount = r.amount("Amount")
        if (amount <= 0) fail("Enter a valid amount") else ok("", "Description" to Store.money(amount + cashoutCharge(amount)))
    }
    s.onMember("addbenificisary") { r, _ ->
        val rem = remitter(r.str("RMoboile")) ?: return@onMember fail("Verify the remitter first")
        val account = r.str("BAccountNO")
        if (rem.beneficiary.any { it.account == account }) return@onMember fail("This account is already a beneficiary")
        rem.beneficiary.add(Beneficiary("B${cashout.state.remitters.sumOf { it.beneficiary.size } + 1}", r.str("BName"),
            r.str("BMobile"), account, r.str("BBank"), ifsc = r.str("BIFSC")))
        ok("Beneficiary added successfully")
    }
    s.onMember("fundtransfer") { r, m ->
        val rem = remitter(r.str("RMoboile"))
        val amount = r.amount("Amount")
        val total = amount + cashoutCharge(amount)
        val before = m.EWallet
        when {
            rem == null -> fail("Verify the remitter first")
            amount <= 0 || amount != r.amount("ConfirmAmount") -> fail("Amount and confirm amount do not match")
            Store.money(r.amount("Totalpayamount")) != Store.money(total) -> fail("Total pay amount should be ${Store.money(total)}")
            rem.consumed + amount > rem.limit -> fail("The remitter's monthly limit is exceeded")
            !Store.move(m, "E", -total, "Cashout to ${r.str("BName")} A/c ${r.str("BAccountNO")}") -> fail("Insufficient e-wallet balance")
            else -> {
                rem.consumed += amount
                val t = CashoutTxn("${cashout.state.transfers.size + 1}", m.MemberID, Store.today(), "SUCCESS", "TXN",
                    "Transaction Successful", rem.mobile, Store.money(amount), Store.money(amount), r.str("BName"), r.str("BAccountNO"),
                    r.str("Mode"), r.str("BIFSC"), r.str("BBank"), "IP${100001 + cashout.state.transfers.size}",
                    Store.money(total - amount), Store.money(total), Store.money(before), Store.money(m.EWallet))
                cashout.state.transfers.add(t)
                rem.beneficiary.firstOrNull { it.account == t.AccountNo && it.ifsc == t.IFSCCode }?.let {
                    it.last_success_date = t.AddDate; it.last_success_name = t.Name; it.last_success_imps = t.IPAYID
                }
                ok("", "Description" to "Rs ${t.Amount} sent to ${t.Name}, Txn Id ${t.IPAYID}")
            }
        }
    }
    s.onMember("deletedmrotp") { r, _ ->
        val rem = remitter(r.str("RMobile"))
        val account = r.str("BAccountNo")
        if (rem == null || rem.beneficiary.none { it.account == account }) return@onMember fail("Beneficiary not found")
        Store.issueOtp("dmrdelete", "${rem.mobile}:$account", rem.mobile)
        ok("", "Description" to "OTP sent to ${rem.mobile}", "BAccount" to account)
    }
    s.onMember("verifyotpfordeletebeneficiary") { r, _ ->
        val rem = remitter(r.str("RMobile"))
        val account = r.str("BAccountNo")
        if (rem == null || !Store.checkOtp("dmrdelete", "${rem.mobile}:$account", r.str("OTP"))) return@onMember fail("Invalid OTP")
        rem.beneficiary.removeIf { it.account == account }
        ok("", "Description" to "Beneficiary deleted")
    }
    s.onMember("cashoutsummary") { r, m ->
        val account = r.str("AccountNo")
        val rows = cashout.state.transfers.filter {
            it.MsrNo == m.MemberID && withinDates(r, it.AddDate) && (account.isEmpty() || it.AccountNo == account)
        }.reversed()
        if (rows.isEmpty()) fail("No record found") else ok("", "Data" to rows)
    }
}

private fun remitter(mobile: String) = if (mobile.isEmpty()) null else cashout.state.remitters.firstOrNull { it.mobile == mobile }
