/*
 * Holds a record of personal, identity, address and bank details as strings, together with a
 * status code and message that implement BasePojo's members.
 */
package com.welvino.pojo

/**
 * Every field except Status and message is a mutable non-null var, and equals, hashCode and copy
 * cover all constructor properties.
 */
data class KycPojo(
    var FirstName: String,
    var fatherName: String,
    var panNumber: String,
    var panPhoto: String,
    var identityProofId: String,
    var identityProofNumber: String,
    var identityProofPhoto: String,
    var photo: String,
    var addressProofId: String,
    var stateid:String,
    var cityid:String,
    var city: String,
    var address: String,
    var addressProofPhoto: String,
    var pinNumber: String,
    var bankid: String,
    var passbookImage: String,
    var accountNumber: String,
    var ifscCode: String,
    var bankBranch: String,
    var AccountHolderName: String,
    override val Status: Int,
    override val message: String
) : BasePojo
