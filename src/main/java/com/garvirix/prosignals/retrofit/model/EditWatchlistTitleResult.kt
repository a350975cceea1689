/*
 * Property-less result type; Gson keeps none of the JSON it receives.
 */
package com.garvirix.prosignals.retrofit.model

class EditWatchlistTitleResult (
)
