/*
 * Handles a live-rate response for MarketWatchLiveRateActivity. A non-error body is stored on the
 * activity, which then shows either the list or the empty-state layout. After any response the
 * loading dialog is dismissed and the activity's runnable is scheduled again in 500 ms. A failure
 * only dismisses the dialog, so polling stops there.
 */
package com.garvirix.prosignals.activity

import android.util.Log
import android.view.View
import com.garvirix.prosignals.retrofit.model.MarketWatchLiveRateResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MarketWatchLiveRateCallback(private val activity: MarketWatchLiveRateActivity) : Callback<MarketWatchLiveRateResponse?> {
    override fun onResponse(
        call: Call<MarketWatchLiveRateResponse?>,
        response: Response<MarketWatchLiveRateResponse?>
    ) {

        // A null body skips the update, but the dialog is still dismissed and the next run is
        // still scheduled below.
        response.body()?.let { liveRateResponse->

            Log.e("NMarket","Response- "+liveRateResponse)
            Log.e("NMarket","Response- "+liveRateResponse.error)
            Log.e("NMarket","Response- "+response.body())

            // When error is true, the previous data and views are left unchanged.
            if(!liveRateResponse.error)
            {
                activity.marketWatchLiveRateResult = liveRateResponse.data

                // A null or empty list shows the no-item layout instead of the list.
                if(activity.marketWatchLiveRateResult!=null && activity.marketWatchLiveRateResult!!.size>=1) {
                    activity.relativeLayoutRecyclerView!!.visibility = View.VISIBLE
                    activity.relativeLayoutNoItem!!.visibility = View.GONE
                    activity.adapterMarketWatchLiveRate!!.refreshAdapterLiveRateData(
                        activity.marketWatchLiveRateResult!!
                    )
                }
                else
                {
                    activity.relativeLayoutRecyclerView!!.visibility = View.GONE
                    activity.relativeLayoutNoItem!!.visibility = View.VISIBLE
                }
            }
        }
        activity.mLoadingDialog!!.dismiss()

        // This sits outside the body check, so polling continues after null or error bodies.
        activity.handler.postDelayed(activity.runnable!!,500)

    }

    override fun onFailure(call: Call<MarketWatchLiveRateResponse?>, t: Throwable) {

        activity.mLoadingDialog!!.dismiss()

    }
}
