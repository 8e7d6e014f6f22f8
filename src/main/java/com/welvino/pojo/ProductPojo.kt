/*
 * Holds one product record mapped to and from JSON by Gson, each property bound through its
 * annotation to a fixed JSON key.
 */
package com.welvino.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Prices and discount stay strings, and "Old_price" maps to oldPrice; quantity is the only
 * non-null field and has no default, so callers must pass it.
 */
data class ProductPojo (
    @SerializedName("itemID") @Expose var itemID: String? = null,

    @SerializedName("itemName") @Expose var itemName: String? = null,

    @SerializedName("itemPrice") @Expose var itemPrice: String? = null,

    @SerializedName("Old_price") @Expose var oldPrice: String? = null,

    @SerializedName("itemImage") @Expose var itemImage: String? = null,

    @SerializedName("quantity") @Expose var quantity: Int,

    @SerializedName("itemLongDesc") @Expose var itemLongDesc: String? = null,

    @SerializedName("discount_percentage") @Expose var discount_percentage: String? = null
)
