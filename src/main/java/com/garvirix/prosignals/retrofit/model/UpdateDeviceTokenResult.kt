/*
 * An empty class with no fields, so it holds no reply data.
 */
package com.garvirix.prosignals.retrofit.model

class UpdateDeviceTokenResult {
}
