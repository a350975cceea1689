/*
 * Inflates a pricing layout inside a running activity and checks that a CardView in it takes its
 * background colour from the layout. The colour only comes through when CardView's styled
 * attributes resolve to the app's resource ids.
 */
package com.garvirix.prosignals

import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.garvirix.prosignals.activity.CalculatorActivity

/** CardView reads its attributes through the checked-in androidx/cardview/R.java ids. */
@RunWith(RobolectricTestRunner::class)
class CardViewResourceTest {
    @Test
    fun cardViewInALayoutReadsItsBackgroundColour() {
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        val layout = LayoutInflater.from(activity).inflate(R.layout.activity_plan_pricing, null)
        val card = layout.findViewById<CardView>(R.id.activity_plan_pricing_cv_active_plan)
        // The card's background is a ColorStateList, and its default colour is compared with
        // colorPrimary as an int.
        assertEquals(activity.getColor(R.color.colorPrimary), card.cardBackgroundColor.defaultColor)
    }
}
