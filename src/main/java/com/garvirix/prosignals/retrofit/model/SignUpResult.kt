/*
 * Holds a user account record: identity, contact, segment entries, expiry, session, display
 * preferences, verification and referral data, each a nullable string.
 */
package com.garvirix.prosignals.retrofit.model

class SignUpResult {
    var uid:String?=null
    var email:String?=null
    var mobile:String?=null
    var city:String?=null
    var status:String?=null
    var name:String?=null
    /**
     * Segment entries are text, so any on or off meaning comes from comparing string values.
     */
    var segment_nse:String?=null
    var segment_fonse:String?=null
    var segment_nsecd:String?=null
    var segment_mcx:String?=null
    var segment_ncdex:String?=null
    var expirydate:String?=null
    var session_id:String?=null
    var resetkey:String?=null
    var lastlogin:String?=null
    /**
     * Colours and text size come as strings and must be parsed, with null handled, before use.
     */
    var pref_backgroundcolor:String?=null
    var pref_textcolor:String?=null
    var pref_textsize:String?=null
    var pref_quoteup_bgcolor:String?=null
    var pref_quoteup_txtcolor:String?=null
    var pref_quotedown_bgcolor:String?=null
    var pref_quotedown_txtcolor:String?=null
    var pref_quotesame_bgcolor:String?=null
    var pref_quotesame_txtcolor:String?=null
    /**
     * Verification fields are strings rather than booleans.
     */
    var mobile_verified:String?=null
    var email_verified:String?=null
    var email_verification_code:String?=null
    var dateregistered:String?=null
    var subscription:String?=null
    var ref:String?=null
    var refcommpercent:String?=null
    var did:String?=null
    var device_id:String?=null
    var ref_unique_id:String?=null
}
