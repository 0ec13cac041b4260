/*
 * Runs the Wi-Fi setup of a BeerDroid device and, outside reconfigure mode, registers it with the
 * backend. A BeerDroidWifiSetupController does the scanning and connecting, asks this activity
 * through a data source for the device and home-network choices, and streams setup states that are
 * rendered into the title, body, progress bar and Go button. Pressing Go passes
 * location-permission and location-settings checks, after which the view model's build number
 * picks either the in-app flow or a web setup guide. Once setup yields a serial, the user names
 * the device and registerBrewer is called. The serial is kept in saved state so a recreated
 * activity resumes at naming, and all failures go through one errorHandler that maps exception
 * types to dialogs.
 */
package com.fentazo.app.activities

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.fentazo.app.R
import com.fentazo.app.base.BaseNetworkActivity
import com.fentazo.app.data.APIResult
import com.fentazo.app.data.Action
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.data.checkError
import com.fentazo.app.network.BeerDroidWifiSetupController
import com.fentazo.app.network.BeerDroidWifiSetupInterface
import com.fentazo.app.network.BeerDroidWifiSetupInterface.BeerDroidWifiSetupContollerDataSource
import com.fentazo.app.network.BeerDroidWifiSetupInterface.WifiSelection
import com.fentazo.app.network.CouldntAddNetworkException
import com.fentazo.app.network.NetworkStatus
import com.fentazo.app.network.NoBeerDroidException
import com.fentazo.app.network.RestAPI
import com.fentazo.app.network.WifiController
import com.fentazo.app.network.WifiScannerException
import com.fentazo.app.network.model.RegisterBrewerRequestBody
import com.fentazo.app.network.model.UserSession
import com.fentazo.app.rx.retryWithDelay
import com.fentazo.app.rx.then
import com.fentazo.app.util.BrewUtils
import com.fentazo.app.util.LocationSettingsChecker
import com.fentazo.app.util.PermissionHelper
import com.fentazo.app.util.ListTagHandler
import com.fentazo.app.version.AppVersionViewModel
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class WiFiBeerDroidSetupActivity : BaseNetworkActivity() {

	override fun showNetworkError() {

	}

	override fun handleNetworkConnected() {

	}

	/**
	 * Read from the RECONFIGURE_MODEL extra in onCreate; when true, startSetupFlow finishes after
	 * the Wi-Fi step and skips naming and registration.
	 */
	private var reconfigure = false
	private val SAVED_SERIAL_KEY = "BART_DOING_REGISTER"
	/**
	 * Set from the controller's setup result or from saved state; while non-null,
	 * onSaveInstanceState stores it so a recreated activity jumps straight to naming.
	 */
	private var serial: String? = null
	val api: RestAPI by inject()
	val dispatcher: Dispatcher by inject()
	private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
	private val textView by lazy { findViewById<TextView>(R.id.textView) }
	private val headerTextView by lazy { findViewById<TextView>(R.id.headerTextView) }
	private val progressView by lazy { findViewById<ProgressBar>(R.id.progressView) }
	private val button by lazy { findViewById<Button>(R.id.button) }
	private val locationPermission by lazy { PermissionHelper(this, ACCESS_COARSE_LOCATION) }
	private val viewModel by lazy { ViewModelProviders.of(this).get(AppVersionViewModel::class.java) }
	/**
	 * Built lazily. It is first touched by the state subscription in onCreate, or otherwise when
	 * startSetupFlow calls setupWifi. The data source turns each user choice into a Single the
	 * controller waits on.
	 */
	private val wifiController by lazy {
		BeerDroidWifiSetupController(applicationContext,
				object : BeerDroidWifiSetupContollerDataSource {
					override fun selectBeerDroid(beerdroids: List<ScanResult>): Single<ScanResult> {
						// With no devices found, the returned Single never emits and never errors,
						// so the flow stays at this step.
						if (beerdroids.isEmpty()) {
							return Observable.never<ScanResult>().toSingle()
						}
						// Exactly one device is used without a dialog; two or more open a picker
						// labelled by SSID.
						if (beerdroids.size == 1) {
							return Single.just(beerdroids.first())
						}
						return BrewUtils.showSelectDialog<ScanResult>(
								this@WiFiBeerDroidSetupActivity, beerdroids.toTypedArray(), { it.SSID },
								getString(R.string.BeerDroid))
					}

					override fun selectYourWifi(wifiSSIDs: Array<NetworkStatus>): Single<WifiSelection> {
						// Network picker first; cancelling it restarts the activity instead of
						// erroring the Single.
						return BrewUtils.showSelectDialog(
								this@WiFiBeerDroidSetupActivity, wifiSSIDs
								, { it: NetworkStatus -> it.bss.name ?: getString(R.string.Unknown) }
								, getString(R.string.Network)
								, true
								, DialogInterface.OnCancelListener { it: DialogInterface ->
							restartActivity()
						}).then { status: NetworkStatus ->
							val value = BrewUtils.showEditTextDialog(this@WiFiBeerDroidSetupActivity
									, getString(R.string.wifi_setup_network_dialog_title)
									, getString(R.string.wifi_setup_network_dialog_msg
									, status.bss.name ?: getString(R.string.Unknown)), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
								.retry()
								.map { pw: String ->
									WifiSelection(status, pw)
								}
							// The password dialog runs only after a network is chosen, and retry()
							// re-subscribes it if it errors. The result pairs the chosen
							// NetworkStatus with the typed password.
							value


						}
					}
				})
	}

	/**
	 * Logs, then picks the first matching branch. The NoBeerDroidException dialog's button does
	 * nothing and leaves the activity open, while every other branch finishes the activity on
	 * dismiss. It is also called for unknown build numbers and failed registrations.
	 */
	val errorHandler: (Throwable) -> Unit = { it: Throwable ->
		Log.e(BeerDroidWifiSetupController::class.java.name, "Error registering BeerDroid", it)
		when {
			it is NoBeerDroidException -> {
				BrewUtils.showMessageDialog(
						this@WiFiBeerDroidSetupActivity,
						getString(R.string.error_nobeerdroid_title),
						getString(R.string.error_nobeerdroid_msg),
						DialogInterface.OnClickListener { dialog, which -> })
			}
			it is CouldntAddNetworkException -> {
				BrewUtils.showMessageDialog(
						this@WiFiBeerDroidSetupActivity,
						getString(R.string.error_register_beerdroid_title),
						getString(R.string.error_register_beerdroid_addnetwork_msg),
						DialogInterface.OnClickListener { dialog, which -> finish() })
			}
			// Scanner and controller exceptions show their own message rather than a string
			// resource.
			it is WifiScannerException -> {
				BrewUtils.showMessageDialog(
						this@WiFiBeerDroidSetupActivity,
						getString(R.string.error_register_beerdroid_title),
						it.message,
						DialogInterface.OnClickListener { dialog, which -> finish() })
			}
			it is BeerDroidWifiSetupController.BeerDroidWifiSetupControllerException -> {
				BrewUtils.showMessageDialog(
						this@WiFiBeerDroidSetupActivity,
						getString(R.string.error_register_beerdroid_title),
						it.message,
						DialogInterface.OnClickListener { dialog, which -> finish() })
			}
			else -> {
				BrewUtils.showMessageDialog(
						this@WiFiBeerDroidSetupActivity,
						getString(R.string.error_register_beerdroid_title),
						getString(R.string.error_register_beerdroid_msg),
						DialogInterface.OnClickListener { dialog, which -> finish() })
			}
		}
	}

	/**
	 * Passed to Html.fromHtml in getStateBody to handle tags the framework parser leaves to a
	 * TagHandler.
	 */
	private val listTagHandler: ListTagHandler = ListTagHandler()

	/**
	 * The when has no else, so every State subtype needs a branch here and in getStateBody. Paired
	 * states share one title, and only Idle's title is uppercased.
	 */
	private fun getStateTitle(state: BeerDroidWifiSetupInterface.State): String {
		return when (state) {
			is BeerDroidWifiSetupInterface.State.Idle -> getString(R.string.wifi_setup_state_idle_title).toUpperCase()
			is BeerDroidWifiSetupInterface.State.ScanningForBeerDroids, is BeerDroidWifiSetupInterface.State.WaitingForBeerDroidSelection -> getString(R.string.wifi_setup_state_searching_for_beerdroid_title)
			is BeerDroidWifiSetupInterface.State.ConnectingToBeerDroid -> getString(R.string.wifi_setup_state_connecting_title)
			is BeerDroidWifiSetupInterface.State.ScanningBeerDroidWifiNetworks, is BeerDroidWifiSetupInterface.State.WaitingForBeerDroidWifiSelection -> getString(R.string.wifi_setup_state_searching_for_network_title)
			is BeerDroidWifiSetupInterface.State.SendingSelectedWifiToBeerDroid, is BeerDroidWifiSetupInterface.State.DisconnectingFromBeerDroid -> getString(R.string.wifi_setup_state_configuring_title)
			is BeerDroidWifiSetupInterface.State.ConfiguredBeerDroid -> getString(R.string.wifi_setup_state_configured_title)
		}
	}

	private fun updateViewFor(state: BeerDroidWifiSetupInterface.State) {
		updateView(state,
				textView,
				headerTextView,
				progressView,
				button)
	}

	/**
	 * Idle shows the Go button and hides progress, and every other state does the reverse.
	 */
	private fun updateView(state: BeerDroidWifiSetupInterface.State, bodyView: TextView, titleView: TextView, progressView: ProgressBar, buttonView: Button) {
		bodyView.text = getStateBody(state)
		titleView.text = getStateTitle(state)
		progressView.visibility = progressVisibility(state)
		buttonView.visibility = buttonVisibility(state)
	}


	/**
	 * On a restore with a saved serial, the controller's state stream is not subscribed, so the
	 * Connecting state is drawn once by hand before naming and registration resume. Otherwise only
	 * the state subscription starts here, and setup waits for Go.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_wifi_setup)
		setSupportActionBar(toolbar)
		reconfigure = intent.getBooleanExtra("RECONFIGURE_MODEL", false)
		val savedSerial = savedInstanceState?.getString(SAVED_SERIAL_KEY)
		if (savedSerial != null) {
			updateViewFor(BeerDroidWifiSetupInterface.State.ConnectingToBeerDroid())
			serial = savedSerial
			registerBeerDroid(askBeerDroidName(savedSerial))
		} else {
			wifiController.stateObservable.observeOn(AndroidSchedulers.mainThread())
				.subscribe { state ->
					updateViewFor(state)
				}.also { addSubscription(it) }
		}
	}

	/**
	 * On API 28 and above, a missing location permission stops here after showing either the
	 * settings dialog (permanently denied) or the request dialog. A later grant re-enters through
	 * onRequestPermissionsResult. Nothing proceeds unless location settings report enabled.
	 */
	fun startBeerDroidSetup() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (!locationPermission.isGranted()) {
				if (locationPermission.isPermanentlyDenied()) {
					showSettingsDialog()
				} else {
					showLocationPermissionDialog()
				}
				return
			}
		}

		LocationSettingsChecker(this).checkLocationSettings(object : LocationSettingsChecker.LocationSettingsCallback {
			override fun onResult(enabled: Boolean) {
				if (enabled) {
					val buildNumber = viewModel.buildNumber
					// Only build numbers 1 and 2 start a flow; any other value shows the no-device
					// dialog.
					when (buildNumber) {
						1 -> ensureLocationAndSetup()
						2 -> launchSetupGuide()
						else -> errorHandler(NoBeerDroidException())
					}
				}
			}
		})

	}

	fun onGoPressed(@Suppress("UNUSED_PARAMETER") view: View) {
		startBeerDroidSetup()
	}

	private fun buttonVisibility(state: BeerDroidWifiSetupInterface.State): Int = if (state is BeerDroidWifiSetupInterface.State.Idle) {
		View.VISIBLE
	} else {
		View.GONE
	}

	private fun launchSerialSetup() {
		startActivity(SerialBeerDroidSetupActivity.createIntent(this, true))
	}

	/**
	 * After setupWifi succeeds on the main thread, the serial is stored. If the result needs
	 * internet, the flow waits and then checks for a user session before handing the serial on;
	 * otherwise it passes the serial on at once.
	 */
	private fun startSetupFlow() {
		val baseSetupObservable = wifiController.setupWifi()
			.observeOn(AndroidSchedulers.mainThread())
			.then { result ->
				serial = result.serial
				val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
				if (result.needsInternet) {
					// Example: a result at t=0 triggers the first getUserSession at t=60 s.
					// Retries below do not repeat this delay, because retry() sits inside the then
					// block.
					val timeoutSingle = Single.just(result)
						.delay(60, TimeUnit.SECONDS, AndroidSchedulers.mainThread())

					val connectivitySingle = timeoutSingle
						.then { api.getUserSession()
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.doOnSuccess { it ->
								Log.i(WiFiBeerDroidSetupActivity::class.java.simpleName, "Got internet connectivity" + it)
							}
							.onErrorResumeNext{ throwable -> Single.create<RestAPI.Response<UserSession>> { emit ->
								WifiController.unbindProcessFromWifiNetwork(cm)

								BrewUtils.showMessageDialog(
									this,
									getString(R.string.register_ensure_internet_title),
									getString(R.string.register_ensure_internet),
									DialogInterface.OnClickListener { _, _ ->
										emit.onError(throwable)
									})
							}}
							.map{ result.serial }
							.retry() }

					connectivitySingle
				} else {
					Single.just(result.serial)
				}
			}

		// Reconfigure mode finishes on success with no naming; otherwise the serial feeds
		// askBeerDroidName, whose Single goes to registerBeerDroid.
		if (reconfigure) {
			val reconfigureSubscription = baseSetupObservable
				.subscribe({ finish() }, errorHandler)
			addSubscription(reconfigureSubscription)
		} else {
			val registrationSingle = baseSetupObservable
				.then { serial ->
					askBeerDroidName(serial)
				}
			registerBeerDroid(registrationSingle)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The web guide's request code switches to serial setup whatever result code comes back.
		// The settings-resolution code re-runs setup only on RESULT_OK.
		if (requestCode == RESULT_NO_INTERNET) {
			launchSerialSetup()
			finish()
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CHECK_SETTINGS) {
			startBeerDroidSetup()
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		// The results arrays can be empty when the request is interrupted, hence the size check
		// before indexing.
		if (requestCode == LOCATION_REQUEST_CODE && grantResults.isNotEmpty() && permissions[0] == ACCESS_COARSE_LOCATION) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startBeerDroidSetup()
			} else {
				locationPermission.recordDenial()
			}
		}
	}

	/**
	 * Repeats the API 28+ permission gate from startBeerDroidSetup right before the Wi-Fi flow
	 * starts.
	 */
	private fun ensureLocationAndSetup() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (!locationPermission.isGranted()) {
				if (locationPermission.isPermanentlyDenied()) {
					showSettingsDialog()
				} else {
					showLocationPermissionDialog()
				}
				return
			}
		}

		startSetupFlow()
	}

	/**
	 * Opens the web guide; its return is handled in onActivityResult under RESULT_NO_INTERNET.
	 */
	private fun launchSetupGuide() {
			startActivityForResult(WebActivity.Companion.createIntent(this, getString(R.string.title_wifi_beerdroid_setup), getString(R.string.wifi_setup_url), true), RESULT_NO_INTERNET)
	}

	private fun progressVisibility(state: BeerDroidWifiSetupInterface.State): Int = if (state is BeerDroidWifiSetupInterface.State.Idle) {
		View.GONE
	} else {
		View.VISIBLE
	}

	/**
	 * The name dialog is re-subscribed if it errors. The entered name and the serial go to
	 * registerBrewer on the io scheduler, with failed calls re-run through retryWithDelay.
	 */
	private fun askBeerDroidName(serial: String): Single<RestAPI.Response<Boolean>> {
		Log.d("Display Edit Dialog",Thread.currentThread().name)
		return BrewUtils.showEditTextDialog(this, getString(R.string.wifi_setup_beerdroid_name_dialog_title), null, InputType.TYPE_CLASS_TEXT).retry()
				.then({
					api.registerBrewer(RegisterBrewerRequestBody(it, serial))
						.subscribeOn(Schedulers.io())
						.retryWithDelay(10, 30L, TimeUnit.SECONDS)
				})
	}

	/**
	 * Shown when the permission is permanently denied, since a new request would not prompt. The
	 * negative button only dismisses.
	 */
	private fun showSettingsDialog() {
		AlertDialog.Builder(this@WiFiBeerDroidSetupActivity)
				.setMessage(getString(R.string.navigate_to_settings))
				.setPositiveButton(getString(R.string.dialog_settings_button),
						DialogInterface.OnClickListener { dialog, which -> locationPermission.openAppSettings() })
				.setNegativeButton(getString(R.string.dialog_negative_button), null)
				.create()
				.show()
	}

	/**
	 * The positive button requests the permission with LOCATION_REQUEST_CODE, and
	 * onRequestPermissionsResult receives the answer.
	 */
	private fun showLocationPermissionDialog() {
		AlertDialog.Builder(this)
				.setMessage(getString(R.string.location_permission_request_message))
				.setPositiveButton(getString(R.string.dialog_positive_button),
						DialogInterface.OnClickListener { dialog, which -> locationPermission.requestPermission(LOCATION_REQUEST_CODE) })
				.setNegativeButton(getString(R.string.dialog_negative_button), null)
				.create()
				.show()
	}

	/**
	 * checkError turns the response into an APIResult. On a Value, the success dialog dispatches
	 * RefreshBrewers before finishing. An Error result and any stream error both reach
	 * errorHandler. The subscription is registered with addSubscription.
	 */
	private fun registerBeerDroid(registrationSingle: Single<RestAPI.Response<Boolean>>) {
		val subscribe = registrationSingle
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose { it.checkError() }
				.subscribe({
					when (it) {
						is APIResult.Value -> {
							Log.d("Confirmation dialog", Thread.currentThread().name)
							BrewUtils.showMessageDialog(
								this@WiFiBeerDroidSetupActivity,
								getString(R.string.wifi_setup_register_success_dialog_title),
								getString(R.string.wifi_setup_register_success_dialog_msg),
								DialogInterface.OnClickListener { dialog, which ->
									dispatcher.dispatch(Action.RefreshBrewers())
									finish()
								})
						}
						is APIResult.Error -> {
							Log.d(WiFiBeerDroidSetupActivity::class.java.simpleName, "Error registering beerdroid", it.error)
							errorHandler(it.error)
						}
					}
				}, errorHandler)
		addSubscription(subscribe)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Nothing is stored before a serial exists, so early recreations restart the whole flow.
		serial?.let {
			outState.putString(SAVED_SERIAL_KEY, it)
		}
		super.onSaveInstanceState(outState)
	}

	/**
	 * Runs on every destroy, rotation included, so the Wi-Fi binding is released even when the
	 * activity is about to be recreated.
	 */
	override fun onDestroy() {
		super.onDestroy()
		val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		WifiController.unbindProcessFromWifiNetwork(cm)
	}

	@Suppress("DEPRECATION")
	private fun getStateBody(it: BeerDroidWifiSetupInterface.State): Spanned {
		val message = when (it) {
			is BeerDroidWifiSetupInterface.State.Idle -> getString(R.string.wifi_setup_state_idle_body)
			is BeerDroidWifiSetupInterface.State.ScanningForBeerDroids, is BeerDroidWifiSetupInterface.State.WaitingForBeerDroidSelection -> getString(R.string.wifi_setup_state_searching_for_beerdroid_body)
			is BeerDroidWifiSetupInterface.State.ConnectingToBeerDroid -> getString(R.string.wifi_setup_state_connecting_body)
			is BeerDroidWifiSetupInterface.State.ScanningBeerDroidWifiNetworks, is BeerDroidWifiSetupInterface.State.WaitingForBeerDroidWifiSelection -> getString(R.string.wifi_setup_state_searching_for_network_body)
			is BeerDroidWifiSetupInterface.State.SendingSelectedWifiToBeerDroid, is BeerDroidWifiSetupInterface.State.DisconnectingFromBeerDroid -> getString(R.string.wifi_setup_state_configuring_body)
			is BeerDroidWifiSetupInterface.State.ConfiguredBeerDroid -> getString(R.string.wifi_setup_state_configured_body)
		}
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT, null, listTagHandler)
		} else {
			Html.fromHtml(message, null, listTagHandler)
		}

	}
	/**
	 * Finishes this instance and starts a fresh one; setting intent also updates this activity's
	 * own intent.
	 */
	fun restartActivity() {
		finish()
		// The new intent carries RECONFIGURE_MODEL on, so the restarted activity keeps the mode.
		intent = Intent(this, WiFiBeerDroidSetupActivity::class.java).putExtra("RECONFIGURE_MODEL", reconfigure)
		startActivity(intent)
	}

	companion object {
		// Request code of the web setup guide; its result leads on to the serial setup
		private const val RESULT_NO_INTERNET = 40
		/**
		 * Used both for the permission request and to match its result in
		 * onRequestPermissionsResult.
		 */
		private const val LOCATION_REQUEST_CODE = 200
		// Request code of the location settings resolution
		private const val REQUEST_CHECK_SETTINGS = 999
	}

}
