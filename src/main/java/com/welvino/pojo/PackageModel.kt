/*
 * Groups a status, message, current package name and id with a list of package entries.
 */
package com.welvino.pojo

data class PackageModel(
    val Status: String,
    val currentPackage: String,
    val Packageid: String,
    val data: List<PackageList>,
    val message: String
)
