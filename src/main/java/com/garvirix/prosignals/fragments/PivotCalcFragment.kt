/*
 * Turns a low, high and close price typed by the user into a pivot point with three support and
 * three resistance levels, shown rounded to two decimals. onViewCreated binds the views through
 * initView before it attaches the click listeners, because those listeners and calculate use the
 * lateinit fields. Calculate validates the inputs and then fills the seven result views. Reset
 * clears the inputs, puts every result back to "0.0" and hides itself again.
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

class PivotCalcFragment : Fragment() {

    private lateinit var edTextLow : EditText
    private lateinit var edTextHigh : EditText
    private lateinit var edTextClose : EditText
    private lateinit var tvCalculate : TextView
    private lateinit var tvReset : TextView
    private lateinit var tvRL1 : TextView
    private lateinit var tvRL2 : TextView
    private lateinit var tvRL3 : TextView
    private lateinit var tvSL1 : TextView
    private lateinit var tvSL2 : TextView
    private lateinit var tvSL3 : TextView
    private lateinit var tvPivotPoint : TextView

    private var myContext: Context? = null
    var activityContext: Activity? = null

    /**
     * Stores the hosting activity in both context fields before inflating this fragment's layout.
     */
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?  {
        activityContext = activity
        myContext = activity
        return inflater.inflate(R.layout.fragment_fibonacci_pivot_point_calc, null, true)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // The reset control is shown after every tap on calculate, even when validation stops on a
        // toast.
        tvCalculate.setOnClickListener {
            calculate()
            tvReset.visibility = View.VISIBLE
        }
        tvReset.setOnClickListener {
            edTextLow.setText("")
            edTextHigh.setText("")
            edTextClose.setText("")
            tvReset.visibility = View.GONE
            edTextHigh.isFocusable = true
            // A fixed literal, so a cleared result reads "0.0", while a computed zero goes through
            // DecimalFormat and reads "0".
            tvPivotPoint.text = "0.0"
            tvSL1.text = "0.0"
            tvSL2.text = "0.0"
            tvSL3.text = "0.0"
            tvRL1.text = "0.0"
            tvRL2.text = "0.0"
            tvRL3.text = "0.0"
        }
    }

    // Function to initialize components of the XML file of this fragment
    private fun initView(view : View) {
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

    // Function to calculate the pivot point and its support and resistance levels
    private fun calculate() {

        //getting the values from all the edittexts
        val lowP : String = edTextLow.text.toString().trim { it <= ' ' }
        val highP : String = edTextHigh.text.toString().trim { it <= ' ' }
        val close : String = edTextClose.text.toString().trim { it <= ' ' }

        // checking if any of the values are empty
        if (lowP.equals("", ignoreCase = true)) {
            Toast.makeText(context, "Enter Low Price", Toast.LENGTH_SHORT).show()
        } else if (highP.equals("", ignoreCase = true)) {
            Toast.makeText(context, "Enter High Price", Toast.LENGTH_SHORT).show()
        } else if (close.equals("", ignoreCase = true)) {
            Toast.makeText(context, "Enter Close Price", Toast.LENGTH_SHORT).show()
        } else if (listOf(lowP, highP, close).any { it.toDoubleOrNull() == null }) {
            Toast.makeText(context, "Enter a valid price", Toast.LENGTH_SHORT).show()
        } else {
            // All Values are valid
            // calculate the pivot points and the resistance and support points
            val low : Double = lowP.toDouble()
            val high : Double = highP.toDouble()
            val close0 : Double = close.toDouble()
            // Example with low 10, high 20, close 15: pivot 15, r1 20, s1 10, r2 25, s2 5, s3 -5,
            // r3 35. Each later level reads earlier ones (s3 needs r2 and s2), so this order of
            // lines must hold.
            val pivot = (low + high + close0) / 3
            val r1 = 2 * pivot - low
            val s1 = 2 * pivot - high
            val r2 = pivot - s1 + r1
            val s2 = pivot - (r1 - s1)
            val s3 = pivot - (r2 - s2)
            val r3 = pivot - s2 + r2

            // setting the values derived from the evaluation in its specific textviews
            tvPivotPoint.text = DecimalFormat("##.##").format(pivot)
            tvSL1.text = DecimalFormat("##.##").format(s1)
            tvSL2.text = DecimalFormat("##.##").format(s2)
            tvSL3.text = DecimalFormat("##.##").format(s3)
            tvRL1.text = DecimalFormat("##.##").format(r1)
            tvRL2.text = DecimalFormat("##.##").format(r2)
            tvRL3.text = DecimalFormat("##.##").format(r3)
        }
    }

}
