/*
 * Pairs one dashboard label with its value, both kept as non-null strings.
 */
package com.welvino.pojo

data class MLMDashboard(var name: String,
                        var value: String) {

}
