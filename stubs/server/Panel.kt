// Part of a stand-in for the company's server (the real one can't be had here), for tests and
// local runs. This file: the member panel's pages (welcome letter, referral tree, auto-pool tree:
// each method answers the URL of a page this stand-in renders from the stored members when it is
// fetched) and the status of every request a member filed (server-api 5.6).
package com.welvino.stub

import java.text.SimpleDateFormat
import java.util.Locale

/** The ListTypes RequestStatusActivity compares, in its tab order (the bank one has its spaces). */
val REQUEST_TYPES = listOf("KYC Status", " Bank Request Status ", "Activation Status",
    "Package Upgrade Request Status", "Activation Product Request Status")

fun registerPanel(s: StubServer) {
    // WelcomeLetterActivity sends the string resource welcomeletter, whose value is "welcomeLetter".
    s.onMember("welcomeLetter") { _, m -> ok("", "url" to s.url("/panel/welcome-letter?UserID=${m.MemberID}")) }
    s.onMember("binaryTree") { _, m -> ok("", "url" to s.url("/panel/referral-tree?UserID=${m.MemberID}")) }
    s.onMember("autoPoolTree") { _, m ->
        if (m !in autoPool()) fail("Your ID is not in the auto pool yet")
        else ok("", "url" to s.url("/panel/auto-pool-tree?UserID=${m.MemberID}"))
    }
    s.pages["/panel/welcome-letter"] = { q -> panelPage(q) { m ->
        "<h2>Welcome Letter</h2><p>Dear ${esc(m.Name)},</p>" +
        "<p>Welcome to the family. Your Member ID is <b>${esc(m.MemberID)}</b>, joined on ${esc(m.DOJ)}" +
        (Store.findMember(m.SponsorID)?.let { " under ${esc(it.Name)} (${esc(it.MemberID)})" } ?: "") +
        ", with the ${esc(Store.core.packages.firstOrNull { it.ID == m.PackageID }?.Name ?: "")} package.</p>"
    } }
    s.pages["/panel/referral-tree"] = { q -> panelPage(q) { m ->
        "<h2>Referral Tree</h2>" + tree(m) { p -> listOf("L", "R").map { leg -> Store.directs(p).firstOrNull { it.Leg == leg } } }
    } }
    s.pages["/panel/auto-pool-tree"] = { q -> panelPage(q) { m ->
        val pool = autoPool()
        "<h2>Auto Pool Tree</h2>" + tree(m) { p -> pool.indexOf(p).let { i -> listOf(pool.getOrNull(2 * i + 1), pool.getOrNull(2 * i + 2)) } }
    } }

    s.onMember("allRequestStatus") { _, m ->
        val data = REQUEST_TYPES.map { type ->
            val filed = Store.core.requests.filter { it.MemberID == m.MemberID && it.ListType == type }.reversed()
                .map { json("Status" to it.Status, "RequestDate" to it.RequestDate).merge(toJson(it.Detail)) }
            val kyc = m.Kyc?.takeIf { type == REQUEST_TYPES[0] }
                ?.let { json("Status" to it.KycStatus, "RequestDate" to it.RequestDate, "Name" to it.FirstName, "PanNumber" to it.panNumber) }
            // The KYC record is the latest word on KYC (a seeded one may have no filed request).
            json("ListType" to type, "detail" to listOfNotNull(kyc) + filed)
        }
        // This screen alone reads a lower-case status, as a number.
        ok("", "status" to 0, "data" to data)
    }
}

/**
 * The auto pool: the active members in joining order, filling a two-wide matrix row by row
 * (position i has the positions 2i+1 and 2i+2 below it).
 */
private fun autoPool(): List<Member> {
    val day = SimpleDateFormat("dd/MM/yyyy", Locale.US)
    return Store.members.filter { it.Active }.sortedBy { runCatching { day.parse(it.DOJ) }.getOrNull() }
}

/** The tree below [root], [DEPTH] levels deep; [below] gives the two places under a member (null = vacant). */
private fun tree(root: Member, below: (Member) -> List<Member?>): String {
    fun node(m: Member?, depth: Int): String = if (m == null) "<li>Vacant</li>" else
        "<li>${esc(m.MemberID)} ${esc(m.Name)} (${if (m.Active) "Active" else "Inactive"})" +
        (if (depth < DEPTH) "<ul>" + below(m).joinToString("") { node(it, depth + 1) } + "</ul>" else "") + "</li>"
    return "<ul>" + node(root, 1) + "</ul>"
}

private const val DEPTH = 3

/** The page of the member named by ?UserID=, or 404 if there is none. */
private fun panelPage(q: Map<String, String>, body: (Member) -> String): Page? = synchronized(Store) {
    val m = Store.findMember(q["UserID"] ?: "") ?: return@synchronized null
    Page("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
        "<meta name=\"viewport\" content=\"width=device-width\"></head><body>${body(m)}</body></html>").toByteArray())
}

private fun esc(t: String) = t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
