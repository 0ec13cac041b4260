/*
 * Shows a screen with two swipeable tabs under a tab strip, one listing brewprints and one listing
 * kegs. onCreate builds the tab list and its pager adapter on the child fragment manager.
 * onViewCreated later binds that adapter to the ViewPager and links the TabLayout to it, so the
 * adapter must exist before the view does.
 */
package com.fentazo.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.fentazo.app.R
import com.fentazo.app.adapters.PagerTab
import com.fentazo.app.adapters.TabPagerAdapter
import com.fentazo.app.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import java.util.Locale

class MyShelfFragment : BaseFragment() {

    override fun isGranted(): Boolean? =
        true

    /**
     * The title is the localized string upper-cased with the device's default locale rather than a
     * fixed one.
     */
    override fun getTitle(): String? =
        resources.getString(R.string.title_myshelf).uppercase(Locale.getDefault())

    lateinit var adapter: TabPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each tab pairs a label with a createFragment factory that returns a new list fragment on
        // each call, rather than holding a fragment instance.
        val tabs = ArrayList<PagerTab>()
        tabs.add(
            object : PagerTab(getString(R.string.label_shelf_brewprints_tab)) {
                override fun createFragment(): Fragment {
                    return MyShelfBrewPrintsListFragment.newFragment(2)
                }
            }
        )
        tabs.add(
            object : PagerTab(getString(R.string.label_shelf_kegs_tab)) {
                override fun createFragment(): Fragment {
                    return MyShelfKegsListFragment.newInstance()
                }
            }
        )
        // The child fragment manager is used because the tab fragments live inside this fragment,
        // not in the activity.
        adapter = TabPagerAdapter(childFragmentManager, tabs)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_my_shelf, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager: ViewPager = requireView().findViewById(R.id.viewPager)
        viewPager.adapter = adapter
        val tabLayout: TabLayout = requireView().findViewById(R.id.tabLayout)
        tabLayout.setupWithViewPager(viewPager)
    }

    companion object {
        fun create(): BaseFragment {
            return MyShelfFragment()
        }
    }
}
