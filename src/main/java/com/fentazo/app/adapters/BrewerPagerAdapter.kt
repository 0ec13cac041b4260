/*
 * Backs a ViewPager with one BrewStatusBrewerFragment per brewer info page, keeping the fragments
 * in an array indexed like pages. Setting pages resizes that array and then notifies the pager.
 * instantiateItem swaps in whichever fragment the FragmentManager actually returns and hands it
 * its page, while bindFragmentPages pushes the current pages to every held fragment. After
 * restoreState the array is refilled with fresh fragments, and instantiateItem replaces them with
 * the restored ones as positions are shown.
 */
package com.fentazo.app.adapters

import android.content.Context
import android.os.Parcelable
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.fentazo.app.data.BrewerInfoPage
import com.fentazo.app.fragments.BrewStatusBrewerFragment

import java.util.Locale

class BrewerPagerAdapter(private val context: Context,
                         brewerInfoPages: List<BrewerInfoPage>,
                         private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    // region Variables

    var pages = emptyList<BrewerInfoPage>()
        set(value) {
            field = value

            // Resizing must come before the notify so that getItem has a fragment for every new
            // position.
            resizeFragments()
            notifyDataSetChanged()
        }

    private var fragments = emptyArray<BrewStatusBrewerFragment>()

    // endregion

    // region Lifecycle methods

    init {
        pages = brewerInfoPages
    }

    // endregion

    // region Support methods

    // Grows or shrinks the fragment array so it holds one fragment per page
    private fun resizeFragments() {
        val size = pages.size
        val diff = size - fragments.size

        if (diff > 0) {
            fragments = fragments.plus(List(diff) { BrewStatusBrewerFragment.newInstance() })
        } else if (diff < 0) {
            fragments = fragments.sliceArray(0 until pages.size)
        }
    }

    fun bindFragmentPages() {
        // zip stops at the shorter of the two, so pairing halts at whichever runs out first.
        fragments.zip(pages).forEach { (fragment, page) ->
            fragment.setBrewerInfoPage(page)
        }
    }

    // endregion

    // region FragmentPagerAdapter overrides

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        super.destroyItem(container, position, item)
    }

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].brewerName(context).uppercase(Locale.getDefault())

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * Ids come from brewerId, so the FragmentManager tags each fragment by brewer rather than by
     * position.
     */
    override fun getItemId(position: Int): Long = pages[position].brewerId.toLong()

    override fun instantiateItem(container: ViewGroup, position: Int): Any = super.instantiateItem(container, position).also {
        // The FragmentManager may return an existing fragment instead of calling getItem, so the
        // array entry is replaced to keep tracking the fragment actually shown.
        if (it is BrewStatusBrewerFragment && count > position && position >= 0) {
            fragments[position] = it
            it.setBrewerInfoPage(pages[position])
        }
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        super.restoreState(state, loader)

        fragments = emptyArray()
        resizeFragments()
    }

    /**
     * The fragments stay, so pages keep reaching the fragments shown after the state is saved.
     */
    override fun saveState(): Parcelable? {
        return super.saveState()
    }

    // endregion
}
