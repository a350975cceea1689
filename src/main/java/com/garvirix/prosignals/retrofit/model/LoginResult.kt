/*
 * Gson-bound profile for a signed-in user, covering identity and contact details, per-segment
 * values, subscription and expiry data, session and device identifiers, referral fields and
 * display colour preferences. Every field is a nullable String, including flags, dates and
 * percentages, so callers must parse and null-check values themselves. Any key missing from the
 * JSON leaves its field null.
 */
package com.garvirix.prosignals.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResult {

    @SerializedName("uid")
    @Expose
    var uid: String? = null
    @SerializedName("email")
    @Expose
    var email: String? = null
    @SerializedName("password")
    @Expose
    var password: String? = null
    @SerializedName("mobile")
    @Expose
    var mobile: String? = null
    @SerializedName("city")
    @Expose
    var city: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    /**
     * The five segment_ fields each hold one exchange segment's value as text; this class does not
     * fix their format.
     */
    @SerializedName("segment_nse")
    @Expose
    var segment_nse: String? = null
    @SerializedName("segment_fonse")
    @Expose
    var segment_fonse: String? = null
    @SerializedName("segment_nsecd")
    @Expose
    var segment_nsecd: String? = null
    @SerializedName("segment_mcx")
    @Expose
    var segment_mcx: String? = null
    @SerializedName("segment_ncdex")
    @Expose
    var segment_ncdex: String? = null
    @SerializedName("expirydate")
    @Expose
    var expirydate: String? = null
    /**
     * Kept as plain text; this class does not check or change it.
     */
    @SerializedName("session_id")
    @Expose
    var session_id: String? = null
    @SerializedName("resetkey")
    @Expose
    var resetkey: String? = null
    @SerializedName("lastlogin")
    @Expose
    var lastlogin: String? = null
    /**
     * In the quote colour preferences below, up, down and same each have a background colour and a
     * text colour.
     */
    @SerializedName("pref_backgroundcolor")
    @Expose
    var pref_backgroundcolor: String? = null
    @SerializedName("pref_textcolor")
    @Expose
    var pref_textcolor: String? = null
    @SerializedName("pref_textsize")
    @Expose
    var pref_textsize: String? = null
    @SerializedName("pref_quoteup_bgcolor")
    @Expose
    var pref_quoteup_bgcolor: String? = null
    @SerializedName("pref_quoteup_txtcolor")
    @Expose
    var pref_quoteup_txtcolor: String? = null
    @SerializedName("pref_quotedown_bgcolor")
    @Expose
    var pref_quotedown_bgcolor: String? = null
    @SerializedName("pref_quotedown_txtcolor")
    @Expose
    var pref_quotedown_txtcolor: String? = null
    @SerializedName("pref_quotesame_bgcolor")
    @Expose
    var pref_quotesame_bgcolor: String? = null
    @SerializedName("pref_quotesame_txtcolor")
    @Expose
    var pref_quotesame_txtcolor: String? = null
    /**
     * The verification flags are strings rather than Booleans, so checks depend on the exact text
     * the server sends.
     */
    @SerializedName("mobile_verified")
    @Expose
    var mobile_verified:String? = null
    @SerializedName("email_verified")
    @Expose
    var email_verified:String? = null
    @SerializedName("email_verification_code")
    @Expose
    var email_verification_code:String? = null
    @SerializedName("dateregistered")
    @Expose
    var dateregistered:String? = null
    @SerializedName("subscription")
    @Expose
    var subscription:String? = null
    @SerializedName("ref")
    @Expose
    var ref: String? = null
    /**
     * The percentage is kept as text and must be parsed before any arithmetic.
     */
    @SerializedName("refcommpercent")
    @Expose
    var refcommpercent:String? = null
    /**
     * did and device_id are bound from separate keys, and this class does not relate them.
     */
    @SerializedName("did")
    @Expose
    var did: String? = null
    @SerializedName("device_id")
    @Expose
    var device_id: String? = null
    @SerializedName("ref_unique_id")
    @Expose
    var ref_unique_id: String? = null
}
