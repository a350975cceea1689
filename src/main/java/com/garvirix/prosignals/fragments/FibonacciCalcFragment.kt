/*
 * Computes a pivot point and three support and three resistance levels from a low, high and close
 * price the user types in, and shows each one rounded to at most two decimals. onCreateView
 * inflates the layout, and onViewCreated binds the widgets through initView and then sets two
 * click handlers. The calculate handler validates the inputs and fills the result views; the reset
 * handler clears the inputs and sets every result back to "0.0". initView has to run before either
 * handler fires, because every widget field is lateinit.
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

class FibonacciCalcFragment : Fragment() {
    private lateinit var edTextLow: EditText
    private lateinit var edTextHigh: EditText
    private lateinit var edTextClose: EditText
    private lateinit var tvCalculate: TextView
    private lateinit var tvReset: TextView

    private var myContext: Context? = null
    var activityContext: Activity? = null

    private lateinit var tvPivotPoint: TextView

    private lateinit var tvSL1: TextView
    private lateinit var tvSL2: TextView
    private lateinit var tvSL3: TextView

    private lateinit var tvRL1: TextView
    private lateinit var tvRL2: TextView
    private lateinit var tvRL3: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activityContext = activity
        myContext = activity
        return inflater.inflate(R.layout.fragment_fibonacci_pivot_point_calc, null, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)

        tvCalculate.setOnClickListener {
            calculate()
            // Reset becomes visible after any tap on calculate, even when validation fails and
            // only a toast appears.
            tvReset.visibility = View.VISIBLE
        }

        tvReset.setOnClickListener {
            edTextLow.setText("")
            edTextHigh.setText("")
            edTextClose.setText("")
            tvReset.visibility = View.GONE
            edTextHigh.isFocusable = true
            tvPivotPoint.text = "0.0"

            tvSL1.text = "0.0"
            tvSL2.text = "0.0"
            tvSL3.text = "0.0"

            tvRL1.text = "0.0"
            tvRL2.text = "0.0"
            tvRL3.text = "0.0"
        }
    }

    private fun initView(view: View) {
        edTextLow = view.findViewById(R.id.activity_pivot_point_calc_edText_low)
        edTextHigh = view.findViewById(R.id.activity_pivot_point_calc_edText_high)
        edTextClose = view.findViewById(R.id.activity_pivot_point_calc_edText_close)
        tvCalculate = view.findViewById(R.id.activity_pivot_point_calc_tv_calculate)
        tvReset = view.findViewById(R.id.activity_pivot_point_calc_tv_reset)
        tvPivotPoint = view.findViewById(R.id.activity_pivot_point_calc_tv_pivot_point)
        tvRL1 = view.findViewById(R.id.activity_pivot_point_calc_tv_rl1)
        tvRL2 = view.findViewById(R.id.activity_pivot_point_calc_tv_rl2)
        tvRL3 = view.findViewById(R.id.activity_pivot_point_calc_tv_rl3)
        tvSL1 = view.findViewById(R.id.activity_pivot_point_calc_tv_sl1)
        tvSL2 = view.findViewById(R.id.activity_pivot_point_calc_tv_sl2)
        tvSL3 = view.findViewById(R.id.activity_pivot_point_calc_tv_sl3)
    }

    private fun calculate() {
        // The trim predicate removes spaces and ASCII control characters at both ends, so a field
        // holding only whitespace counts as empty.
        val low: String = edTextLow.text.toString().trim { it <= ' ' }
        val high: String = edTextHigh.text.toString().trim { it <= ' ' }
        val close: String = edTextClose.text.toString().trim { it <= ' ' }

        // The checks run in order (low, high, close, then number format), so only the first
        // problem is reported.
        if (low.equals("", ignoreCase = true)) {
            Toast.makeText(context, "Enter Low Price", Toast.LENGTH_SHORT).show()
        } else if (high.equals("", ignoreCase = true)) {
            Toast.makeText(context, "Enter High Price", Toast.LENGTH_SHORT).show()
        } else if (close.equals("", ignoreCase = true)) {
            Toast.makeText(context, "Enter Close Price", Toast.LENGTH_SHORT).show()
        } else if (listOf(low, high, close).any { it.toDoubleOrNull() == null }) {
            Toast.makeText(context, "Enter a valid price", Toast.LENGTH_SHORT).show()
        } else {
            val lowPrice = low.toDouble()
            val highPrice = high.toDouble()
            val closePrice = close.toDouble()

            // Calculate Pivot Point
            val pivotPoint = (lowPrice + highPrice + closePrice) / 3.0

            // Calculate resistance and support levels based on Fibonacci
            val range = highPrice - lowPrice
            // The range is scaled by these factors and added to or subtracted from the pivot.
            // Example: low 90, high 110, close 100 gives pivot 100 and range 20, so R1 = 107.64,
            // R2 = 112.36, R3 = 120, S1 = 92.36, S2 = 87.64 and S3 = 80.
            val fibLevel1 = 0.382
            val fibLevel2 = 0.618
            val fibLevel3 = 1.000

            val resistanceLevel1 = pivotPoint + (range * fibLevel1)
            val resistanceLevel2 = pivotPoint + (range * fibLevel2)
            val resistanceLevel3 = pivotPoint + (range * fibLevel3)

            // Supports subtract the same offsets that resistances add, so each S/R pair sits
            // symmetrically around the pivot.
            val supportLevel1 = pivotPoint - (range * fibLevel1)
            val supportLevel2 = pivotPoint - (range * fibLevel2)
            val supportLevel3 = pivotPoint - (range * fibLevel3)

            // "##.##" keeps at most two fraction digits and drops trailing zeros, so 100.0 shows
            // as "100". The integer part is not cut to two digits, and the default locale's
            // decimal separator and DecimalFormat's default half-even rounding apply.
            tvPivotPoint.text = DecimalFormat("##.##").format(pivotPoint)

            tvSL1.text = DecimalFormat("##.##").format(supportLevel1)
            tvSL2.text = DecimalFormat("##.##").format(supportLevel2)
            tvSL3.text = DecimalFormat("##.##").format(supportLevel3)

            tvRL1.text = DecimalFormat("##.##").format(resistanceLevel1)
            tvRL2.text = DecimalFormat("##.##").format(resistanceLevel2)
            tvRL3.text = DecimalFormat("##.##").format(resistanceLevel3)
        }
    }
}
