package com.garvirix.prosignals

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garvirix.prosignals.activity.CalculatorActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CalculatorActivityTest {

    private val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun gannLevelsFromLowAndHigh() {
        type(R.id.activity_gann_calc_edText_low, "100")
        type(R.id.activity_gann_calc_edText_high, "121")
        click(R.id.activity_gann_calc_tv_calculate)

        // The two ranges meet, so the levels come from the midpoint 110.5: (sqrt(110.5) +- offset)^2
        assertEquals("112.26", text(R.id.activity_gann_calc_tv_buy_below))
        assertEquals("120.8", text(R.id.activity_gann_calc_tv_buy_target3))
        assertEquals("108.75", text(R.id.activity_gann_calc_tv_sell_above))
        assertEquals("100.66", text(R.id.activity_gann_calc_tv_sell_target3))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_gann_calc_tv_reset).visibility)

        click(R.id.activity_gann_calc_tv_reset)
        assertEquals("0.0", text(R.id.activity_gann_calc_tv_buy_below))
        assertEquals("", text(R.id.activity_gann_calc_edText_low))
    }
}
