/*
 * Wraps PivotTechSegmentScriptResult rows with an error flag, message and nullable list.
 */
package com.garvirix.prosignals.retrofit.model

import java.util.ArrayList

class PivotTechSegmentScriptListResponse {
    var message:String? = null
    var error:Boolean = false
    var data:ArrayList<PivotTechSegmentScriptResult>? = null
}
