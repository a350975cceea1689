/*
 * Result type without properties, so no response data is kept.
 */
package com.garvirix.prosignals.retrofit.model

class MobileExistResult (
)
