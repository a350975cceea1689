/*
 * Declares no properties; a bound response keeps none of its keys.
 */
package com.garvirix.prosignals.retrofit.model

class MobileVerificationResult (
)
