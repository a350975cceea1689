// Stand-in for the Easebuzz payment kit's checkout screen (com.easebuzz.payment.kit), which no
// registry here serves and which would take real payments. It takes no payment: it answers at once
// with a "payment_response" whose status is "userCancelled". Only a test's own call to
// answerNextPayment can make the next checkout answer another status, such as "success".
package com.easebuzz.payment.kit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

class PWECouponsActivity : Activity() {

    companion object {
        private var nextStatus = "userCancelled"

        /** For tests only: the status the next checkout answers with. */
        fun answerNextPayment(status: String) {
            nextStatus = status
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val status = nextStatus
        nextStatus = "userCancelled"
        val accessKey = intent.getStringExtra("access_key").orEmpty()
        // The kit knows the transaction by its access key, so the key stands for the transaction id.
        val response = JSONObject()
            .put("txnid", accessKey)
            .put("bank_ref_num", if (status == "success") "BRN$accessKey" else "")
            .put("status", status)
            .put("net_amount_debit", "")
            .put("error_Message", if (status == "success") "" else "Transaction cancelled by the user")
            .put("easepayid", "E$accessKey")
            .put("payment_source", "stand-in")
        setResult(RESULT_OK, Intent().putExtra("result", status).putExtra("payment_response", response.toString()))
        finish()
    }
}
