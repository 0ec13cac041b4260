/*
 * Shows the user's brew journal, a list of brew pages that arrives from an injected observable,
 * and sends a refresh action through an injected dispatcher each time the fragment starts. Each
 * emitted page goes to showPage, which picks one of three view states: error dialog, empty view,
 * or filled adapter. onViewCreated must run before any page is shown, because showPage touches the
 * lateinit views and adapter and would throw if they were still unset. The adapter's click
 * listeners open a web page, the brew start screen or the notes screen for the tapped item.
 */
package com.fentazo.app.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.InjectedInstance
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein.TypeTokenKt
import com.github.salomonbrys.kodein.Injected
import com.fentazo.app.R
import com.fentazo.app.activities.NotesActivity
import com.fentazo.app.activities.StartBrewActivity
import com.fentazo.app.activities.WebActivity
import com.fentazo.app.adapters.BrewJournalAdapter
import com.fentazo.app.base.BaseFragment
import com.fentazo.app.data.Action
import com.fentazo.app.data.BrewJournalPage
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.util.BrewUtils
import rx.Observable
import rx.Subscription
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class BrewJournalFragment : BaseFragment() {

  /**
   * Holds the error text last shown in a dialog, so the same error is not shown twice in a row.
   */
  private var lastError: String? = null

  // Resolves the generic type of the token and registers an injected property for it.
  val brewJournalPageObservable: Observable<BrewJournalPage> by run<Injected<Observable<BrewJournalPage>>> {
    // The anonymous TypeToken subclass keeps the full generic type, so this yields a
    // ParameterizedType for Observable<BrewJournalPage> rather than the erased class.
    var type: Type = object : TypeToken<Observable<BrewJournalPage>>() {}.type
    val isParameterized = type is ParameterizedType
    if (isParameterized && TypeTokenKt.needPTWrapper()) {
      type = KodeinParameterizedType(type as ParameterizedType)
    } else if (!isParameterized && type !is Class<*>) {
      // Thrown only when the type is neither parameterized nor a plain Class.
      throw RuntimeException("Invalid TypeToken; must specify type parameters")
    }
    // The returned Injected value is the property delegate, so the instance is read from the
    // injector on access.
    injector.register(InjectedInstance(Kodein.Bind(type, null)))
  }

  val dispatcher: Dispatcher by run<Injected<Dispatcher>> {
    // Dispatcher is not generic, so the type is a plain Class: no wrapping happens and no
    // exception is thrown.
    var type: Type = object : TypeToken<Dispatcher>() {}.type
    val isParameterized = type is ParameterizedType
    if (isParameterized && TypeTokenKt.needPTWrapper()) {
      type = KodeinParameterizedType(type as ParameterizedType)
    } else if (!isParameterized && type !is Class<*>) {
      throw RuntimeException("Invalid TypeToken; must specify type parameters")
    }
    injector.register(InjectedInstance(Kodein.Bind(type, null)))
  }

  public override fun createSubscription(): Subscription {
    // In RxJava 1 an error ends the subscription, so after the error page no further pages arrive
    // through it.
    return brewJournalPageObservable
        .subscribe(
            { page ->
              Log.w("GETTING BREWS", "bla")
              showPage(page)
            },
            { err ->
              Log.e(BrewJournalFragment::class.java.name, "Error getting brewers", err)
              // Turning the failure into a page with error text sends it down showPage's dialog
              // branch.
              showPage(BrewJournalPage(emptyList(), "Error getting brews"))
            },
            {
              // Only logs; the view state is left as it is.
              Log.w(BrewJournalFragment::class.java.name, "brewJournalPageObservable called onComplete - this should not have happened!")
            }
        )
  }

  override fun getTitle(): String =
    getString(R.string.title_brew_journal).toUpperCase()

  lateinit var recyclerView: RecyclerView
  lateinit var loadingView: View
  lateinit var emptyView: View

  lateinit var adapter: BrewJournalAdapter

  override fun onStart() {
    super.onStart();
    // Runs on every start, not just the first, so returning to the fragment requests fresh brews.
    dispatcher.dispatch(Action.RefreshBrews())
  }

  fun showPage(page: BrewJournalPage) {
    if (page.error != null) {
      Log.e(BrewJournalFragment::class.java.name, "Error getting brewers: " + page.error)
      // The dialog shows only when the error text differs from the previous one, so repeated
      // emissions of the same error do not stack dialogs. A page without an error clears it.
      if (page.error != lastError) {
        lastError = page.error;
        // activity!! throws if the fragment is no longer attached when the error arrives.
        BrewUtils.showMessageDialogWithButton(activity!!, getString(R.string.dialog_error_title), getString(R.string.error_getting_brewjournal), getString(R.string.dialog_positive_button), null)
      }
    } else if (page.brewPages.isEmpty()) {
      lastError = null
      emptyView.visibility = View.VISIBLE
      loadingView.visibility = View.GONE
    } else {
      lastError = null
      emptyView.visibility = View.GONE
      loadingView.visibility = View.GONE
      // The adapter is only updated in this branch; an empty page leaves its previous list in
      // place.
      adapter.brewJournalPages = page.brewPages;
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loadingView = view.findViewById(R.id.brew_journal_loading_view)
    recyclerView = view.findViewById(R.id.list)
    emptyView = view.findViewById(R.id.brew_journal_empty_view);
    // Stays visible until the first page without an error arrives.
    loadingView.visibility = View.VISIBLE

    adapter = BrewJournalAdapter(context!!)
    recyclerView.adapter = adapter;

    // A null recipe and a recipe without a store link both fall through to the no-info dialog.
    adapter.recipeClickListener = { recipe ->
      val recipeUrl = recipe?.storeLink
      if (recipeUrl != null) {
        // Read once into a local so the null check and the calls use the same reference.
        val activity = activity
        if (activity != null) {
          val title = activity.getString(R.string.title_brew_print_details)
          activity.startActivity(WebActivity.Companion.createIntent(activity, title, recipeUrl, false))
        }
      } else {
        BrewUtils.showMessageDialogWithButton(context!!,
            getString(R.string.brew_journal_no_info_title),
            getString(R.string.brew_journal_no_info_body), getString(R.string.dialog_positive_button), null)
      }
    }

    // The started screen receives the recipe id, brew id and brew type of the tapped brew.
    adapter.brewClickListener = {
      startActivity(
          Intent(activity, StartBrewActivity::class.java)
              .putExtra(StartBrewActivity.recipeIdArgKey, it.recipeId)
              .putExtra(StartBrewActivity.brewIdArgKey, it.brewId)
              .putExtra(StartBrewActivity.brewTypeArgKey, it.type))
    }

    adapter.infoClickListener = {
      startActivity(
          Intent(activity, NotesActivity::class.java)
              .putExtra("ARG_BREW_ID", it.brewId))
    }
  }

  override fun isGranted(): Boolean? {
    // Access is always granted for this fragment, so the nullable result is never null here.
    return true
  }

  public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View {
    // attachToRoot is false because the fragment framework adds the view to the container itself.
    return inflater.inflate(R.layout.fragment_brew_journal, container, false)
  }

  companion object {
    fun create(): BrewJournalFragment {
      return BrewJournalFragment()
    }
  }

}
