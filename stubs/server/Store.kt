// Part of a stand-in for the company's server (the real one can't be had here), for tests and
// local runs. This file: the in-memory state shared by every domain (members and their wallets,
// lookups, one-time passwords, sent SMS, uploaded files), seeded from stubs/server/seed.json,
// and the hook through which each domain file keeps its own state (seed/<domain>.json).
package com.welvino.stub

import com.google.gson.JsonObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

/** One member. Dates are text as the app shows them; amounts are the wallet balances. */
class Member(
    var MemberID: String = "",
    var Mobile: String = "",
    var Password: String = "",
    var FirstName: String = "",
    var LastName: String = "",
    var Email: String = "",
    var Address: String = "",
    var StateID: String = "",
    var CityID: String = "",
    var Pincode: String = "",
    var Picture: String = "",
    var DOB: String = "",
    var DOJ: String = "",
    var DOA: String = "",
    var PackageID: String = "1",
    var MemberTypeID: String = "1",
    var SponsorID: String = "",
    var Leg: String = "",
    var Active: Boolean = false,
    var CareOfName: String = "",
    var AdharNumber: String = "",
    var PanNumber: String = "",
    var EWallet: Double = 0.0,
    var CashbackWallet: Double = 0.0,
    var IncomeWallet: Double = 0.0,
    var PinWallet: Double = 0.0,
    var Bank: BankDetails = BankDetails(),
    var Nominee: Nominee? = null,
    var Kyc: Kyc? = null
) {
    val Name: String get() = "$FirstName $LastName".trim()
}

class BankDetails(var BankerMasterID: String = "", var AccountNumber: String = "", var IFSCCode: String = "", var BankBranch: String = "")

/** The nominee; DOB is kept day first (d/M/yyyy). */
class Nominee(var Name: String = "", var Relation: String = "", var DOB: String = "", var Age: String = "")

/** The KYC record; field names are the GetKYCInformation reply keys. */
class Kyc(
    var FirstName: String = "", var fatherName: String = "", var panNumber: String = "", var panPhoto: String = "",
    var identityProofId: String = "", var identityProofNumber: String = "", var identityProofPhoto: String = "",
    var photo: String = "", var addressProofId: String = "", var stateid: String = "", var cityid: String = "",
    var city: String = "", var address: String = "", var addressProofPhoto: String = "", var pinNumber: String = "",
    var bankid: String = "", var passbookImage: String = "", var accountNumber: String = "", var ifscCode: String = "",
    var bankBranch: String = "", var AccountHolderName: String = "",
    var KycStatus: String = "Pending", var RequestDate: String = ""
)

class State(var StateID: String = "", var StateName: String = "")
class District(var CityID: String = "", var CityName: String = "", var StateID: String = "")
class Bank(var BankerMasterID: String = "", var BankerMasterName: String = "")
class Document(var Doc_ID: String = "", var Document_Name: String = "")
class Sms(var Mobile: String = "", var Text: String = "")

/** A package a member can hold; Services are the ServiceTypeIDs it enables on the home screen. */
class Package(var ID: String = "", var Name: String = "", var Amount: String = "", var Services: MutableList<String> = mutableListOf())
class ServiceType(var ServiceTypeID: String = "", var ServiceTypeName: String = "")
class Circle(var CircleID: String = "", var CircleName: String = "", var CircleCode: String = "")

/** One ledger line of a member's wallet (E e-wallet, C cashback, I income, P pin); Balance is after the move. */
class Txn(var MemberID: String = "", var Wallet: String = "E", var Credit: Double = 0.0, var Debit: Double = 0.0,
          var Balance: Double = 0.0, var Narration: String = "", var Date: String = "")

/** A request a member filed (KYC, bank change, activation, package upgrade, product order) and its state. */
class Request(var MemberID: String = "", var ListType: String = "", var Status: String = "Pending",
              var RequestDate: String = "", var Detail: MutableMap<String, String> = mutableMapOf())

/** The shared state: seed.json is read into it; otps, sms and uploads are filled at run time. */
class Core(
    var companyLogo: String = "",
    var members: MutableList<Member> = mutableListOf(),
    var states: MutableList<State> = mutableListOf(),
    var districts: MutableList<District> = mutableListOf(),
    var banks: MutableList<Bank> = mutableListOf(),
    var idProofs: MutableList<Document> = mutableListOf(),
    var addressProofs: MutableList<Document> = mutableListOf(),
    var packages: MutableList<Package> = mutableListOf(),
    var serviceTypes: MutableList<ServiceType> = mutableListOf(),
    var circles: MutableList<Circle> = mutableListOf(),
    var transactions: MutableList<Txn> = mutableListOf(),
    var requests: MutableList<Request> = mutableListOf(),
    var otps: MutableMap<String, String> = mutableMapOf(),
    var sms: MutableList<Sms> = mutableListOf(),
    var uploads: MutableMap<String, ByteArray> = mutableMapOf()
)

/**
 * A domain's own state, of a class whose constructor parameters all have defaults: read from
 * seed/<name>.json beside seed.json (a fresh instance if there is no such file), now and on every
 * Store.reset(). Declare it as a top-level val in the domain file: `val shop = domain<ShopState>("shop")`.
 */
class Domain<T : Any>(private val name: String, private val cls: Class<T>) {
    lateinit var state: T
    init {
        Store.onReset(name) { state = Store.seed(name, cls) ?: cls.getDeclaredConstructor().newInstance() }
    }
}

inline fun <reified T : Any> domain(name: String) = Domain(name, T::class.java)

object Store {
    /** seed.json: -Dstub.seed, else stubs/server/seed.json in the working directory or a parent. */
    var seedFile: File = locate()
        private set
    var core: Core = read(seedFile, Core::class.java) ?: Core()
        private set
    private val hooks = LinkedHashMap<String, () -> Unit>()
    private val random = Random()

    val members: MutableList<Member> get() = core.members

    /** Uses another seed.json (and the seed/ folder beside it) and reloads everything. */
    fun load(file: File) {
        seedFile = file
        reset()
    }

    /** Reloads the seed: the shared state and every domain's state (tests call this between tests). */
    @Synchronized
    fun reset() {
        core = read(seedFile, Core::class.java) ?: Core()
        hooks.values.forEach { it() }
    }

    /** Registers a domain's reload (by name, so registering again replaces it) and runs it once now. */
    @Synchronized
    fun onReset(domain: String, hook: () -> Unit) {
        hooks[domain] = hook
        hook()
    }

    /** Reads seed/<domain>.json beside seed.json into [cls]; null if there is no such file. */
    fun <T> seed(domain: String, cls: Class<T>): T? = read(File(seedFile.absoluteFile.parentFile, "seed/$domain.json"), cls)

    /** A member by MemberID (any case) or registered mobile. */
    fun findMember(idOrMobile: String): Member? =
        if (idOrMobile.isEmpty()) null else members.firstOrNull { it.MemberID.equals(idOrMobile, true) || it.Mobile == idOrMobile }

    /** The member a request names under UserID, UserId, MemberId, MemeberId or MemberID (id or mobile). */
    fun member(r: JsonObject): Member? = findMember(r.str("UserID", "UserId", "MemberId", "MemeberId", "MemberID"))

    /** The requesting member, if found and the Password (when the request sends one) is theirs. */
    fun auth(r: JsonObject): Member? = member(r)?.takeIf { !r.has("Password") || it.Password == r.str("Password") }

    /** The next free member id (WV + number). */
    fun newMemberId(): String = "WV" + ((members.mapNotNull { it.MemberID.filter(Char::isDigit).toIntOrNull() }.maxOrNull() ?: 1000) + 1)

    /** Issues a 6-digit OTP for (purpose, key), e.g. ("register", mobile), and "sends" it by SMS. */
    fun issueOtp(purpose: String, key: String, mobile: String = key): String {
        val otp = (100000 + random.nextInt(900000)).toString()
        core.otps["$purpose:$key"] = otp
        sendSms(mobile, "Your OTP is $otp")
        return otp
    }

    /** The pending OTP for (purpose, key), for tests. */
    fun otp(purpose: String, key: String): String? = core.otps["$purpose:$key"]

    /** True (and the OTP is used up) if [otp] is the pending one for (purpose, key). */
    fun checkOtp(purpose: String, key: String, otp: String): Boolean =
        otp.isNotEmpty() && core.otps["$purpose:$key"] == otp && core.otps.remove("$purpose:$key") != null

    /** Stand-in for an SMS gateway: kept in core.sms and printed. */
    fun sendSms(mobile: String, text: String) {
        core.sms.add(Sms(mobile, text))
        println("[stand-in SMS to $mobile] $text")
    }

    /** Keeps an uploaded file; returns its stored (relative, unique) name. */
    fun saveUpload(original: String, bytes: ByteArray): String {
        val name = "img${core.uploads.size + 1}_" + original.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_")
        core.uploads[name] = bytes
        return name
    }

    /**
     * Moves [amount] into (positive) or out of (negative) one of the member's wallets (E, C, I or P)
     * and writes the ledger line; false, and nothing moves, if the wallet would go below zero.
     */
    fun move(m: Member, wallet: String, amount: Double, narration: String): Boolean {
        val now = when (wallet) { "C" -> m.CashbackWallet; "I" -> m.IncomeWallet; "P" -> m.PinWallet; else -> m.EWallet }
        val after = now + amount
        if (after < -0.001) return false
        when (wallet) { "C" -> m.CashbackWallet = after; "I" -> m.IncomeWallet = after; "P" -> m.PinWallet = after; else -> m.EWallet = after }
        core.transactions.add(Txn(m.MemberID, wallet, maxOf(amount, 0.0), maxOf(-amount, 0.0), after, narration, today()))
        return true
    }

    /** The member's ledger lines of one wallet, oldest first. */
    fun ledger(m: Member, wallet: String): List<Txn> = core.transactions.filter { it.MemberID == m.MemberID && it.Wallet == wallet }

    /** Files a request of the given ListType (as RequestStatusActivity names it) for the member. */
    fun fileRequest(m: Member, listType: String, detail: Map<String, String> = emptyMap()): Request =
        Request(m.MemberID, listType, "Pending", today(), detail.toMutableMap()).also { core.requests.add(it) }

    /** The members whose SponsorID is [m]'s. */
    fun directs(m: Member): List<Member> = members.filter { it.SponsorID == m.MemberID }

    /** Everyone below [m] in the sponsor tree. */
    fun downline(m: Member): List<Member> = directs(m).flatMap { listOf(it) + downline(it) }

    fun stateName(id: String) = core.states.firstOrNull { it.StateID == id }?.StateName ?: ""
    fun districtName(id: String) = core.districts.firstOrNull { it.CityID == id }?.CityName ?: ""

    /** Today as dd/MM/yyyy. */
    fun today(): String = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())

    /** An amount as text with two decimals. */
    fun money(d: Double): String = String.format(Locale.US, "%.2f", d)

    private fun locate(): File {
        System.getProperty("stub.seed")?.let { return File(it) }
        var dir: File? = File("").absoluteFile
        while (dir != null) {
            val f = File(dir, "stubs/server/seed.json")
            if (f.isFile) return f
            dir = dir.parentFile
        }
        return File("stubs/server/seed.json")
    }

    private fun <T> read(f: File, cls: Class<T>): T? = if (!f.isFile) null else f.reader(Charsets.UTF_8).use { gson.fromJson(it, cls) }
}
