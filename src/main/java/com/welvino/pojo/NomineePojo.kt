/*
 * Carries nominee details and overrides BasePojo's Status and message as read-only values.
 */
package com.welvino.pojo

data class NomineePojo(
    var FirstName: String,
    var Relation: String,
    var DOB: String,
    var Age: String,
    override val Status: Int,
    override val message: String
) : BasePojo
