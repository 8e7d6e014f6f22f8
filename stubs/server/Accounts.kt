// Part of a stand-in for the company's server (the real one can't be had here), in memory, for
// tests and local runs. This file: start-up, login, registration and password (server-api 5.1),
// profile, KYC, nominee, bank and lookups (5.5), support (5.10) and the balance refresh (5.11),
// each worked out from the stored members.
package com.welvino.stub

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class Ticket(var TicketID: String = "", var MemberID: String = "", var Subject: String = "", var Discription: String = "", var Date: String = "")

/** This domain's own state (seed/accounts.json, optional). */
class AccountsState(var tickets: MutableList<Ticket> = mutableListOf())

val accounts = domain<AccountsState>("accounts")

fun registerAccounts(s: StubServer) {
    // 5.1 Start-up, login, registration, password
    s.on("GetCompanyLogo") {
        jsonArray(json("Status" to "0", "CompanyLogo" to s.url(Store.core.companyLogo), "message" to ""))
    }
    s.on("GetLoginDetails") { r ->
        val m = Store.findMember(r.str("UserID"))
        if (m == null || m.Password != r.str("Password")) fail("Invalid User ID or Password")
        else ok("Login successful").merge(loginDetails(s, m))
    }
    s.on("GetForgotPassword") { r ->
        val m = Store.findMember(r.str("UserID"))
        m?.let { Store.sendSms(it.Mobile, "Your Member ID is ${it.MemberID} and password is ${it.Password}") }
        json("platinum" to listOf(if (m != null) json("Status" to "0", "Message" to "Password sent to your registered mobile number")
                                  else json("Status" to "1", "Message" to "Invalid User ID")),
             "pay" to listOf(json("Status" to "1", "Message" to "Not registered")))
    }
    s.on("send_Otp") { r ->
        val mobile = r.str("mobile_no")
        when {
            mobile.length < 10 -> fail("Invalid mobile number")
            Store.findMember(mobile) != null -> fail("Mobile number already registered")
            else -> { Store.issueOtp("register", mobile); ok("OTP sent to $mobile") }
        }
    }
    s.on("getregistrationList") { r -> register(s, r) }
    s.on("ChangePassword") { r ->
        val m = Store.member(r)
        val newPassword = r.str("NewPassword")
        when {
            m == null || m.Password != r.str("Password") -> fail("Old password is incorrect")
            newPassword.isEmpty() -> fail("Enter the new password")
            else -> { m.Password = newPassword; ok("Password changed successfully") }
        }
    }

    // 5.5 Profile, KYC, nominee, bank, lookups
    s.onMember("GetProfile") { _, m ->
        val n = m.Nominee ?: Nominee()
        ok("").merge(json(
            "MemberID" to m.MemberID, "SponsorID" to m.SponsorID, "sponsorName" to (Store.findMember(m.SponsorID)?.Name ?: ""),
            "FirstName" to m.FirstName, "CareOfName" to m.CareOfName, "memberDOB" to m.DOB, "Email" to m.Email,
            "Mobile" to m.Mobile, "AdharNumber" to m.AdharNumber, "PanNumber" to m.PanNumber, "Address" to m.Address,
            "stateid" to int(m.StateID), "cityid" to int(m.CityID), "BankerMasterID" to int(m.Bank.BankerMasterID),
            "AccountNumber" to m.Bank.AccountNumber, "IFSCCode" to m.Bank.IFSCCode, "BankBranch" to m.Bank.BankBranch,
            "password" to m.Password, "DOJ" to m.DOJ, "DOA" to m.DOA, "PhotoUrl" to s.url(m.Picture),
            "NFirstName" to n.Name, "Relation" to n.Relation, "NomineeDOB" to n.DOB, "Age" to int(n.Age)))
    }
    s.onMember("UpdateProfile") { r, m ->
        val mobile = r.str("Mobile")
        val other = Store.findMember(mobile)
        if (mobile.isEmpty() || (other != null && other !== m)) return@onMember fail("Mobile number already registered")
        m.FirstName = r.str("FirstName"); m.CareOfName = r.str("CareofName"); m.StateID = r.str("StateID")
        m.CityID = r.str("CityID"); m.DOB = r.str("DOB"); m.Email = r.str("Email"); m.Mobile = mobile
        m.AdharNumber = r.str("AdharNumber"); m.PanNumber = r.str("PanNumber"); m.Address = r.str("Address")
        m.Bank = BankDetails(r.str("BankerMasterID"), r.str("AccountNumber"), r.str("IFSCCode"), r.str("BankBranch"))
        m.Nominee = Nominee(r.str("NomineeName"), r.str("nRelation"), r.str("nDOB"), r.str("nAge"))
        ok("Profile updated successfully")
    }
    s.on("GetState") { ok("", "data" to Store.core.states) }
    s.on("GetDistrict") { r -> ok("", "data" to Store.core.districts.filter { it.StateID == r.str("StateID") }) }
    s.on("getbanknames") { ok("", "data" to Store.core.banks) }
    s.on("getIdProofs") { ok("", "data" to Store.core.idProofs) }
    s.on("getAddressProofs") { ok("", "data" to Store.core.addressProofs) }
    // A bank-detail change waits for an admin: it is filed (Pending), the member's bank stays as it is.
    s.onMember("ManageMemberBanks") { r, m ->
        val bank = Store.core.banks.firstOrNull { it.BankerMasterID == r.str("BankerMasterID") }
        when {
            bank == null -> fail("Select a bank")
            r.str("AccountNumber").isEmpty() || r.str("IFSCCode").isEmpty() -> fail("Enter the account number and IFSC code")
            else -> {
                Store.fileRequest(m, REQUEST_TYPES[1], mapOf("BankName" to bank.BankerMasterName, "AccountNumber" to r.str("AccountNumber"),
                    "IFSCCode" to r.str("IFSCCode"), "BankBranch" to r.str("BankBranch"), "Cheque" to imageName(r.str("Imageurl"))))
                ok("Bank update request sent successfully")
            }
        }
    }
    s.onMember("GetKYCInformation") { _, m ->
        m.Kyc?.let { ok("").merge(gson.toJsonTree(it)) } ?: fail("KYC details not found")
    }
    s.onMember("kycUpdate") { r, m ->
        m.Kyc = Kyc(r.str("name"), r.str("fatherName"), r.str("panNumber"), r.str("panPhoto"), r.str("identityProofId"),
            r.str("identityProofNumber"), r.str("identityProofPhoto"), r.str("photo"), r.str("addressProofId"),
            r.str("stateid"), r.str("distid"), r.str("city"), r.str("address"), r.str("addressProofPhoto"),
            r.str("pinNumber"), r.str("bankid"), r.str("passbookImage"), r.str("accountNumber"), r.str("ifscCode"),
            r.str("bankBranch"), r.str("AccountHolderName"), "Pending", Store.today())
        Store.fileRequest(m, REQUEST_TYPES[0], mapOf("Name" to r.str("name"), "PanNumber" to r.str("panNumber")))
        ok("KYC details submitted successfully")
    }
    s.onMember("NomineeInformation") { _, m ->
        // ManageNomineeActivity shows and sends the date month first; the record keeps it day first.
        m.Nominee?.let { ok("", "FirstName" to it.Name, "Relation" to it.Relation, "DOB" to swapDayMonth(it.DOB), "Age" to it.Age) }
            ?: fail("Nominee details not found")
    }
    s.onMember("manageNominee") { r, m ->
        m.Nominee = Nominee(r.str("nomineeName"), r.str("relation"), swapDayMonth(r.str("dob")), r.str("age"))
        ok("Nominee details saved successfully")
    }

    // 5.10 Support
    s.onMember("Support") { r, m ->
        val subject = r.str("Subject")
        val text = r.str("Discription")
        if (subject.isEmpty() || text.isEmpty()) return@onMember fail("Enter the subject and description")
        val t = Ticket("T" + (1001 + accounts.state.tickets.size), m.MemberID, subject, text, Store.today())
        accounts.state.tickets.add(t)
        ok("Your complaint is registered, ticket number ${t.TicketID}")
    }

    // 5.11 / 5.3 Balances: BaseActivity.refreshBalance reads Data[0].Balance (e-wallet) and
    // IncomeWalletBalance; the cashback-to-e-wallet screen reads the top-level Balance (cashback wallet).
    s.onMember("GetEwalletBalance") { _, m ->
        ok("", "Balance" to Store.money(m.CashbackWallet), "IncomeWalletBalance" to Store.money(m.IncomeWallet),
            "Data" to listOf(json("Balance" to Store.money(m.EWallet), "IncomeWalletBalance" to Store.money(m.IncomeWallet),
                "CashbackWalletBalance" to Store.money(m.CashbackWallet), "PinWalletBalance" to Store.money(m.PinWallet))))
    }
}

/** The member snapshot of the login reply (also the registration reply). */
fun loginDetails(s: StubServer, m: Member) = json(
    "MemberID" to m.MemberID, "Name" to m.Name, "FirstName" to m.FirstName, "LastName" to m.LastName, "Email" to m.Email,
    "Mobile" to m.Mobile, "Balance" to Store.money(m.EWallet), "Address" to m.Address, "stateid" to m.StateID,
    "cityid" to m.CityID, "cityname" to Store.districtName(m.CityID), "district_name" to Store.districtName(m.CityID),
    "state_name" to Store.stateName(m.StateID), "pincode" to m.Pincode, "Picture" to s.url(m.Picture),
    "DateOfBirth" to m.DOB, "PackageID" to m.PackageID, "MemberTypeID" to m.MemberTypeID, "Password" to m.Password)

/**
 * getregistrationList: the form of the registration screen plus "otp". Keys read (first found):
 * SponsorID/SponsorId, Leg/Position, FirstName/Name, LastName, Mobile/mobile_no, Email, Password,
 * StateID, CityID/DistrictID, Address, Pincode, DOB, PackageID.
 */
private fun register(s: StubServer, r: JsonObject): JsonElement {
    val mobile = r.str("Mobile", "mobile", "MobileNo", "mobile_no")
    val sponsor = Store.findMember(r.str("SponsorID", "SponsorId", "sponsorid", "Sponsor"))
    val names = r.str("FirstName", "Name", "name").split(' ', limit = 2)
    val password = r.str("Password", "password")
    return when {
        Store.findMember(mobile) != null -> fail("Mobile number already registered")
        !Store.checkOtp("register", mobile, r.str("otp")) -> fail("Invalid OTP")
        sponsor == null -> fail("Invalid Sponsor ID")
        names[0].isEmpty() || password.isEmpty() -> fail("Enter the name and password")
        else -> {
            val m = Member(MemberID = Store.newMemberId(), Mobile = mobile, Password = password, FirstName = names[0],
                LastName = r.str("LastName").ifEmpty { names.getOrElse(1) { "" } }, Email = r.str("Email", "email"),
                Address = r.str("Address"), StateID = r.str("StateID", "StateId"), CityID = r.str("CityID", "DistrictID", "CityId"),
                Pincode = r.str("Pincode", "PinCode", "pincode"), DOB = r.str("DOB"), DOJ = Store.today(),
                PackageID = r.str("PackageID", "PackageId").ifEmpty { "1" }, SponsorID = sponsor.MemberID,
                Leg = r.str("Leg", "Position"), Picture = "/img/avatar.png")
            Store.members.add(m)
            Store.sendSms(mobile, "Welcome! Your Member ID is ${m.MemberID}")
            ok("Registration successful, your Member ID is ${m.MemberID}").merge(loginDetails(s, m))
        }
    }
}

/** Text as an Int for the Gson Int fields of the app (0 when unset). */
private fun int(text: String) = text.toIntOrNull() ?: 0

/** d/M/yyyy <-> M/d/yyyy. */
private fun swapDayMonth(date: String): String {
    val p = date.split('/')
    return if (p.size == 3) "${p[1]}/${p[0]}/${p[2]}" else date
}

/** Imageurl may be a name, a URL or the whole upload reply (BaseActivity.uploadFile); keep the stored name. */
private fun imageName(v: String): String =
    if (v.startsWith("{")) JsonParser.parseString(v).asJsonObject.str("imagename", "ImageName") else v
