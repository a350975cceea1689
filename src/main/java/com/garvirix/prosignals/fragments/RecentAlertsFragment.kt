/*
 * Hosts a two-page pager, active alerts then triggered alerts, linked to a SmartTabLayout.
 * initViews must bind the tab layout and pager first, or the non-null assertions in onViewCreated
 * would throw. The pager reference lives in the companion, so moveToTriggeredFrag can be called
 * without an instance to jump to the second page.
 */
package com.garvirix.prosignals.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter
import com.garvirix.prosignals.R

class RecentAlertsFragment : Fragment() {

    private var myContext: Context? = null
    private var activityContext: Activity? = null
    private lateinit var smartTabLayout: SmartTabLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activityContext = activity
        myContext = activity
        return inflater.inflate(R.layout.fragment_recent_alerts, null, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // Tab titles come from string resources. Pages are built from fragment classes in the
        // order added, which fixes active at index 0 and triggered at index 1.
        val pages = FragmentPagerItems.with(activityContext)
            .add(R.string.frag_recent_alert_active, ActiveRecentAlertFragment::class.java)
            .add(R.string.frag_recent_alert_triggered, TriggeredRecentAlertFragment::class.java)
            .create()
        // The child fragment manager makes the pages nested fragments owned by this fragment
        // rather than by the activity.
        val adapter = FragmentStatePagerItemAdapter(childFragmentManager, pages)
        viewPager!!.adapter = adapter
        // With only two pages, a limit of 1 keeps both pages alive while either is shown.
        viewPager!!.offscreenPageLimit = 1
        smartTabLayout.setViewPager(viewPager)
    }

    companion object {
        /**
         * Held in the companion, so every instance shares one pager and the last created view
         * wins. Calling moveToTriggeredFrag while no view is created does nothing.
         */
        private var viewPager: ViewPager? = null

        fun moveToTriggeredFrag() {
            // Index 1 is the triggered page, the second one added in onViewCreated.
            viewPager?.currentItem = 1
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewPager = null
    }

    fun initViews(view: View) {
        smartTabLayout = view.findViewById(R.id.fragment_recent_alert_smart_tab_layout)
        viewPager = view.findViewById(R.id.fragment_recent_alert_view_pager)
    }
}
