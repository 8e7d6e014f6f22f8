/*
 * Holds a login reply as Gson reads it from JSON. Each property is bound to one JSON key by
 * @SerializedName and marked @Expose, so Gson keeps it even when set to skip unexposed fields.
 * Every property is a nullable String with a null default, so a key missing from the reply leaves
 * its property null and does not stop the parse.
 */
package com.welvino.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Property names do not always match the JSON keys: stateid, cityid and cityname fill state_id,
 * city_id and city_name, and the key message fills errorDescription. Renaming a property leaves
 * parsing unchanged, but editing a SerializedName value breaks that mapping. Because every
 * constructor parameter has a default, a no-argument constructor exists, and equals, hashCode and
 * copy cover all twenty-one properties.
 */
data class LoginResponse(@Expose
                         @SerializedName("Status")
                         var Status: String? = null,
                         @Expose
                         @SerializedName("MemberID")
                         var MemberID: String? = null,
                         @Expose
                         @SerializedName("Name")
                         var Name: String? = null,
                         @Expose
                         @SerializedName("FirstName")
                         var FirstName: String? = null,
                         @Expose
                         @SerializedName("LastName")
                         var LastName: String? = null,
                         @Expose
                         @SerializedName("Email")
                         var Email: String? = null,
                         @Expose
                         @SerializedName("Mobile")
                         var Mobile: String? = null,
                         @Expose
                         @SerializedName("Balance")
                         var Balance: String? = null,
                         @Expose
                         @SerializedName("Address")
                         var Address: String? = null,
                         @Expose
                         @SerializedName("stateid")
                         var state_id: String? = null,
                         @Expose
                         @SerializedName("cityid")
                         var city_id: String? = null,
                         @Expose
                         @SerializedName("cityname")
                         var city_name: String? = null,
                         @Expose
                         @SerializedName("district_name")
                         var district_name: String? = null,
                         @Expose
                         @SerializedName("state_name")
                         var state_name: String? = null,
                         @Expose
                         @SerializedName("pincode")
                         var pincode: String? = null,
                         @Expose
                         @SerializedName("Picture")
                         var Picture: String? = null,
                         @Expose
                         @SerializedName("DateOfBirth")
                         var DateOfBirth: String? = null,
                         @Expose
                         @SerializedName("PackageID")
                         var PackageID: String? = null,
                         @Expose
                         @SerializedName("MemberTypeID")
                         var MemberTypeID: String? = null,
                         @Expose
                         @SerializedName("Password")
                         var Password: String? = null,
                         @Expose
                         @SerializedName("message")
                         var errorDescription: String? = null)
