// Part of a stand-in for the company's server (the real one can't be had here), for tests and
// local runs. This file: the member panel's team lists, income reports and group business
// (server-api 5.6) and its packages, pins, activation and upgrade requests (5.7), each worked out
// from the stored sponsor tree, incomes, pins and requests.
package com.welvino.stub

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

/**
 * An income paid to MemberID. Kind names its report (direct, level, binary, royalty, reward,
 * bonanza), FromMemberID the member it is due to (if any), Row the report's own figures.
 */
class Income(var MemberID: String = "", var Kind: String = "", var Date: String = "", var FromMemberID: String = "",
             var Row: MutableMap<String, String> = mutableMapOf())

/** An e-pin of a package, owned by OwnerID; Status Available or Used, UsedBy the member it activated. */
class Pin(var PinMasterID: String = "", var SerialNumber: String = "", var PinNumber: String = "", var PackageID: String = "",
          var OwnerID: String = "", var Status: String = "Available", var Date: String = "", var UsedBy: String = "")

/** This domain's own state (seed/mlm.json). */
class MlmState(var incomes: MutableList<Income> = mutableListOf(), var pins: MutableList<Pin> = mutableListOf())

val mlm = domain<MlmState>("mlm")

/** The ListTypes RequestStatusActivity compares. */
const val ACTIVATION_STATUS = "Activation Status"
const val UPGRADE_STATUS = "Package Upgrade Request Status"

/** MyTeamActivity's income reports and the Kind of income each one lists. */
private val incomeReports = mapOf("GetListDirecrIncomeReport" to "direct", "GetLevelIncomeReport" to "level",
    "GetBinaryClosingReport" to "binary", "GetRoyaltyBonusIncome" to "royalty", "GetRewardIncomeReport" to "reward",
    "GetBronjaIncomeReport" to "bonanza")

fun registerMlm(s: StubServer) {
    // 5.6 Team lists: the sponsor tree below the member (Type main/active/inactive/left/right, level = depth).
    s.onMember("GetDirectSummarry") { r, m -> teamPage(r, team(m).filter { it.second == 1 }) }
    s.onMember("GetDownlineSummarry") { r, m -> teamPage(r, team(m)) }
    s.onMember("GetLeftRightmemberSummarry") { r, m ->
        val legs = when (r.str("Type")) { "left" -> listOf("L"); "right" -> listOf("R"); else -> listOf("L", "R") }
        teamPage(r, Store.directs(m).filter { it.Leg in legs }.flatMap { listOf(it to 1) + team(it, 2) })
    }
    s.onMember("GetLRDirectSummarry") { r, m ->
        teamPage(r, team(m).filter { it.second == 1 && r.str("Position").let { p -> p.isEmpty() || p == it.first.Leg } })
    }

    // 5.6 Income reports: the member's stored incomes of the report's kind in the date range.
    incomeReports.forEach { (method, kind) ->
        s.onMember(method) { r, m ->
            val level = r.str("level").takeIf { it != "0" } ?: ""
            page(mlm.state.incomes.filter { it.MemberID == m.MemberID && it.Kind == kind && inRange(it.Date, r) }
                .filter { level.isEmpty() || it.Row["level_no"] == level }.map { incomeRow(m, it) }, r)
        }
    }

    // Self BV: the member's own package (when active) and repurchases in the range; group BV: both legs.
    s.onMember("groupBuisness") { r, m ->
        val legs = listOf("L", "R").mapNotNull { leg ->
            Store.directs(m).firstOrNull { it.Leg == leg }?.let {
                json("member_id" to it.MemberID, "name" to it.Name, "sponser_id" to m.MemberID, "self_amount" to Store.money(legPV(m, leg)))
            }
        }
        ok("", "member_id" to m.MemberID, "name" to m.Name,
            "self_pv" to Store.money((if (m.Active) price(m.PackageID) else 0.0) + repurchaseBV(m, r)),
            "group_pv" to Store.money(legPV(m, "L") + legPV(m, "R")), "Data" to legs)
    }

    // 5.7 Packages, activation and upgrade requests.
    s.on("getPackageList") {
        ok("", "data" to Store.core.packages.map { json("PackageID" to it.ID, "PackageName" to it.Name, "Price" to it.Amount) })
    }
    s.onMember("GetPackageListWithCurrentPackage") { _, m ->
        ok("", "currentPackage" to pkg(m.PackageID)?.Name, "Packageid" to m.PackageID,
            "data" to Store.core.packages.filter { price(it.ID) > price(m.PackageID) }
                .map { json("PackageName" to it.Name, "packageid" to (it.ID.toIntOrNull() ?: 0)) })
    }
    s.onMember("PackageRequest") { r, m -> upgrade(m, r.str("UpgardePackageId"), r.str("CurrentPassword"), emptyMap()) }
    s.onMember("SendRequesttoupgradereqest") { r, m ->
        upgrade(m, r.str("UpgardePackageId"), r.str("TransactionPassword"), payment(r))
    }
    s.on("IsActiveMember") { r ->
        val m = Store.member(r)
        when {
            m == null -> fail("Invalid Member ID")
            m.Active -> fail("Your ID is already active")
            pending(m, ACTIVATION_STATUS) -> fail("Your activation request is pending approval")
            else -> ok("")
        }
    }
    s.onMember("MemberActivationWithPackage") { r, m ->
        val p = pkg(r.str("PackageId"))
        when {
            m.Active -> fail("Your ID is already active")
            p == null -> fail("Select a package")
            else -> {
                Store.fileRequest(m, ACTIVATION_STATUS, mapOf("PackageId" to p.ID, "Package" to p.Name, "FirstName" to r.str("FirstName")) + payment(r))
                ok("Activation request sent successfully")
            }
        }
    }

    // 5.7 Pins: a request issues the pins (paid from the pin wallet when chosen), a transfer moves them.
    s.onMember("PinRequest") { r, m ->
        val p = pkg(r.str("PackageId"))
        val qty = r.str("Quantity").toIntOrNull() ?: 0
        when {
            p == null -> fail("Select a package")
            qty <= 0 -> fail("Enter the quantity")
            r.str("PaymentMode") == "Pin Wallet" && !Store.move(m, "P", -price(p.ID) * qty, "$qty pin(s) of ${p.Name}") ->
                fail("Insufficient pin wallet balance")
            else -> {
                repeat(qty) { issuePin(m, p.ID) }
                ok("$qty pin(s) of ${p.Name} issued to ${m.MemberID}")
            }
        }
    }
    s.onMember("GetPinStatusList") { r, m ->
        page(mlm.state.pins.filter { it.OwnerID == m.MemberID && it.Status.equals(r.str("Status"), true) && inRange(it.Date, r) }
            .map(::pinRow), r)
    }
    s.onMember("GetPinAvailableList") { _, m ->
        ok("", "data" to mlm.state.pins.filter { it.OwnerID == m.MemberID && it.Status == "Available" }.map(::pinRow))
    }
    s.onMember("PinTransfer") { r, m ->
        val to = Store.findMember(r.str("ToMemberId"))
        val ids = r.get("PinMasterId")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject.str("PinMasterID") } ?: emptyList()
        val pins = ids.map { id -> mlm.state.pins.firstOrNull { it.PinMasterID == id && it.OwnerID == m.MemberID && it.Status == "Available" } }
        when {
            to == null -> fail("Invalid To Member Id")
            to === m -> fail("Pins cannot be transferred to yourself")
            pins.isEmpty() || null in pins -> fail("Select your available pins")
            else -> { pins.forEach { it!!.OwnerID = to.MemberID }; ok("${pins.size} pin(s) transferred to ${to.MemberID}") }
        }
    }
}

/** Everyone below [m] in the sponsor tree with their depth (1 = sponsored by [m]). */
private fun team(m: Member, depth: Int = 1): List<Pair<Member, Int>> =
    Store.directs(m).flatMap { listOf(it to depth) + team(it, depth + 1) }

/** A page of team rows: Type active/inactive, level (depth) and the date range applied to DOJ. */
private fun teamPage(r: JsonObject, list: List<Pair<Member, Int>>): JsonObject {
    val level = r.str("level").takeIf { it != "0" } ?: ""
    return page(list.filter { (t, depth) ->
        (r.str("Type") != "active" || t.Active) && (r.str("Type") != "inactive" || !t.Active) &&
            (level.isEmpty() || level == depth.toString()) && inRange(t.DOJ, r)
    }.map { (t, _) ->
        json("MemberId" to t.MemberID, "Name" to t.Name, "FirstName" to t.FirstName, "Mobile" to t.Mobile, "PanNumber" to t.PanNumber,
            "PackageName" to pkg(t.PackageID)?.Name, "DOJ" to t.DOJ, "SponsorID" to t.SponsorID,
            "SponsorName" to Store.findMember(t.SponsorID)?.Name, "Leg" to mapOf("L" to "Left", "R" to "Right")[t.Leg],
            "Status" to if (t.Active) "Active" else "Inactive")
    }, r)
}

/** An income as its report reads it: the stored figures and the names of the members concerned. */
private fun incomeRow(m: Member, i: Income): JsonObject {
    val from = Store.findMember(i.FromMemberID) ?: m
    return json("MemberID" to m.MemberID, "Memberid" to m.MemberID, "Firstname" to m.FirstName, "Mobile" to m.Mobile,
        "DueToMemberID" to from.MemberID, "DueToMemberName" to from.Name, "Package" to pkg(from.PackageID)?.Name,
        "name" to from.Name, "mobile" to from.Mobile, "AddDate" to i.Date, "generate_date" to i.Date,
        "AchivDate" to i.Date, "achieve_date" to i.Date).merge(toJson(i.Row))
}

private fun upgrade(m: Member, packageId: String, password: String, detail: Map<String, String>): JsonObject {
    val to = pkg(packageId)
    return when {
        password != m.Password -> fail("Incorrect password")
        to == null || price(to.ID) <= price(m.PackageID) -> fail("Choose a package above your current package")
        pending(m, UPGRADE_STATUS) -> fail("Your upgrade request is pending approval")
        else -> {
            Store.fileRequest(m, UPGRADE_STATUS, mapOf("CurrentPackage" to (pkg(m.PackageID)?.Name ?: ""), "UpgradePackageId" to to.ID,
                "UpgradePackage" to to.Name) + detail)
            ok("Package upgrade request sent successfully")
        }
    }
}

/** The payment details an activation or upgrade request carries (those sent). */
private fun payment(r: JsonObject): Map<String, String> =
    listOf("PaymentMode", "paymentMode", "BankId", "Cheque/TransferId", "Cheque/TransferDate", "AccountHolder", "AccountHolderName",
        "UtrNo", "Screenshot").associateWith { r.str(it) }.filterValues { it.isNotEmpty() }

private fun pending(m: Member, listType: String) =
    Store.core.requests.any { it.MemberID == m.MemberID && it.ListType == listType && it.Status == "Pending" }

private fun issuePin(m: Member, packageId: String) {
    val id = (mlm.state.pins.mapNotNull { it.PinMasterID.toIntOrNull() }.maxOrNull() ?: 0) + 1
    mlm.state.pins.add(Pin(id.toString(), "SN" + (10000 + id), (1000000000L + Random().nextInt(900000000)).toString(), packageId,
        m.MemberID, "Available", Store.today()))
}

private fun pinRow(p: Pin): JsonObject {
    val owner = Store.findMember(p.OwnerID)
    return json("pin_master_id" to p.PinMasterID, "serial_number" to p.SerialNumber, "pin_number" to p.PinNumber,
        "package_name" to pkg(p.PackageID)?.Name, "for_member_id" to p.OwnerID, "for_member_iD" to p.OwnerID,
        "for_member_name" to owner?.Name, "pin_status" to p.Status, "status" to p.Status, "date" to p.Date,
        "used_member_id" to p.UsedBy, "used_member_name" to Store.findMember(p.UsedBy)?.Name)
}

fun pkg(id: String): Package? = Store.core.packages.firstOrNull { it.ID == id }

/** A package's amount (0 for none). */
fun price(packageId: String): Double = pkg(packageId)?.Amount?.toDoubleOrNull() ?: 0.0

/** True when [date] (day first) lies in the request's DateFrom..DateTo; a missing or unreadable bound is open. */
fun inRange(date: String, r: JsonObject): Boolean {
    fun parse(text: String): Date? = try { SimpleDateFormat("d/M/yyyy", Locale.US).parse(text) } catch (e: Exception) { null }
    val d = parse(date) ?: return true
    val from = parse(r.str("DateFrom"))
    val to = parse(r.str("DateTo"))
    return (from == null || !d.before(from)) && (to == null || !d.after(to))
}

/** The rows of page NoOfRecords (0-based, ten a page). */
fun pageRows(rows: List<JsonObject>, r: JsonObject): List<JsonObject> = rows.drop(10 * (r.str("NoOfRecords").toIntOrNull() ?: 0)).take(10)

/** A page of rows under data, or "No record found" for an empty page (the lists stop paging on it). */
fun page(rows: List<JsonObject>, r: JsonObject): JsonObject =
    pageRows(rows, r).let { if (it.isEmpty()) fail("No record found") else ok("", "data" to it) }
