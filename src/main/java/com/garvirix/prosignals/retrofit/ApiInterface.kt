/*
 * Declares the Retrofit HTTP API for the app's backend: each method maps to one relative endpoint
 * path, and Retrofit generates the implementation that builds the request and returns an
 * unexecuted Call. Most methods send application/x-www-form-urlencoded fields and pass the
 * caller's Authorization string through unchanged, while the pivot-level request posts a Gson
 * JsonObject body instead. Market-watch calls narrow a contract step by step: getSymbols sends
 * segment and instrtype, getFutExpiry adds symbol, and getStrikeRate adds opttype.
 * addNewScriptToWatchList then sends all of these plus an expiry date and a strike price. Nothing
 * goes over the network until the caller executes or enqueues the returned Call.
 */
package com.garvirix.prosignals.retrofit

import com.google.gson.JsonObject
import com.garvirix.prosignals.retrofit.model.AccessKeyResponse
import com.garvirix.prosignals.retrofit.model.AccountDeleteResponse
import com.garvirix.prosignals.retrofit.model.AddMarketWatchListResponse
import com.garvirix.prosignals.retrofit.model.AddNewScriptResponse
import com.garvirix.prosignals.retrofit.model.AddRecentAlertsResponse
import com.garvirix.prosignals.retrofit.model.AdminMessagesResponse
import com.garvirix.prosignals.retrofit.model.ChangePasswordResponse
import com.garvirix.prosignals.retrofit.model.ConfigResponse
import com.garvirix.prosignals.retrofit.model.ContactUtilityResponse
import com.garvirix.prosignals.retrofit.model.DeleteMarketWatchListResponse
import com.garvirix.prosignals.retrofit.model.DeleteScriptResponse
import com.garvirix.prosignals.retrofit.model.EditWatchlistTitleResponse
import com.garvirix.prosignals.retrofit.model.ExpiryResponse
import com.garvirix.prosignals.retrofit.model.ForgotPasswordResponse
import com.garvirix.prosignals.retrofit.model.GetActiveRecentAlertsResponse
import com.garvirix.prosignals.retrofit.model.GetExpiryResponse
import com.garvirix.prosignals.retrofit.model.GetMarketWatchListResponse
import com.garvirix.prosignals.retrofit.model.GetStrikeRateResponse
import com.garvirix.prosignals.retrofit.model.GetSymbolsResponse
import com.garvirix.prosignals.retrofit.model.IndexLiveRateResponse
import com.garvirix.prosignals.retrofit.model.LiveSignalsResponse
import com.garvirix.prosignals.retrofit.model.LoginResponse
import com.garvirix.prosignals.retrofit.model.LogoutResponse
import com.garvirix.prosignals.retrofit.model.MarketScannerIndicatorsResponse
import com.garvirix.prosignals.retrofit.model.MarketScannerResponse
import com.garvirix.prosignals.retrofit.model.MarketWatchLiveRateResponse
import com.garvirix.prosignals.retrofit.model.MobileExistResponse
import com.garvirix.prosignals.retrofit.model.MobileVerificationResponse
import com.garvirix.prosignals.retrofit.model.NewsResponse
import com.garvirix.prosignals.retrofit.model.PaymentHistoryResponse
import com.garvirix.prosignals.retrofit.model.PivotTechLevelResponse
import com.garvirix.prosignals.retrofit.model.PivotTechSegmentScriptListResponse
import com.garvirix.prosignals.retrofit.model.PlanAndPricingResponse
import com.garvirix.prosignals.retrofit.model.SendOTPForHalfSignupResponse
import com.garvirix.prosignals.retrofit.model.SendOTPResponse
import com.garvirix.prosignals.retrofit.model.SignUpResponse
import com.garvirix.prosignals.retrofit.model.SignalRatingsResponse
import com.garvirix.prosignals.retrofit.model.SignalsScannerResponse
import com.garvirix.prosignals.retrofit.model.UpdateDeviceTokenResponse
import com.garvirix.prosignals.retrofit.model.UpdatePaymentStatusResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Each returned Call can run only once, so a caller that retries a request must clone it first.
 * The paths have no leading slash, so they resolve beneath the base URL's path instead of
 * replacing it.
 */
interface ApiInterface {

    ///// User Account
    @POST("users/accountDelete")
    @FormUrlEncoded
    fun deleteAccount(
        @Field("uid") txnid: String?,
        @Header("Authorization") auth: String
    ): Call<AccountDeleteResponse>

    @FormUrlEncoded
    @POST("users/logout")
    fun setLogout(
        @Field("uid") uid: String?,
        @Header("Authorization") auth: String
    ): Call<LogoutResponse>


    @Headers("Content-Type: application/json")
    @POST("technicals/getPivotTechnical")
    fun getPivotTechnicalLevel(
        @Body jsonObject: JsonObject,
        @Header("Authorization") auth: String
    ): Call<PivotTechLevelResponse>

    /**
     * segment is a non-null String, so the caller must have a value before the request can be
     * built.
     */
    @FormUrlEncoded
    @POST("technicals/getPivotTechnicalSymbol")
    fun getPivotTechnicalSegmentScriptList(
        @Field("segment") segment: String,
        @Header("Authorization") auth: String
    ): Call<PivotTechSegmentScriptListResponse>

    /**
     * This method declares no fields, so Retrofit sends the POST with an empty body and only the
     * Authorization header.
     */
    @POST("dashboard/watchlist")
    fun getIndexLiveRate(@Header("Authorization") auth: String): Call<IndexLiveRateResponse>

    /**
     * This is another field-less POST, so only the token goes with the request.
     */
    @POST("notifications/indictors_alert_list")
    fun getMarketScanner(@Header("Authorization") auth: String): Call<MarketScannerResponse>

    /**
     * All three fields are required. The response body is declared nullable, so Kotlin callers
     * must null-check it before use.
     */
    @FormUrlEncoded
    @POST("notifications/indictors_alert")
    fun getMarketScannerIndicators(
        @Field("segment") segment: String,
        @Field("alert_id") alert_id: String,
        @Field("time_frame") time_frame: String,
        @Header("Authorization") auth: String
    ): Call<MarketScannerIndicatorsResponse?>


    @POST("signal/signal_scanner")
    fun getSignalsScanner(@Header("Authorization") auth: String): Call<SignalsScannerResponse>

    @POST("news/rgtsnews")
    fun getNews(@Header("Authorization") auth: String): Call<NewsResponse>

    /**
     * Unlike its neighbours this is a GET, so it has no form body and only the path and token
     * select the result.
     */
    @GET("plans/list")
    fun getPlanAndPricing(@Header("Authorization") auth: String): Call<PlanAndPricingResponse>

    /**
     * It reads from the same users notification path family that saveRecentAlert and
     * deleteActiveRecentAlerts post to.
     */
    @FormUrlEncoded
    @POST("users/getUserNotification")
    fun getActiveRecentAlerts(
        @Field("uid") uid: String?,
        @Header("Authorization") auth: String
    ): Call<GetActiveRecentAlertsResponse>

    /**
     * It returns AddRecentAlertsResponse, the same type as saveRecentAlert, so both results are
     * parsed with one model. If uid or id is null, that field is dropped from the form.
     */
    @FormUrlEncoded
    @POST("users/deleteUserNotification")
    fun deleteActiveRecentAlerts(
        @Field("uid") uid: String?,
        @Field("id") id: String?,
        @Header("Authorization") auth: String
    ): Call<AddRecentAlertsResponse>

    /**
     * The method takes no parameters at all, so it can be called before any Authorization value
     * exists.
     */
    @GET("users/ContactUtility")
    fun getContactUtility(): Call<ContactUtilityResponse>

    /**
     * page is typed as a String, so a numeric page index must be converted by the caller. A null
     * uid is omitted like the other nullable fields.
     */
    @FormUrlEncoded
    @POST("notifications/getMessages")
    fun getAdminMessages(
        @Field("page") page: String,
        @Field("uid") uid: String?,
        @Header("Authorization") auth: String
    ): Call<AdminMessagesResponse?>

    @FormUrlEncoded
    @POST("signal/live_signal")
    fun liveSignalsCategories(
        @Field("cid") cid: String,
        @Header("Authorization") auth: String
    ): Call<LiveSignalsResponse>

    /**
     * Both fields are nullable, so if both are null the form is sent with no fields at all.
     */
    @FormUrlEncoded
    @POST("notifications/ratting")
    fun getSignalRatings(
        @Field("symbol") symbol: String?,
        @Field("segment") segment: String?,
        @Header("Authorization") auth: String
    ): Call<SignalRatingsResponse>

    /**
     * It posts under the same payments path group as updatePaymentStatus, getUserExpiry and
     * getAccessKey, keyed here by uid alone.
     */
    @FormUrlEncoded
    @POST("payments/getTransaction")
    fun getPaymentHistory(
        @Field("uid") uid: String?,
        @Header("Authorization") auth: String
    ): Call<PaymentHistoryResponse>

    // Market Watch
    @FormUrlEncoded
    @POST("marketwatch/listsymbol")
    fun getSymbols(
        @Field("segment") segment: String,
        @Field("instrtype") instrtype: String,
        @Header("Authorization") auth: String
    ): Call<GetSymbolsResponse>

    /**
     * This is the second lookup step. It repeats segment and instrtype from getSymbols and adds
     * the chosen symbol.
     */
    @FormUrlEncoded
    @POST("marketwatch/listexpiry")
    fun getFutExpiry(
        @Field("segment") segment: String,
        @Field("instrtype") instrtype: String,
        @Field("symbol") symbol: String,
        @Header("Authorization") auth: String
    ): Call<GetExpiryResponse>

    /**
     * This is the third lookup step. It adds opttype but sends no expiry date, so strikes are
     * requested per symbol and option type only.
     */
    @FormUrlEncoded
    @POST("marketwatch/liststrike")
    fun getStrikeRate(
        @Field("segment") segment: String,
        @Field("instrtype") instrtype: String,
        @Field("symbol") symbol: String,
        @Field("opttype") opttype: String,
        @Header("Authorization") auth: String
    ): Call<GetStrikeRateResponse>

    /**
     * The mwid taken by getMarketWatchLiveRate, addNewScriptToWatchList and deleteMarketWatchList
     * is always sent together with uid in those calls.
     */
    @FormUrlEncoded
    @POST("marketwatch/getMarketWatchList")
    fun getMarketWatchList(
        @Field("uid") uid: String?,
        @Header("Authorization") auth: String
    ): Call<GetMarketWatchListResponse>

    /**
     * uid and mwid are both nullable. If mwid is null, Retrofit omits it and the server receives
     * only uid.
     */
    @FormUrlEncoded
    @POST("marketwatch/getMarketwatchLiveRate")
    fun getMarketWatchLiveRate(
        @Field("uid") uid: String?,
        @Field("mwid") mwid: String?,
        @Header("Authorization") auth: String
    ): Call<MarketWatchLiveRateResponse>

    /**
     * It removes one script by id alone, without the uid or mwid that deleteMarketWatchList needs.
     */
    @FormUrlEncoded
    @POST("marketwatch/deleteScript")
    fun deleteScript(
        @Field("id") id: String,
        @Header("Authorization") auth: String
    ): Call<DeleteScriptResponse>


    /**
     * title is required, just as it is in editWatchlistTitle.
     */
    @FormUrlEncoded
    @POST("marketwatch/Addmarketwatch")
    fun addMarketWatchList(
        @Field("title") title: String,
        @Field("uid") uid: String?,
        @Header("Authorization") auth: String
    ): Call<AddMarketWatchListResponse>

    /**
     * This is the final step of the lookup chain. It sends every field gathered by getSymbols,
     * getFutExpiry and getStrikeRate plus expirydate and strikeprice. All contract fields are
     * non-null Strings, so even a contract without an expiry or strike needs some String supplied
     * by the caller.
     */
    @FormUrlEncoded
    @POST("marketwatch/addScript")
    fun addNewScriptToWatchList(
        @Field("uid") uid: String?,
        @Field("mwid") mwid: String?,
        @Field("instrtype") instrtype: String,
        @Field("segment") segment: String,
        @Field("expirydate") expirydate: String,
        @Field("symbol") symbol: String,
        @Field("opttype") opttype: String,
        @Field("strikeprice") strikeprice: String,
        @Header("Authorization") auth: String
    ): Call<AddNewScriptResponse>

    /**
     * It deletes a whole list, identified by both uid and mwid.
     */
    @FormUrlEncoded
    @POST("marketwatch/deleteMarketwatch")
    fun deleteMarketWatchList(
        @Field("uid") uid: String?,
        @Field("mwid") mwid: String?,
        @Header("Authorization") auth: String
    ): Call<DeleteMarketWatchListResponse>

    /**
     * title is required, while a null id is left out of the form.
     */
    @FormUrlEncoded
    @POST("marketwatch/updateMarketWatchTitle")
    fun editWatchlistTitle(
        @Field("id") id: String?,
        @Field("title") title: String,
        @Header("Authorization") auth: String
    ): Call<EditWatchlistTitleResponse>

    /**
     * It sends app_version alongside uid, so every expiry request carries the version string the
     * caller passes in.
     */
    @FormUrlEncoded
    @POST("payments/getExpiry")
    fun getUserExpiry(
        @Field("uid") uid: String?,
        @Field("app_version") app_version: String,
        @Header("Authorization") auth: String
    ): Call<ExpiryResponse>

    /**
     * All ten fields, uid included, are non-null Strings, so every one of them is always present
     * in the form even when the caller has nothing to report in one.
     */
    @FormUrlEncoded
    @POST("payments/addTransaction")
    fun updatePaymentStatus(
        @Field("transaction_id") transaction_id: String,
        @Field("plan_id") plan_id: String,
        @Field("txnid") txnid: String,
        @Field("bank_ref_num") bank_ref_num: String,
        @Field("status") status: String,
        @Field("net_amount_debit") net_amount_debit: String,
        @Field("uid") uid: String,
        @Field("error_msg") error_msg: String,
        @Field("easepayid") easepayid: String,
        @Field("payment_source") payment_source: String,
        @Header("Authorization") auth: String
    ): Call<UpdatePaymentStatusResponse>

    //// Change Password

    @FormUrlEncoded
    @POST("users/changePassword")
    fun changePassword(
        @Field("uid") uid: String?,
        @Field("new_password") new_password: String,
        @Field("current_password") current_password: String,
        @Header("Authorization") auth: String
    ): Call<ChangePasswordResponse>

    // Login Part
    @FormUrlEncoded
    @POST("login")
    fun userLogin(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("device_id") device_id: String
    ): Call<LoginResponse>

    /**
     * Only an email is needed, and no Authorization header is sent.
     */
    @FormUrlEncoded
    @POST("login/forgot_password")
    fun forgotPassword(@Field("email") email: String): Call<ForgotPasswordResponse>

    /**
     * It sends device_id under a token. userLogin and insertSignUpData also carry device_id, but
     * they attach no token.
     */
    @FormUrlEncoded
    @POST("users/updateDeviceId")
    fun setDeviceToken(
        @Field("uid") uid: String?,
        @Field("device_id") device_id: String,
        @Header("Authorization") auth: String
    ): Call<UpdateDeviceTokenResponse>

    // SignUp Part
    @FormUrlEncoded
    @POST("login/registration")
    fun insertSignUpData(
        @Field("fullname") fullname: String,
        @Field("email") email: String,
        @Field("city") city: String,
        @Field("password") password: String,
        @Field("segment") segment: String,
        @Field("did") did: String,
        @Field("device_id") device_id: String
    ): Call<SignUpResponse>

    // OTP part
    @FormUrlEncoded
    @POST("login/sendOTP")
    fun sendOTP(
        @Field("mobile") mobile: String
    ): Call<SendOTPResponse>

    /**
     * productinfo is the only nullable field here. A null value drops it from the form, while the
     * other seven fields are always sent.
     */
    @FormUrlEncoded
    @POST("payments/getPaymentAccessKey")
    fun getAccessKey(
        @Field("txnid") txnid: String,
        @Field("amount") amount: String,
        @Field("firstname") firstname: String,
        @Field("email") email: String,
        @Field("phone") phone: String,
        @Field("productinfo") productinfo: String?,
        @Field("surl") surl: String,
        @Field("furl") furl: String,
        @Header("Authorization") auth: String
    ): Call<AccessKeyResponse>

    /**
     * Like the other field-less POSTs, it sends an empty body and relies on the Authorization
     * header alone.
     */
    @POST("users/config")
    fun getConfig(@Header("Authorization") auth: String): Call<ConfigResponse>

    /**
     * Every field is nullable, so any mix of them may be omitted. time_fram is the exact name sent
     * on the wire, so changing the annotation value changes the request format.
     */
    @FormUrlEncoded
    @POST("users/addUserNotification")
    fun saveRecentAlert(
        @Field("uid") uid: String?,
        @Field("alert_type") alert_type: String?,
        @Field("time_fram") time_fram: String?,
        @Field("segment") segment: String?,
        @Field("symbol") symbol: String?,
        @Field("alert_sub_type") alert_sub_type: String?,
        @Header("Authorization") auth: String
    ): Call<AddRecentAlertsResponse>


    /**
     * It checks an email and mobile pair under a token, and either value is left out when null.
     */
    @FormUrlEncoded
    @POST("login/mobileVerification")
    fun mobileVerification(
        @Field("email") email: String?,
        @Field("mobile") mobile: String?,
        @Header("Authorization") auth: String
    ): Call<MobileVerificationResponse>


    /**
     * No Authorization header is sent. A null referralCode is simply omitted, so callers without
     * one can pass null.
     */
    @FormUrlEncoded
    @POST("login/sendOTPForHalfSignup")
    fun sendOTPForHalfSignup(
        @Field("mobile") mobile: String?,
        @Field("referralCode") referralCode: String?
    ): Call<SendOTPForHalfSignupResponse>


    /**
     * It shares SendOTPResponse with sendOTP, but unlike sendOTP it requires an Authorization
     * header.
     */
    @FormUrlEncoded
    @POST("login/resendOTP")
    fun reSendOTP(
        @Field("mobile") mobile: String,
        @Header("Authorization") auth: String
    ): Call<SendOTPResponse>

    /**
     * Both fields are required. It shares MobileExistResponse with signupStep1, which declares
     * that type nullable.
     */
    @FormUrlEncoded
    @POST("login/mobileExists")
    fun mobileExist(
        @Field("mobile") mobile: String,
        @Field("email") email: String,
        @Header("Authorization") auth: String
    ): Call<MobileExistResponse>

    /**
     * No token is sent. The response type argument is nullable, so callers must handle a null
     * body.
     */
    @FormUrlEncoded
    @POST("login/signupstep1")
    fun signupStep1(@Field("mobile") mobile: String, @Field("referralCode") referralCode: String?): Call<MobileExistResponse?>

    /**
     * It sends the profile fields plus mobile and referralCode again, the same pair signupStep1
     * took. The result is parsed as SignUpResponse, as in insertSignUpData, and no Authorization
     * header is attached.
     */
    @FormUrlEncoded
    @POST("login/signupstep2")
    fun signupStep2(@Field("fullname") fullname: String,@Field("email") email: String,
                          @Field("city") city: String, @Field("password") password: String,
                          @Field("did") did: String, @Field("device_id") device_id: String,
                          @Field("mobile") mobile: String?, @Field("referralCode") referralCode: String?): Call<SignUpResponse>
}
