/*
 * Declares no properties, so any response body bound to it carries no data.
 */
package com.garvirix.prosignals.retrofit.model

class DeleteScriptResult (
){
}
