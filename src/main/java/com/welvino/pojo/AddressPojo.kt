/*
 * Holds one address record that Gson can fill from the JSON keys named in each SerializedName, and
 * that Android can pass between components as a Parcelable. writeToParcel flattens the fourteen
 * properties in declaration order. The CREATOR companion then rebuilds an instance by reading them
 * back by position in that same order, so the write list and the read list must stay aligned.
 */
package com.welvino.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only id, name, mobile, pincode and isChecked have defaults, so the other nine strings must
 * always be supplied. cityName is bound to the JSON key DistrictName, not City.
 */
data class AddressPojo(
    @SerializedName("Id")
    @Expose
    var id: String? = null,
    @SerializedName("Name")
    @Expose
    var name: String? = null,
    @SerializedName("Mobile")
    @Expose
    var mobile: String? = null,
    @SerializedName("Pincode")
    @Expose
    var pincode: String? = null,
    @SerializedName("Locality")
    @Expose
    var locality: String?,
    @SerializedName("Address")
    @Expose
    var address: String?,
    @SerializedName("State")
    @Expose
    var state: String?,
    @SerializedName("StateName")
    @Expose
    var stateName: String?,
    @SerializedName("City")
    @Expose
    var city: String?,
    @SerializedName("DistrictName")
    @Expose
    var cityName: String?,
    @SerializedName("Landmark")
    @Expose
    var landmark: String?,
    @SerializedName("AlternateMobile")
    @Expose
    var alternateMobile: String?,
    @SerializedName("AddressType")
    @Expose
    var addressType: String?,
    @SerializedName("isChecked")
    @Expose
    var isChecked: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(pincode)
        parcel.writeString(locality)
        parcel.writeString(address)
        parcel.writeString(state)
        parcel.writeString(stateName)
        parcel.writeString(city)
        parcel.writeString(cityName)
        parcel.writeString(landmark)
        parcel.writeString(alternateMobile)
        parcel.writeString(addressType)
        // Written as 1 or 0 because the read side treats any nonzero int as true; moving this
        // write from last place would shift every later read.
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    /**
     * Zero tells Android the flattened contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressPojo> {
        override fun createFromParcel(parcel: Parcel): AddressPojo {
            // Fields are read in the same order writeToParcel writes them
            return AddressPojo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        /**
         * Lets Parcel allocate a typed array of addresses whose slots start as null.
         */
        override fun newArray(size: Int): Array<AddressPojo?> {
            return arrayOfNulls(size)
        }
    }
}
