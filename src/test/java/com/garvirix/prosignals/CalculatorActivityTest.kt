/*
 * Exercises the price calculators of CalculatorActivity through their input fields and buttons.
 * page starts as the window's decor view, where the Gann ids are looked up. showPage narrows page
 * to one fragment's view before the Fibonacci or Pivot fields are used. type fills a field, and
 * text reads a view back as a string. click performs the click and runs posted main-looper work,
 * so results and toasts are in place before the assertions.
 */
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
import org.robolectric.shadows.ShadowToast
import androidx.fragment.app.Fragment
import com.garvirix.prosignals.fragments.FibonacciCalcFragment
import com.garvirix.prosignals.fragments.PivotCalcFragment

@RunWith(RobolectricTestRunner::class)
class CalculatorActivityTest {

    /**
     * JUnit makes a new instance for each test, so no typed price or result carries over between
     * tests.
     */
    private val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()

    /** The Fibonacci and Pivot pages share one layout, so their views are looked up in the page. */
    private var page: View = activity.window.decorView

    private fun type(id: Int, text: String) = page.findViewById<EditText>(id).setText(text)
    private fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) {
        page.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun showPage(fragment: Class<out Fragment>) {
        // first throws if no fragment of that class is attached, and requireView throws if that
        // fragment has no view yet.
        page = activity.supportFragmentManager.fragments.first { fragment.isInstance(it) }.requireView()
    }

    /**
     * The seven outputs are read in the order listed, so the expected lists below run from rl3
     * down to sl3.
     */
    private fun pivotLevels() = listOf(
        R.id.activity_pivot_point_calc_tv_rl3, R.id.activity_pivot_point_calc_tv_rl2, R.id.activity_pivot_point_calc_tv_rl1,
        R.id.activity_pivot_point_calc_tv_pivot_point,
        R.id.activity_pivot_point_calc_tv_sl1, R.id.activity_pivot_point_calc_tv_sl2, R.id.activity_pivot_point_calc_tv_sl3
    ).map { text(it) }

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
        // The reset button is looked up on the whole activity, and it must be visible once results
        // exist.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_gann_calc_tv_reset).visibility)

        click(R.id.activity_gann_calc_tv_reset)
        // Reset puts the results back to the text "0.0" and empties the inputs.
        assertEquals("0.0", text(R.id.activity_gann_calc_tv_buy_below))
        assertEquals("", text(R.id.activity_gann_calc_edText_low))
    }

    @Test
    fun fibonacciAndPivotLevelsFromLowHighClose() {
        // Both pages get low 10, high 20 and close 15, and the expected values lie symmetric about
        // 15, the mean of the three prices. On the Fibonacci page, 18.82 and 11.18 are 15 ± 0.382
        // × the range of 10, 21.18 and 8.82 use 0.618, and 25 and 5 use the whole range. On the
        // Pivot page, 20 and 10 are 2 × 15 minus the low or the high.
        for ((fragment, levels) in listOf(
            FibonacciCalcFragment::class.java to listOf("25", "21.18", "18.82", "15", "11.18", "8.82", "5"),
            PivotCalcFragment::class.java to listOf("35", "25", "20", "15", "10", "5", "-5"))) {
            showPage(fragment)
            type(R.id.activity_pivot_point_calc_edText_low, "10")
            type(R.id.activity_pivot_point_calc_edText_high, "20")
            type(R.id.activity_pivot_point_calc_edText_close, "15")
            click(R.id.activity_pivot_point_calc_tv_calculate)
            assertEquals(levels, pivotLevels())

            click(R.id.activity_pivot_point_calc_tv_reset)
            // After reset, all seven levels read "0.0" on either page.
            assertEquals(List(7) { "0.0" }, pivotLevels())
        }
    }

    @Test
    fun calculatorsAskForTheFirstMissingPrice() {
        type(R.id.activity_gann_calc_edText_high, "120")
        click(R.id.activity_gann_calc_tv_calculate)
        // With only the high filled, the low is the first missing price, so its prompt is the one
        // shown and no level is computed.
        assertEquals("Enter Low Price", ShadowToast.getTextOfLatestToast())
        assertEquals("0.0", text(R.id.activity_gann_calc_tv_buy_below))

        showPage(PivotCalcFragment::class.java)
        type(R.id.activity_pivot_point_calc_edText_low, "10")
        type(R.id.activity_pivot_point_calc_edText_high, "20")
        click(R.id.activity_pivot_point_calc_tv_calculate)
        // On the Pivot page the low and high are set, so the prompt names the close.
        assertEquals("Enter Close Price", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun calculatorsAskAgainForAPriceThatIsNoNumberAndTakePricesNearZero() {
        // A lone dot is text but not a number, and it gets its own prompt instead of the
        // missing-price one.
        type(R.id.activity_gann_calc_edText_low, ".")
        type(R.id.activity_gann_calc_edText_high, "120")
        click(R.id.activity_gann_calc_tv_calculate)
        assertEquals("Enter a valid price", ShadowToast.getTextOfLatestToast())
        // Both prices 0: the ranges meet at every midpoint, and the levels are shown as they are.
        type(R.id.activity_gann_calc_edText_low, "0")
        type(R.id.activity_gann_calc_edText_high, "0")
        click(R.id.activity_gann_calc_tv_calculate)
        assertEquals("0.01", text(R.id.activity_gann_calc_tv_buy_below))

        for (fragment in listOf(FibonacciCalcFragment::class.java, PivotCalcFragment::class.java)) {
            showPage(fragment)
            // Here the low is "-" and the close uses a comma as its decimal mark; on both pages
            // the latest toast is the invalid-price prompt.
            type(R.id.activity_pivot_point_calc_edText_low, "-")
            type(R.id.activity_pivot_point_calc_edText_high, "20")
            type(R.id.activity_pivot_point_calc_edText_close, "15,5")
            click(R.id.activity_pivot_point_calc_tv_calculate)
            assertEquals("Enter a valid price", ShadowToast.getTextOfLatestToast())
        }
    }
}
