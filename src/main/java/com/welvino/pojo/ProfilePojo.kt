/*
 * Immutable record of one member's profile: identity, contact, bank, nominee and sponsor details,
 * location ids, a message and a password.
 */
package com.welvino.pojo

/**
 * All 27 properties are non-null with no defaults, so every construction must supply each value.
 */
data class ProfilePojo (
    val AccountNumber: String,
    val Address: String,
    val AdharNumber: String,
    val Age: Int,
    val BankBranch: String,
    val BankerMasterID: Int,
    val CareOfName: String,
    val DOA: String,
    val DOJ: String,
    val Email: String,
    val FirstName: String,
    val IFSCCode: String,
    val MemberID: String,
    val Mobile: String,
    val NFirstName: String,
    val NomineeDOB: String,
    val PanNumber: String,
    val PhotoUrl: String,
    val Relation: String,
    val SponsorID: String,
    val Status: String,
    val cityid: Int,
    val memberDOB: String,
    val message: String,
    val password: String,
    val sponsorName: String,
    val stateid: Int)
