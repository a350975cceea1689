/*
 * Gson-bound response with an error flag, a message and contact strings for support, complaints
 * and social channels; each string stays null when its key is absent.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactUtilityResponse {
    /**
     * Defaults to false, so a response that lacks this key reads as no error.
     */
    @SerializedName("error")
    @Expose
    var error = false

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("icon_url")
    @Expose
    var icon_url: String? = null

    @SerializedName("support_number")
    @Expose
    var support_number: String? = null

    @SerializedName("support_email")
    @Expose
    var support_email: String? = null

    @SerializedName("complaint_number")
    @Expose
    var complaint_number: String? = null

    @SerializedName("complaint_email")
    @Expose
    var complaint_email: String? = null

    /**
     * Social channels come as numbered pairs under separate keys rather than as a list, so adding
     * a third entry needs a new field.
     */
    @SerializedName("facebook_1")
    @Expose
    var facebook_1: String? = null

    @SerializedName("facebook_2")
    @Expose
    var facebook_2: String? = null

    @SerializedName("youtube_1")
    @Expose
    var youtube_1: String? = null

    @SerializedName("youtube_2")
    @Expose
    var youtube_2: String? = null

    @SerializedName("support_message")
    @Expose
    var support_message: String? = null

}
