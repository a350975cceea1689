/*
 * Declares no fields, so a bound response holds no data.
 */
package com.garvirix.prosignals.retrofit.model

class ForgotPasswordResult (
)
