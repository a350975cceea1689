/*
 * Turns a low and a high price typed by the user into four buy levels and four sell levels, and
 * shows them in eight labels. The Calculate button runs calculate, which checks both fields and
 * passes the strings on to gannCalculation. That method shifts the square root of each price by
 * the offsets in dimenPrice and squares the results into buyTarget and sellTarget. It then either
 * prints the levels or, when the two sets overlap, runs once more on the midpoint. Reset clears
 * the fields and the labels.
 */
package com.garvirix.prosignals.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.garvirix.prosignals.R
import java.text.DecimalFormat
import kotlin.math.pow
import kotlin.math.sqrt

class GannCalcFragment : Fragment() {

    var activityContext: Activity? = null
    private var myContext: Context? = null

    private lateinit var tvCalculate: TextView
    private lateinit var tvReset: TextView
    private lateinit var edTextLow: EditText
    private lateinit var edTextHigh: EditText

    private lateinit var tvBuyBelow: TextView
    private lateinit var tvBuyTarget1: TextView
    private lateinit var tvBuyTarget2: TextView
    private lateinit var tvBuyTarget3: TextView

    private lateinit var tvSellAbove: TextView
    private lateinit var tvSellTarget1: TextView
    private lateinit var tvSellTarget2: TextView
    private lateinit var tvSellTarget3: TextView

    /**
     * Both arrays are reused by every calculation; gannCalculation indexes them with dimenPrice's
     * indices, so they must be at least as long as dimenPrice.
     */
    var buyTarget = DoubleArray(4)
    var sellTarget = DoubleArray(4)
    /**
     * With these positive offsets, each buy level lies above the low price and each sell level
     * lies below the high price.
     */
    var dimenPrice = floatArrayOf(0.47916666f, 0.41666666f, 0.25f, 0.083333336f)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        activityContext = activity
        myContext = activity

        // With a null root the attach flag is ignored, and the inflated layout itself is returned.
        return inflater.inflate(R.layout.fragment_gann_calc, null, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)

        tvCalculate.setOnClickListener {
            calculate()
            // Reset is shown after every press, even when validation stopped the calculation with
            // a toast.
            tvReset.visibility = View.VISIBLE
        }

        tvReset.setOnClickListener {
            edTextLow.setText("")
            edTextHigh.setText("")

            tvReset.visibility = View.GONE
            edTextHigh.isFocusable = true

            // Only the labels are reset; buyTarget and sellTarget keep their last values until the
            // next calculation overwrites them.
            tvSellAbove.text = "0.0"
            tvSellTarget1.text = "0.0"
            tvSellTarget2.text = "0.0"
            tvSellTarget3.text = "0.0"

            tvBuyBelow.text = "0.0"
            tvBuyTarget1.text = "0.0"
            tvBuyTarget2.text = "0.0"
            tvBuyTarget3.text = "0.0"
        }
    }

    private fun initView(view: View) {
        edTextLow = view.findViewById(R.id.activity_gann_calc_edText_low)
        edTextHigh = view.findViewById(R.id.activity_gann_calc_edText_high)
        tvCalculate = view.findViewById(R.id.activity_gann_calc_tv_calculate)

        tvReset = view.findViewById(R.id.activity_gann_calc_tv_reset)

        tvBuyBelow = view.findViewById(R.id.activity_gann_calc_tv_buy_below)
        tvBuyTarget1 = view.findViewById(R.id.activity_gann_calc_tv_buy_target1)
        tvBuyTarget2 = view.findViewById(R.id.activity_gann_calc_tv_buy_target2)
        tvBuyTarget3 = view.findViewById(R.id.activity_gann_calc_tv_buy_target3)

        tvSellAbove = view.findViewById(R.id.activity_gann_calc_tv_sell_above)
        tvSellTarget1 = view.findViewById(R.id.activity_gann_calc_tv_sell_target1)
        tvSellTarget2 = view.findViewById(R.id.activity_gann_calc_tv_sell_target2)
        tvSellTarget3 = view.findViewById(R.id.activity_gann_calc_tv_sell_target3)
    }


    fun calculate() {

        // The predicate trims spaces and control characters from both ends, so a field holding
        // only blanks counts as empty below.
        val low = edTextLow.text.toString().trim { it <= ' ' }
        val high = edTextHigh.text.toString().trim { it <= ' ' }

        if (low.equals("", ignoreCase = true)) {
            Toast.makeText(context, "Enter Low Price", Toast.LENGTH_SHORT).show()

        } else if (high.equals("", ignoreCase = true)) {
            Toast.makeText(context, "Enter High Price", Toast.LENGTH_SHORT).show()

        } else if (listOf(low, high).any { it.toDoubleOrNull() == null }) {
            Toast.makeText(context, "Enter a valid price", Toast.LENGTH_SHORT).show()

        } else {
            gannCalculation(low, high)
        }
    }


    fun gannCalculation(lowPrice: String, highPrice: String) {
        for (i in dimenPrice.indices) {
            // For a low of 100 the root is 10: offset 0.083333336 gives 10.0833² ≈ 101.67, and
            // offset 0.47916666 gives 10.4792² ≈ 109.81.
            buyTarget[i] = (sqrt(lowPrice.toDouble()) + dimenPrice[i]).pow(2.0)
        }
        // Ascending order puts the level nearest above the low at index 0, which is shown as Buy
        // Below.
        buyTarget.sort()

        for (i in dimenPrice.indices) {
            // For a high of 121 the root is 11: the smallest offset gives 10.9167² ≈ 119.17 and
            // the largest gives 10.5208² ≈ 110.69, so after sorting, index 3 is the level nearest
            // below the high.
            sellTarget[i] = (sqrt(highPrice.toDouble()) - dimenPrice[i]).pow(2.0)
        }
        sellTarget.sort()

        // Ranges overlap: recompute both sides from the midpoint price, once: equal inputs are
        // their own midpoint, so they are shown as they are
        if (sellTarget[3] >= buyTarget[0] && lowPrice != highPrice) {
            // With low 100 and high 121, the top sell level 119.17 is above the bottom buy level
            // 101.67, so both sides are redone from 110.5.
            val newPrice: String = ((lowPrice.toDouble() + highPrice.toDouble()) / 2).toString()
            gannCalculation(newPrice, newPrice)
        } else {
            // "##.##" keeps every integer digit and at most two decimals, so 101.6736 shows as
            // 101.67.
            tvBuyBelow.text = DecimalFormat("##.##").format(buyTarget[0])
            tvBuyTarget1.text = DecimalFormat("##.##").format(buyTarget[1])
            tvBuyTarget2.text = DecimalFormat("##.##").format(buyTarget[2])
            tvBuyTarget3.text = DecimalFormat("##.##").format(buyTarget[3])

            // The sell labels read the ascending array from the top down, so Sell Target 3 gets
            // the lowest sell level.
            tvSellAbove.text = DecimalFormat("##.##").format(sellTarget[3])
            tvSellTarget1.text = DecimalFormat("##.##").format(sellTarget[2])
            tvSellTarget2.text = DecimalFormat("##.##").format(sellTarget[1])
            tvSellTarget3.text = DecimalFormat("##.##").format(sellTarget[0])

        }
    }

}
