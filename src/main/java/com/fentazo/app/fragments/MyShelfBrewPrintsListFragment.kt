/*
 * Shows a shelf of recipes as a two-column grid split into an in-stock section and an on-order
 * section, both held by one SectionedAdapter. onCreate builds the adapter and its sections,
 * onCreateView attaches them to the RecyclerView, and onStart dispatches a refresh action. The
 * subscription from createSubscription then receives each BrewPrintsShelfPage and refills both
 * sections through updateSections. Taps on items open dialogs whose choices either start other
 * activities or dispatch delete or update actions through the Dispatcher. The Edit menu item flips
 * editMode, which shows or hides delete controls on the in-stock section.
 */
package com.fentazo.app.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.InjectedInstance
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein.TypeTokenKt
import com.github.salomonbrys.kodein.Kodein.Bind
import com.fentazo.app.R
import com.fentazo.app.activities.BrewPrintListActivity
import com.fentazo.app.activities.StartBrewActivity
import com.fentazo.app.activities.WebActivity
import com.fentazo.app.adapters.InStockShelfSection
import com.fentazo.app.adapters.OnOrderShelfSection
import com.fentazo.app.adapters.SectionedAdapter
import com.fentazo.app.adapters.SpacingItemDecoration
import com.fentazo.app.base.BaseFragment
import com.fentazo.app.data.Action
import com.fentazo.app.data.BrewPrintsShelfPage
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.dialogs.ShelfInStockDialog
import com.fentazo.app.dialogs.ShelfOnOrderDialog
import com.fentazo.app.network.model.BrewType
import com.fentazo.app.network.model.ShelfRecipe
import com.fentazo.app.network.model.ShelfRecipeState
import rx.Observable
import rx.Observer
import rx.Subscription
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class MyShelfBrewPrintsListFragment : BaseFragment(), InStockShelfSection.InStockShelfListener,
    OnOrderShelfSection.OnRecipeClickListener {

    /**
     * The anonymous TypeToken subclass captures the full generic type
     * Observable<BrewPrintsShelfPage>, and resolveTokenType turns it into the type the binding is
     * registered under.
     */
    private val brewPrintsObservableBinding = injector.register(
        InjectedInstance<Observable<BrewPrintsShelfPage>>(Bind(resolveTokenType(object : TypeToken<Observable<BrewPrintsShelfPage>>() {}.type), null))
    )
    private val dispatcherBinding = injector.register(
        InjectedInstance<Dispatcher>(Bind(resolveTokenType(object : TypeToken<Dispatcher>() {}.type), null))
    )

    /**
     * The value is read from the binding on each access; the cast to the generic type cannot be
     * checked at run time because of erasure, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    val brewPrintsObservable: Observable<BrewPrintsShelfPage>
        get() = brewPrintsObservableBinding.getValue(
            this,
            MyShelfBrewPrintsListFragment::brewPrintsObservable
        ) as Observable<BrewPrintsShelfPage>

    val dispatcher: Dispatcher
        get() = dispatcherBinding.getValue(this, MyShelfBrewPrintsListFragment::dispatcher)

    /**
     * True while delete controls are shown on in-stock items; onPrepareOptionsMenu also reads it
     * to pick the done or edit icon.
     */
    private var editMode = false
    lateinit var adapter: SectionedAdapter
    lateinit var inStockSection: InStockShelfSection
    lateinit var onOrderSection: OnOrderShelfSection

    companion object {
        /**
         * Keys under which onCreate registers the two sections, and under which toggleEditMode and
         * updateSections look them up again, so they must match.
         */
        private const val onOrderSectionKey = "onOrder"
        private const val inStockSectionKey = "inStock"
        /**
         * Id of the only menu item, so that onOptionsItemSelected can recognize it.
         */
        private const val editMenuItemId = 1
        fun newFragment(tab: Int) = MyShelfBrewPrintsListFragment()

        // Wraps parameterized types when required and rejects types without type parameters
        private fun resolveTokenType(type: Type): Type {
            val isParameterized = type is ParameterizedType
            // A ParameterizedType is wrapped only when TypeTokenKt reports that a wrapper is
            // needed, and a plain Class passes through unchanged. Any other kind of type throws.
            // For example, Observable<BrewPrintsShelfPage> is parameterized, while Dispatcher is a
            // plain Class and is returned as is.
            if (isParameterized && TypeTokenKt.needPTWrapper()) {
                return KodeinParameterizedType(type as ParameterizedType)
            } else if (!isParameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return type
        }
    }

    /**
     * Shared by the negative button: it closes the dialog without dispatching anything.
     */
    private object EmptyClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Flipping the flag alone changes nothing on screen. The section's deleteVisible must also be
     * set, and the whole adapter notified, so that every in-stock item rebinds with or without its
     * delete control.
     */
    private fun toggleEditMode() {
        editMode = !editMode
        val section = adapter.getSection(inStockSectionKey) as InStockShelfSection
        section.deleteVisible = editMode
        adapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == editMenuItemId) {
            toggleEditMode()
            // invalidateOptionsMenu causes onPrepareOptionsMenu to run again, so the icon switches
            // between edit and done.
            activity?.invalidateOptionsMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The menu is cleared and rebuilt on each prepare, so the Edit item is never added twice
        // and always shows the icon for the current editMode.
        menu.clear()
        menu.add(Menu.NONE, editMenuItemId, 0, "Edit")?.setIcon(
            if (editMode) R.drawable.ic_done_24dp else R.drawable.ic_mode_edit_24dp
        )?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onPrepareOptionsMenu(menu)
    }

    override fun createSubscription(): Subscription {
        return brewPrintsObservable.subscribe(
            object : Observer<BrewPrintsShelfPage> {
                override fun onNext(pair: BrewPrintsShelfPage?) {
                    updateSections(pair)
                }

                override fun onCompleted() {
                }

                // After logging, the error is treated like an empty page, so both sections are
                // emptied rather than left showing old items.
                override fun onError(e: Throwable?) {
                    Log.e(
                        MyShelfBrewPrintsListFragment::class.java.name,
                        "Error refreshing BrewPrints from server", e
                    )
                    updateSections(null)
                }
            }
        )
    }

    override fun onStart() {
        super.onStart()
        // Each start asks for fresh data; the fragment does not read a result here, and page data
        // reaches it only through onNext in createSubscription.
        dispatcher.dispatch(Action.RefreshBrewPrints())
    }

    /**
     * A null page, or a page without sortedRecipeList, sets both sections to empty lists.
     * Otherwise the pair's first list fills the in-stock section and its second list fills the
     * on-order section. For example, a pair holding 3 and 1 recipes gives 3 in-stock items and 1
     * on-order item.
     */
    fun updateSections(brewPrintsShelfPage: BrewPrintsShelfPage?) {
        val inStockSection = adapter.getSection(inStockSectionKey) as InStockShelfSection
        inStockSection.shelfRecipes = brewPrintsShelfPage?.sortedRecipeList?.first ?: ArrayList()

        val onOrderSection = adapter.getSection(onOrderSectionKey) as OnOrderShelfSection
        onOrderSection.recipes = brewPrintsShelfPage?.sortedRecipeList?.second ?: ArrayList()

        adapter.notifyDataSetChanged()
    }

    override fun onAddClicked() {
        Log.d(MyShelfBrewPrintsListFragment::class.java.name, "add item pressed")
        startActivity(Intent(activity, BrewPrintListActivity::class.java))
    }

    /**
     * Handles a tapped in-stock item; context!! throws if the fragment is not attached. StartBrew
     * passes the recipe id, the shelf entry id and BrewType.Unknown to StartBrewActivity.
     * BrewDetails opens the recipe's storeLink in WebActivity only when both a context and a link
     * exist. Any other option does nothing.
     */
    override fun onRecipeClicked(item: ShelfRecipe) {
        val context = context!!
        ShelfInStockDialog(context) {
            when (it) {
                ShelfInStockDialog.ShelfInStockOption.StartBrew -> {
                    val recipeID = item.recipe.recipeId
                    val shelfRecipeID = item.id
                    startActivity(
                        Intent(this.context, StartBrewActivity::class.java)
                            .putExtra(StartBrewActivity.recipeIdArgKey, recipeID)
                            .putExtra(StartBrewActivity.shelfRecipeIdArgKey, shelfRecipeID)
                            .putExtra(StartBrewActivity.brewTypeArgKey, BrewType.Unknown)
                    )
                }
                ShelfInStockDialog.ShelfInStockOption.BrewDetails -> {
                    Log.d(
                        MyShelfBrewPrintsListFragment::class.java.name,
                        "Option selected: BrewDetails, for ${item.recipe.name}"
                    )
                    this.context?.let { detailsContext ->
                        item.recipe.storeLink?.let { url ->
                            detailsContext.startActivity(
                                WebActivity.Companion.createIntent(
                                    detailsContext, detailsContext.getString(R.string.title_brew_print_details),
                                    url, false
                                )
                            )
                        }
                    }
                }
                else -> {
                }
            }
        }.show()
    }

    override fun isGranted(): Boolean? = false

    /**
     * Nothing is deleted until the positive button is pressed, which dispatches DeleteShelfRecipe
     * with the shelf entry id. No dialog is shown if the fragment has no activity.
     */
    override fun onDeleteClicked(item: ShelfRecipe) {
        Log.d(MyShelfBrewPrintsListFragment::class.java.name, "delete item pressed: ${item.recipe.name}")
        activity?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.dialog_delete_brewprint_title)
                .setMessage(it.getString(R.string.dialog_delete_brewprint_message, item.recipe.name))
                .setNegativeButton(R.string.dialog_negative_button, EmptyClickListener)
                .setPositiveButton(R.string.dialog_positive_button,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dispatcher.dispatch(Action.DeleteShelfRecipe(item.id))
                            dialog.dismiss()
                        }
                    })
                .show()
        }
    }

    /**
     * Handles a tapped on-order item: MoveToInStock dispatches an update that sets the entry's
     * state to Normal, and any other option does nothing.
     */
    override fun onRecipeClick(item: ShelfRecipe) {
        val context = context!!
        ShelfOnOrderDialog(context) {
            when (it) {
                ShelfOnOrderDialog.ShelfOnOrderOption.MoveToInStock -> {
                    dispatcher.dispatch(Action.UpdateShelfRecipe(item.id, ShelfRecipeState.Normal))
                }
            }
        }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This lets onPrepareOptionsMenu add the Edit item.
        setHasOptionsMenu(true)

        // The adapter and sections are built here, before any view exists, so they are ready when
        // updateSections or the span lookup read adapter.
        adapter = SectionedAdapter()
        inStockSection = InStockShelfSection(this)
        onOrderSection = OnOrderShelfSection(this)

        adapter.addSection(inStockSectionKey, inStockSection)
        adapter.addSection(onOrderSectionKey, onOrderSection)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the inflated root is not a RecyclerView, it is returned with no layout manager or
        // adapter set.
        val view = inflater.inflate(R.layout.fragment_my_shelf_brew_prints_list, container, false)
        // Set the adapter
        if (view is RecyclerView) {
            val manager = GridLayoutManager(context, 2)
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // view type 0 spans both columns
                override fun getSpanSize(position: Int) = if (adapter.getSectionItemViewType(position) == 0) 2 else 1
            }

            with(view) {
                layoutManager = manager
                // The second argument matches the two-column span count of the layout manager.
                addItemDecoration(SpacingItemDecoration(20, 2))
                // The qualified name is needed because a bare adapter inside with(view) would
                // refer to the RecyclerView's own property.
                adapter = this@MyShelfBrewPrintsListFragment.adapter
            }
        }
        return view
    }

}
