/*
 * Builds a calculator screen that pages between three fragments, Gann, Fibonacci and pivot, under
 * a tab strip. onCreate inflates the layout, binds views through initViews, makes the toolbar the
 * action bar with a back arrow that finishes the activity, then builds the fragment adapter and
 * links the tab layout to the pager. initViews has to run before any toolbar or pager access,
 * because those lateinit fields stay unassigned until then.
 */
package com.garvirix.prosignals.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.garvirix.prosignals.R
import com.garvirix.prosignals.fragments.FibonacciCalcFragment
import com.garvirix.prosignals.fragments.GannCalcFragment
import com.garvirix.prosignals.fragments.PivotCalcFragment

class CalculatorActivity : AppCompatActivity() {
    private lateinit var toolbar: Toolbar
    private lateinit var viewPager: ViewPager
    private lateinit var smartTabLayout: SmartTabLayout
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calculators)
        firebaseAnalytics = Firebase.analytics
        initViews()

        setSupportActionBar(toolbar)
        // The !! holds here because setSupportActionBar has just installed the toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_arraow)
        supportActionBar!!.title = "Calculators"
        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack))

        toolbar.setNavigationOnClickListener { finish() }


        val adapter = FragmentPagerItemAdapter(supportFragmentManager, FragmentPagerItems.with(application)
            .add(R.string.gann_clac, GannCalcFragment::class.java)
            .add(R.string.fibonacci_calc, FibonacciCalcFragment::class.java)
            .add(R.string.pivot_calc, PivotCalcFragment::class.java)
            .create())
        // With three pages, a limit of 2 keeps both neighbours of the shown page alive, so all
        // three fragments stay created whichever tab is open.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = adapter
        // Done after the adapter is attached, since the tab strip builds its tabs from the pager's
        // adapter.
        smartTabLayout.setViewPager(this.viewPager)
    }

    private fun initViews() {
        toolbar = findViewById(R.id.activity_calculators_toolbar)
        viewPager = findViewById(R.id.activity_calculators_view_pager)
        smartTabLayout = findViewById(R.id.activity_calculators_smart_tab_layout)
    }
}
