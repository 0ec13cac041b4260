/*
 * Shows the user's kegs in a two-column grid through a sectioned adapter with a single section
 * registered under the key "kegs". On start it dispatches a refresh action, and each page the
 * injected observable emits is passed to showKegs, which hands the list to that section and
 * rebinds the grid. Taps on a keg, its delete or rename controls, or the add control open a dialog
 * or another screen, and the dialog buttons dispatch update or delete actions. The adapter must be
 * built in onCreate before any page arrives or edit mode is toggled. Edit mode is flipped by the
 * menu item, which also swaps the item's icon.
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
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein.TypeTokenKt
import com.github.salomonbrys.kodein.InjectedInstance
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.fentazo.app.R
import com.fentazo.app.activities.KegListActivity
import com.fentazo.app.adapters.KegShelfSection
import com.fentazo.app.adapters.SectionedAdapter
import com.fentazo.app.adapters.SpacingItemDecoration
import com.fentazo.app.base.BaseFragment
import com.fentazo.app.data.Action
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.data.KegsShelfPage
import com.fentazo.app.network.model.Keg
import com.fentazo.app.util.BrewUtils
import com.fentazo.app.views.ConditioningTimerView
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Date
import rx.Observable
import rx.Observer

class MyShelfKegsListFragment : BaseFragment(), KegShelfSection.KegsShelfListener {

  val kegsObservable: Observable<KegsShelfPage> by injector.register(
      InjectedInstance(Kodein.Bind(checkedType((object : TypeToken<Observable<KegsShelfPage>>() {}).type), null))
  )

  val dispatcher: Dispatcher by injector.register(
      InjectedInstance(Kodein.Bind(checkedType((object : TypeToken<Dispatcher>() {}).type), null))
  )

  lateinit var adapter: SectionedAdapter

  lateinit var kegSection: KegShelfSection

  /**
   * Changed only by toggleEditMode; it sets the section's editing state and picks the menu icon in
   * onPrepareOptionsMenu.
   */
  private var editMode = false

  // Wraps the captured type argument for the injector; a bare type variable is rejected
  private fun checkedType(type: Type): Type {
    var checked = type
    // For example, the Observable<KegsShelfPage> token yields a ParameterizedType, which may be
    // wrapped, while the Dispatcher token yields a plain Class, which passes through unchanged.
    val parameterized = checked is ParameterizedType
    if (parameterized && TypeTokenKt.needPTWrapper()) {
      checked = KodeinParameterizedType(checked as ParameterizedType)
    } else if (!parameterized && checked !is Class<*>) {
      throw RuntimeException("Invalid TypeToken; must specify type parameters")
    }
    return checked
  }

  private fun toggleEditMode() {
    editMode = !editMode
    // The cast assumes the "kegs" key still maps to the KegShelfSection added in onCreate;
    // notifyDataSetChanged rebinds every item so each one redraws in the new mode.
    val kegSection = adapter.getSection("kegs") as KegShelfSection
    kegSection.setEditing(editMode)
    adapter.notifyDataSetChanged()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Id 1 is the Edit item added in onPrepareOptionsMenu; invalidating the menu re-runs that
      // method so the icon matches the new editMode.
      1 -> {
        toggleEditMode()
        activity?.invalidateOptionsMenu()
      }
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    // Clearing first keeps repeated prepares from stacking duplicate Edit items.
    menu.clear()
    val item = menu.add(Menu.NONE, 1, Menu.NONE, "Edit")
    item?.setIcon(if (editMode) R.drawable.ic_done_24dp else R.drawable.ic_mode_edit_24dp)
        ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    super.onPrepareOptionsMenu(menu)
  }

  override fun createSubscription() =
      kegsObservable.subscribe(object : Observer<KegsShelfPage> {
        override fun onNext(page: KegsShelfPage?) {
          showKegs(page)
        }


        // On error, null is passed on, so the section receives a null list instead of keeping the
        // last page.
        override fun onError(e: Throwable?) {
          Log.e(MyShelfKegsListFragment::class.java.name, "Error refreshing Kegs from server", e)
          showKegs(null)
        }


        override fun onCompleted() {}
      })

  override fun onStart() {
    super.onStart()
    // Runs on every start; the refreshed page reaches the screen only through the kegsObservable
    // subscription, not from this call.
    dispatcher.dispatch(Action.RefreshKegsList())
  }

  fun showKegs(page: KegsShelfPage?) {
    val kegSection = adapter.getSection("kegs") as KegShelfSection
    kegSection.setKegs(page?.kegsList)
    adapter.notifyDataSetChanged()
  }

  override fun isGranted(): Boolean {
    return false
  }

  override fun onAddClicked() {
    Log.d(MyShelfKegsListFragment::class.java.name, "Add item selected")
    startActivity(
        Intent(activity, KegListActivity::class.java)
    )
  }

  override fun onKegClicked(keg: Keg) {
    Log.d(
        MyShelfKegsListFragment::class.java.name,
        "Keg selected: id = " + keg.kegId + ", name = " + keg.name
    )
    try {
      val d = ConditioningTimerView(
          activity
      )
      // The timer view shows the keg's remaining and elapsed times; the value the user picks on it
      // is read back in the positive button.
      d.setDurations(keg.remainingTime(), keg.timeElapsedSinceCreated())
      d.layoutParams = LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT,
          1f
      )
      AlertDialog.Builder(activity!!).setView(d)
          .setPositiveButton(R.string.dialog_positive_button, { dialog, i ->
            dispatcher.dispatch(
                Action.UpdateKeg(keg.kegId, keg.name, Date(Date().time + d.modifiedValue.toLong() * 1000 * 60 * 60 * 24))
            )
            dialog.dismiss()
          })
          .setNegativeButton(R.string.dialog_negative_button, EditCancelListener)
          .show()
    } catch (e: Exception) {
    }

  }

  override fun onDeleteClicked(keg: Keg) {
    Log.d(
        MyShelfKegsListFragment::class.java.name,
        "Delete keg pressed: id = " + keg.kegId + ", name = " + keg.name
    )
    AlertDialog.Builder(activity!!)
        .setTitle(R.string.dialog_delete_keg_title)
        .setMessage(getString(R.string.dialog_delete_keg_message, keg.name))
        .setNegativeButton(R.string.dialog_negative_button, DeleteCancelListener)
        .setPositiveButton(R.string.dialog_positive_button, { dialog, _ ->
          dispatcher.dispatch(Action.DeleteKeg(keg.kegId))
          dialog.dismiss()
        })
        .show()
  }

  override fun onEditNameClicked(keg: Keg) {
    BrewUtils.showRenameDialog(activity!!, getString(R.string.rename_keg_dialog_title), getString(R.string.rename_keg_dialog_msg), keg.name, {
      dispatcher.dispatch(
          Action.UpdateKeg(keg.kegId, it, keg.endDate ?: Date())
      )
    })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
    // Built here rather than in onCreateView, so it exists before showKegs or toggleEditMode look
    // up its section.
    adapter = SectionedAdapter()
    kegSection = KegShelfSection(this)
    adapter.addSection("kegs", kegSection)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    val view = inflater.inflate(R.layout.fragment_my_shelf_kegs_list, container, false)

    // The grid setup only applies when the layout's root is a RecyclerView; otherwise the view is
    // returned without an adapter.
    if (view is RecyclerView) {
      val layoutManager = GridLayoutManager(context, 2)
      layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
        // Items of view type 0 take both columns
        override fun getSpanSize(i: Int): Int {
          // With two columns, a view-type-0 item fills a whole row, while other items sit two per
          // row.
          return if (adapter.getSectionItemViewType(i) != 0) {
            1
          } else {
            2
          }
        }
      })
      view.layoutManager = layoutManager
      view.addItemDecoration(
          SpacingItemDecoration(
              (20), 2
          )
      )
      view.adapter = adapter
    }

    return view
  }

  companion object {

    fun newInstance(): MyShelfKegsListFragment {
      return MyShelfKegsListFragment()
    }
  }

  /**
   * Both cancel listeners only dismiss the dialog and dispatch no action.
   */
  private object EditCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }

  private object DeleteCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }
}
