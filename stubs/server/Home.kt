// Part of a stand-in for the company's server (the real one can't be had here), for tests and
// local runs. This file: what the home screen and the member panel's dashboard load (the
// package's services, the telecom circles, the dashboard figures), worked out from the stored state.
package com.welvino.stub

fun registerHome(s: StubServer) {
    s.onMember("GetActiveServices") { _, m ->
        val ids = Store.core.packages.firstOrNull { it.ID == m.PackageID }?.Services ?: mutableListOf<String>()
        val services = Store.core.serviceTypes.filter { it.ServiceTypeID in ids }
        if (services.isEmpty()) fail("No service is active for your package") else ok("", "data" to services)
    }
    s.onMember("GetCircles") { _, _ ->
        toJson(Store.core.circles.map { json("Status" to "0").merge(toJson(it)) })
    }
    s.onMember("Dashboard") { _, m ->
        val directs = Store.directs(m)
        val downline = Store.downline(m)
        val ledger = Store.ledger(m, "E")
        ok("",
            "MemberStatus" to if (m.Active) "Active" else "Inactive",
            "DirectMembers" to directs.size.toString(),
            "ActiveDirect" to directs.count { it.Active }.toString(),
            "InActiveDirect" to directs.count { !it.Active }.toString(),
            "DownlineMember" to downline.size.toString(),
            "ActiveDownline" to downline.count { it.Active }.toString(),
            "InActiveDownline" to downline.count { !it.Active }.toString(),
            "EWalletBalance" to Store.money(m.EWallet),
            "LeftPV" to Store.money(legPV(m, "L")),
            "RightPV" to Store.money(legPV(m, "R")),
            "TotalDebit" to Store.money(ledger.sumOf { it.Debit }),
            "TotalCredit" to Store.money(ledger.sumOf { it.Credit }),
            "TotalBalance" to Store.money(m.EWallet))
    }
}

/** The PV of one leg (L or R) of [m]: the package amounts of the active members in it. */
fun legPV(m: Member, leg: String): Double =
    Store.directs(m).filter { it.Leg == leg }.flatMap { listOf(it) + Store.downline(it) }.filter { it.Active }
        .sumOf { p -> Store.core.packages.firstOrNull { it.ID == p.PackageID }?.Amount?.toDoubleOrNull() ?: 0.0 }
