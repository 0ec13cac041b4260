package com.fentazo.app.activities

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fentazo.app.R
import com.fentazo.app.adapters.RecipeAdapter
import com.fentazo.app.base.BaseNetworkActivity
import com.fentazo.app.data.Action
import com.fentazo.app.data.BrewPrintListPage
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.network.model.Recipe
import com.fentazo.app.util.BrewUtils
import rx.Observable

/**
 * The BrewPrint (recipe) catalogue, opened from the shelf's add tile. The search field filters the
 * list by name; choosing a recipe adds it to the shelf and closes the screen. KegListActivity
 * shows the same list and makes a keg of the chosen recipe instead.
 */
open class BrewPrintListActivity : BaseNetworkActivity(), RecipeAdapter.ItemSelectedListener {
    val dispatcher: Dispatcher by inject()
    val brewPrintListObservable: Observable<BrewPrintListPage> by inject()
    lateinit var adapter: RecipeAdapter

    private val searchField by lazy { findViewById<EditText>(R.id.brew_print_list_search) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brew_print_list)

        adapter = RecipeAdapter(this)
        findViewById<RecyclerView>(R.id.brew_print_list).adapter = adapter

        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                adapter.filter.filter(s)
            }
        })

        // The page stream is subscribed before the refresh is dispatched, so the first page is seen.
        addSubscription(brewPrintListObservable.subscribe(
                { applyPage(it) },
                { Log.e(BrewPrintListActivity::class.java.name, "Error refreshing BrewPrints", it) }
        ))
        dispatcher.dispatch(Action.RefreshBrewPrintList())
    }

    private fun applyPage(page: BrewPrintListPage?) {
        page ?: return
        findViewById<View>(R.id.brew_print_list_loading).visibility = View.GONE
        val errorMessage = page.errorMessage
        if (errorMessage != null) {
            // Same as the start brew screen: later pages no longer reopen the dialog, which closes
            // this screen.
            subscriptions.unsubscribe()
            BrewUtils.showMessageDialog(this, getString(R.string.dialog_error_title), errorMessage, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                finish()
            })
            return
        }
        adapter.setRecipes(page.recipeList)
        // A search typed before the list arrived applies to the new list too.
        if (searchField.text.isNotEmpty()) adapter.filter.filter(searchField.text)
    }

    override fun onRecipeSelected(recipe: Recipe) {
        Log.d(BrewPrintListActivity::class.java.name, "Recipe selected: ${recipe.name}, recipeId = ${recipe.recipeId}")
        dispatcher.dispatch(Action.AddToShelf(recipe.recipeId))
        finish()
    }
}
