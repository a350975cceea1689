/*
 * Fieldless result type, so binding a response to it keeps no JSON keys.
 */
package com.garvirix.prosignals.retrofit.model

class AccountDeleteResult {
}
