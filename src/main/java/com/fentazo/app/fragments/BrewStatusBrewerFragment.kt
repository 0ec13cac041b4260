/*
 * Shows the live state of one brewer from a BrewerInfoPage and turns button taps into Dispatcher
 * actions or new activities. New data arrives through setBrewerInfoPage, which stores the page and
 * calls refreshUi. refreshUi also runs from onViewCreated and onActivityCreated, but it does
 * nothing until both a page and a view exist, so the page may be set before or after the view is
 * built. On each refresh the fragment switches between the select-a-brew panel and the brewing
 * panel, decides by zone which actions are shown, and re-enables the buttons that the click
 * handlers disable while an action is pending.
 */
package com.fentazo.app.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.github.salomonbrys.kodein.InjectedInstance
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein.TypeTokenKt
import com.github.salomonbrys.kodein.Kodein
import com.fentazo.app.R
import com.fentazo.app.activities.MainActivity
import com.fentazo.app.activities.NotesActivity
import com.fentazo.app.activities.StartBrewActivity
import com.fentazo.app.base.BaseFragment
import com.fentazo.app.data.Action
import com.fentazo.app.data.BrewerInfoPage
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.dialogs.SelectProgramDialog
import com.fentazo.app.dialogs.SelectProgramDialog.ProgramOption
import com.fentazo.app.dialogs.TemperatureDialog
import com.fentazo.app.network.model.BrewType
import com.fentazo.app.network.model.BrewZone
import com.fentazo.app.util.BrewUtils
import com.fentazo.app.views.BrewTempControlView
import com.fentazo.app.views.BrewTemperaturesView
import com.fentazo.app.views.BrewZonesView
import com.fentazo.app.views.BrewerInfoView
import com.fentazo.app.views.GraphView
import com.fentazo.app.views.NotificationCell
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class BrewStatusBrewerFragment : BaseFragment() {
    companion object {
        fun newInstance(): BrewStatusBrewerFragment {
            return BrewStatusBrewerFragment()
        }
    }

    /**
     * Latest page, null until setBrewerInfoPage is first called; refreshUi returns early while it
     * is null, and every click handler except select-a-brew does nothing then.
     */
    var brewerInfoPage: BrewerInfoPage? = null
        private set

    // look up the injected Dispatcher by its generic type token
    private val dispatcherProperty = run {
        val injector = injector
        // Gets the Type of Dispatcher through an anonymous TypeToken subclass; a parameterized
        // type is wrapped in KodeinParameterizedType when needPTWrapper says so, a plain Class
        // passes unchanged, and any other kind of Type is rejected with a RuntimeException.
        var type: Type = object : TypeToken<Dispatcher>() {}.type
        val isParameterized = type is ParameterizedType
        if (isParameterized && TypeTokenKt.needPTWrapper()) {
            type = KodeinParameterizedType(type as ParameterizedType)
        } else if (!isParameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The binding is registered with a null tag once, when the fragment instance is
        // constructed, and the dispatcher getter below reads through it on each access.
        injector.register(InjectedInstance<Dispatcher>(Kodein.Bind(type, null)))
    }

    val dispatcher: Dispatcher
        get() = dispatcherProperty.getValue(this, BrewStatusBrewerFragment::dispatcher)

    lateinit var brewerInfoView: BrewerInfoView

    lateinit var selectBrewView: View

    lateinit var selectBrewButton: Button

    lateinit var changeTargetTempView: View

    lateinit var changeTargetTempButton: Button

    lateinit var moveToKeggingView: View

    lateinit var moveToKeggingButton: Button

    lateinit var moveToStorageView: View

    lateinit var moveToStorageButton: Button

    lateinit var brewingView: View

    lateinit var zonesView: BrewZonesView

    lateinit var temperaturesView: BrewTemperaturesView

    lateinit var tempControlsView: BrewTempControlView

    lateinit var graphView: GraphView

    lateinit var notificationsView: LinearLayout

    lateinit var tempStatsLoading: View

    lateinit var tempStatsLoadingBackground: View

    lateinit var updateNotesButton: Button

    /**
     * Always reports false to BaseFragment.
     */
    override fun isGranted(): Boolean? =
        false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(
            R.layout.fragment_brew_status_brewer, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bind UI
        brewerInfoView = view.findViewById<View>(R.id.brew_status_brewer_info_view) as BrewerInfoView

        selectBrewView = view.findViewById<View>(R.id.brew_status_brewer_select_a_brew_view) as View

        selectBrewButton = view.findViewById<View>(R.id.brew_status_brewer_select_a_brew_button) as Button

        changeTargetTempView = view.findViewById<View>(
            R.id.brew_status_brewer_change_target_temp_view) as View

        changeTargetTempButton = view.findViewById<View>(R.id.brew_status_brewer_change_target_temp_button) as Button

        moveToKeggingView = view.findViewById<View>(R.id.brew_status_brewer_move_to_kegging_view) as View

        moveToKeggingButton = view.findViewById<View>(R.id.brew_status_brewer_move_to_kegging_button) as Button

        moveToStorageView = view.findViewById<View>(R.id.brew_status_brewer_move_to_storage_view) as View

        moveToStorageButton = view.findViewById<View>(R.id.brew_status_brewer_move_to_storage_button) as Button

        brewingView = view.findViewById<View>(R.id.brew_status_brewer_brewing_view) as View

        zonesView = view.findViewById<View>(
            R.id.brew_status_brewer_brew_zones_view) as BrewZonesView

        temperaturesView = view.findViewById<View>(
            R.id.brew_status_brewer_temperatures_view) as BrewTemperaturesView

        tempControlsView = view.findViewById<View>(
            R.id.brew_status_brewer_temp_control_view) as BrewTempControlView

        graphView = view.findViewById<View>(R.id.brew_status_brewer_temp_graph_view) as GraphView

        notificationsView = view.findViewById<View>(R.id.brew_status_brewer_notifications) as LinearLayout

        tempStatsLoading =
            view.findViewById<View>(R.id.brew_status_brewer_statistics_loading) as View

        tempStatsLoadingBackground =
            view.findViewById<View>(R.id.brew_status_brewer_statistics_loading_bg) as View

        updateNotesButton =
            view.findViewById<View>(R.id.brew_status_brewer_notes_button) as Button

        // set defaults
        tempStatsLoadingBackground.visibility = View.GONE
        // Both loading views start hidden; refreshUi shows them again only while a brewing page
        // has brew data but no time series yet.
        tempStatsLoading.visibility = View.GONE

        // populate data
        refreshUi()

        // bind buttons
        bindClickListeners()
    }

    /**
     * Running refreshUi again here does not duplicate anything, because the notification list is
     * cleared before it is refilled.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // populate data
        refreshUi()
    }

    private fun refreshUi() {
        // Copying the mutable property into a local lets the compiler treat it as non-null for the
        // rest of the method.
        val brewerInfoPage =brewerInfoPage
        // Returning while view is null keeps the lateinit view fields from being read before
        // onViewCreated binds them.
        if (brewerInfoPage == null || view == null) {
            return
        }

        // brew info
        brewerInfoView.bind(brewerInfoPage)

        // show graph
        if (brewerInfoPage.isBrewing) {
            // temp statistics
            if (brewerInfoPage.hasBrewData && brewerInfoPage.timeSeries == null) {
                // Example: isBrewing true, hasBrewData true and timeSeries null show the overlay;
                // a later page with a non-null timeSeries, or with hasBrewData false, hides it.
                tempStatsLoadingBackground.visibility = View.VISIBLE
                tempStatsLoading.visibility = View.VISIBLE
            } else {
                tempStatsLoadingBackground.visibility = View.GONE
                tempStatsLoading.visibility = View.GONE
            }

            // zones
            zonesView.updateZoneHighlight(brewerInfoPage)

            // temperatures
            temperaturesView.updateTemperatures(
                brewerInfoPage.testingEof, brewerInfoPage.tempNow, brewerInfoPage.tempTarget,
                brewerInfoPage.tempAmbient
            )

            // temperature controls
            tempControlsView.setTempControlState(brewerInfoPage.brewFlag)

            // temperature graph
            val series = brewerInfoPage.timeSeries
            // A null series leaves the graph showing the series that was set last.
            if (series != null) {
                graphView.setSeries(series)
            }

            selectBrewView.visibility = View.GONE
            brewingView.visibility = View.VISIBLE
        } else {
            tempStatsLoadingBackground.visibility = View.GONE
            tempStatsLoading.visibility = View.GONE

            selectBrewView.visibility = View.VISIBLE
            brewingView.visibility = View.GONE
        }

        // Click handlers disable these buttons while an action is pending; each refresh enables
        // them again whatever the page contains.
        changeTargetTempButton.isEnabled = true

        moveToKeggingButton.isEnabled = true

        moveToStorageButton.isEnabled = true

        updateNotesButton.isEnabled = true

        changeTargetTempView.visibility =
            if (brewerInfoPage.zone == BrewZone.Ferment) View.VISIBLE else View.GONE

        // Second pass over the rule above: in the Ferment zone the view is hidden again when
        // dryHop and eofDetected are both true. Example: Ferment with dryHop true and eofDetected
        // false stays VISIBLE. Because && short-circuits, dryHop is read only in the Ferment zone,
        // and eofDetected only when dryHop is true.
        changeTargetTempView.visibility =
            if (brewerInfoPage.zone == BrewZone.Ferment
                && brewerInfoPage.dryHop!!
                && brewerInfoPage.eofDetected!!
            ) View.GONE else changeTargetTempView.visibility

        moveToKeggingView.visibility =
            if (brewerInfoPage.zone == BrewZone.Storage) View.VISIBLE else View.GONE

        // The two move actions are mirrored: move-to-kegging appears only in the Storage zone, and
        // move-to-storage only in the Kegging zone.
        moveToStorageView.visibility =
            if (brewerInfoPage.zone == BrewZone.Kegging) View.VISIBLE else View.GONE

        // In the Storage zone with dryHop true, move-to-kegging stays hidden until dryHopAck is
        // true. Example: dryHop true with dryHopAck false gives GONE, and with dryHopAck true it
        // stays VISIBLE. dryHopAck is read only when the zone is Storage and dryHop is true.
        moveToKeggingView.visibility =
            if (brewerInfoPage.zone == BrewZone.Storage
                && brewerInfoPage.dryHop!!
                && !brewerInfoPage.dryHopAck!!
            ) View.GONE else moveToKeggingView.visibility

        notificationsView.removeAllViews()

        for ((index, log) in brewerInfoPage.logs.withIndex()) {
            // Cell style alternates by position: indices 0, 2 and 4 get Left, and 1, 3 and 5 get
            // Right.
            val notificationCell = NotificationCell(
                requireContext(),
                if (index % 2 == 0) NotificationCell.CellStyle.Left else NotificationCell.CellStyle.Right
            )
            notificationCell.log = log
            notificationsView.addView(notificationCell)
        }
    }

    private fun bindClickListeners() {
        // change target temp
        changeTargetTempButton.setOnClickListener {
            val brewerInfoPage = brewerInfoPage
            if (brewerInfoPage != null) {
                val currentTargetTemp = brewerInfoPage.tempTarget
                // The target is divided by ten before it is shown, so 185 becomes 18.5; if
                // tempTarget is null the chain yields null and no dialog is created or shown.
                val tempInCelsius = currentTargetTemp?.toDouble()?.div(10.0)

                val temperatureDialog = tempInCelsius?.let { temp ->
                    TemperatureDialog (context!!, temp) { temperature ->
                        // update target temperature
                        val brewerInfoPage = this@BrewStatusBrewerFragment.brewerInfoPage
                        // The property is read again when the user confirms, so a page that
                        // arrived while the dialog was open supplies the brewId.
                        if (brewerInfoPage != null) {
                            val brewId = brewerInfoPage.brewId
                            if (brewId != null) {
                                // Stays disabled until the next refreshUi, which runs when a new
                                // page is delivered.
                                changeTargetTempButton.isEnabled = false
                                dispatcher.dispatch(Action.UpdateBrewTemperature(
                                    brewId, temperature
                                ))
                            }
                        }
                    }
                }
                temperatureDialog?.show()
            }
        }

        // move to kegging
        moveToKeggingButton.setOnClickListener {
            val brewerInfoPage = brewerInfoPage
            if (brewerInfoPage != null) {
                val brewId = brewerInfoPage.brewId
                if (brewId != null) {
                    // Disabling the button before dispatching blocks repeated taps until the next
                    // refreshUi; with no page or brewId, nothing is dispatched and the button
                    // stays enabled.
                    moveToKeggingButton.isEnabled = false
                    dispatcher.dispatch(Action.MoveToKegging(brewId))
                }
            }
        }

        // move to storage
        moveToStorageButton.setOnClickListener {
            val brewerInfoPage = brewerInfoPage
            if (brewerInfoPage != null) {
                val brewId = brewerInfoPage.brewId
                if (brewId != null) {
                    moveToStorageButton.isEnabled = false
                    dispatcher.dispatch(Action.MoveToStorage(brewId))
                }
            }
        }

        // select a brew
        selectBrewButton.setOnClickListener {
            val selectProgramDialog = SelectProgramDialog(context!!) { option: ProgramOption ->
                var type: BrewType? = null
                // type stays null for GoToShelf, so only the Ale, Lager and Custom options reach
                // StartBrewActivity below.
                when (option) {
                    ProgramOption.AleBrew -> {
                        Log.d(BrewStatusBrewerFragment::class.java.name, "Option selected: Ale Brew")
                        type = BrewType.Ale
                    }
                    ProgramOption.LagerBrew -> {
                        Log.d(BrewStatusBrewerFragment::class.java.name, "Option selected: Lager Brew")
                        type = BrewType.Lager
                    }
                    ProgramOption.CustomBrew -> {
                        Log.d(BrewStatusBrewerFragment::class.java.name, "Option selected: Custom Brew")
                        type = BrewType.Custom
                    }
                    ProgramOption.GoToShelf -> {
                        // go to shelf
                        val intent = Intent(activity, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra(MainActivity.ARG_MENU_ITEM_ID, R.id.nav_myshelf)
                        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and
                        // finishes the activities above it; the extra selects the shelf menu item.
                        startActivity(intent)
                    }
                }
                if (type != null) {
                    // brewerId is read when the option is chosen and is passed as null if no page
                    // has arrived yet.
                    val intent = Intent(activity, StartBrewActivity::class.java)
                        .putExtra(
                            StartBrewActivity.brewerIdArgKey,
                            brewerInfoPage?.brewerId
                        )
                        .putExtra(
                            StartBrewActivity.brewTypeArgKey,
                            type
                        )
                    startActivity(intent)
                }
            }
            selectProgramDialog.show()
        }

        // rename brew
        brewerInfoView.findViewById<TextView>(R.id.brewNameView).setOnClickListener {
            // The dialog is pre-filled with the name currently shown. The callback dispatches
            // UpdateBrewName only if a page with a brewId exists when the user confirms, and no
            // button is disabled in this flow.
            BrewUtils.showRenameDialog(
                activity!!,
                getString(R.string.rename_brew_dialog_title),
                getString(R.string.rename_brew_dialog_msg),
                brewerInfoView.findViewById<TextView>(R.id.brewNameView).text.toString()
            ) { name ->
                // update brew name
                val brewerInfoPage = brewerInfoPage
                if (brewerInfoPage != null) {
                    val brewId = brewerInfoPage.brewId

                    if (brewId != null) {
                        dispatcher.dispatch(Action.UpdateBrewName(brewId, name))
                    }
                }
            }
        }

        // update notes
        updateNotesButton.setOnClickListener {
            // Disabled before the null checks, so it stays disabled until the next refreshUi even
            // when there is no page or brewId and no activity starts.
            updateNotesButton.isEnabled = false
            val brewerInfoPage = brewerInfoPage
            if (brewerInfoPage != null) {
                val brewId = brewerInfoPage.brewId
                if (brewId != null) {
                    // The brew id is passed under the string key ARG_BREW_ID rather than a
                    // constant declared on NotesActivity.
                    val intent = Intent(activity, NotesActivity::class.java)
                        .putExtra("ARG_BREW_ID", brewId)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Entry point for new data: it stores the page and redraws at once if the view exists;
     * otherwise onViewCreated draws the stored page later.
     */
    fun setBrewerInfoPage(brewerInfoPage: BrewerInfoPage) {
        this@BrewStatusBrewerFragment.brewerInfoPage = brewerInfoPage
        refreshUi()
    }
}
