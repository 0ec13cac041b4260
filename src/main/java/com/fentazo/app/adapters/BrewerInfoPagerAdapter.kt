/*
 * Feeds a ViewPager with one BrewerInfoView per brewer info page, titled by the brewer name in
 * upper case. Each page view is built and bound in instantiateItem, added to the container and
 * returned as its own key object. destroyItem removes that same view, and isViewFromObject matches
 * a view to its key by equality.
 */
package com.fentazo.app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.fentazo.app.data.BrewerInfoPage
import com.fentazo.app.views.BrewerInfoView

import java.util.Locale

class BrewerInfoPagerAdapter(private val context: Context, brewerInfoPageList: List<BrewerInfoPage>) : PagerAdapter() {

    // region Variables

    var pages = brewerInfoPageList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // endregion

    // region PagerAdapter overrides

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun getCount(): Int = pages.size

    /**
     * Uppercasing uses the device's default locale.
     */
    override fun getPageTitle(position: Int): CharSequence = pages[position].brewerName(context).uppercase(Locale.getDefault())

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        BrewerInfoView(context).also { view ->
            view.bind(pages[position])
            container.addView(view)
        }

    override fun isViewFromObject(view: View, item: Any): Boolean = view == item

    // endregion
}
