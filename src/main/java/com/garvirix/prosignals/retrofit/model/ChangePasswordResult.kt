/*
 * Result type with no properties, so Gson keeps none of the response's keys.
 */
package com.garvirix.prosignals.retrofit.model

class ChangePasswordResult (
)
