/*
 * Empty result type; its constructor and body declare no properties.
 */
package com.garvirix.prosignals.retrofit.model

class DeleteMarketWatchListResult (
){

}
