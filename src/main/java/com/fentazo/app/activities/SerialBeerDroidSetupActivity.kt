/*
 * Links a device to the account from a name and a serial that is either typed or auto-filled on
 * this screen. Each field's text watcher pushes a non-blank flag into its BehaviorSubject, and
 * combineLatest turns the pair into the link button's enabled state, while linkEnabled can hold
 * the button off regardless. When auto-fill is requested, the serial comes from the saved Wi-Fi
 * SSID, and registerSerial polls the device's connection status, re-enabling linking once the
 * status has no error or giving up after 30 seconds. Pressing the button sends the name and
 * normalized serial, and on success asks the dispatcher to refresh brewers and closes the screen.
 */
package com.fentazo.app.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.fentazo.app.R
import com.fentazo.app.base.BaseNetworkActivity
import com.fentazo.app.data.Action
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.network.RestAPI
import com.fentazo.app.network.model.RegisterBrewerRequestBody
import com.fentazo.app.util.BrewUtils
import com.fentazo.app.util.WifiNetworkHelper
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class SerialBeerDroidSetupActivity : BaseNetworkActivity() {

    val dispatcher: Dispatcher by inject()
    val api: RestAPI by inject()

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val linkButton by lazy { findViewById<Button>(R.id.linkButton) }
    private val nameField by lazy { findViewById<EditText>(R.id.nameField) }
    private val serialField by lazy { findViewById<EditText>(R.id.serialField) }

    /**
     * Start of the 30-second window inside which registerSerial keeps retrying; onCreate resets it
     * before any check can start.
     */
    var startTime = System.currentTimeMillis()

    /**
     * Both subjects start at false, so the button stays off until each field gets non-blank text,
     * and canLink can read value before any typing.
     */
    val nameValid: BehaviorSubject<Boolean> = BehaviorSubject.create(false)

    val serialValid: BehaviorSubject<Boolean> = BehaviorSubject.create(false)

    /**
     * When false, validity changes no longer enable the button; auto-fill sets it false while its
     * serial is checked, and a successful check sets it back to true.
     */
    var linkEnabled = true

    /**
     * Emits true only when both latest flags are true; combineLatest needs a first value from each
     * subject, which the initial false supplies at once.
     */
    private val canLinkObservable: Observable<Boolean> =
        Observable.combineLatest(nameValid, serialValid, { t1, t2 -> t1 && t2 })

    /**
     * The latest value of canLinkObservable's rule, for the network and status checks.
     */
    private val canLink: Boolean
        get() = nameValid.value && serialValid.value

    companion object {
        /**
         * Builds the launch intent; onCreate reads the auto_fill_serial extra to decide whether to
         * fill the serial from the saved Wi-Fi network and start checking it.
         */
        fun createIntent(context: Context, autoFill: Boolean): Intent {
            val intent = Intent(context, SerialBeerDroidSetupActivity::class.java)
            intent.putExtra("auto_fill_serial", autoFill)
            return intent
        }
    }

    // strips dashes and spaces from the entered serial
    private fun normalizeSerial(serial: String): String {
        // For example, "AB-12 34" becomes "AB1234"; only onLinkPressed applies this, and the
        // status check in registerSerial sends the text as typed.
        return serial.replace("-", "").replace(" ", "")
    }

    private fun updateLinkButton(isEnabled: Boolean) {
        if (isEnabled) {
            linkButton.isEnabled = true
        } else {
            linkButton.isEnabled = false
        }
    }

    /**
     * The dispatcher is told either way; the button follows the fields only while linkEnabled is
     * true, so a pending auto-fill check keeps it off.
     */
    override fun handleNetworkConnected() {
        if (!linkEnabled) {
            linkButton.isEnabled = false
            dispatcher.networkConnected()
        } else {
            linkButton.isEnabled = canLink
            dispatcher.networkConnected()
        }
    }

    override fun showNetworkError() {
        // Any loss of connection disables linking, whatever the fields hold.
        linkButton.isEnabled = false
        dispatcher.networkDisconnected()
    }

    override fun checkNetworkConnection() {
        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        // A null active network counts as no connection, while a network that is still connecting
        // counts as connected.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            handleNetworkConnected()
        } else {
            showNetworkError()
        }
    }

    /**
     * Checks the droid status for the serial as typed. On success, linking is re-enabled, and the
     * button follows the fields' validity. On error, this method calls itself again until 30
     * seconds have passed since startTime, then offers to go back to Wi-Fi setup.
     */
    fun registerSerial() {
        // Each check is added to the screen's subscriptions, so the checks end with the screen.
        addSubscription(api.getDroidConnectionStatus(serialField.text.toString())
            .doOnSuccess { if (it.errorCode != 0) throw RestAPI.RESTException(it.errorCode) } // not yet online
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .delay(2, TimeUnit.SECONDS)
            .subscribe(
                {res ->
                    Log.d("Resposne", res.response.toString())
                    // delay runs on RxJava's computation scheduler by default, so this callback is
                    // off the main thread and view changes go through runOnUiThread.
                    runOnUiThread {
                        updateLinkButton(canLink)
                        linkEnabled = true
                        linkButton.isEnabled = canLink
                    }
                },
                {e ->
                    runOnUiThread {
                        // Turning linking off here keeps the button disabled through all retries,
                        // even if the fields change meanwhile.
                        linkEnabled=false
                        linkButton.isEnabled = false
                    }
                    Log.e(SerialBeerDroidSetupActivity::class.java.name, "Error registering BeerDroid", e)
                    // Each retry starts a new check and adds another subscription; for example, a
                    // failure 31 seconds after onCreate goes to the dialog instead of retrying.
                    if (System.currentTimeMillis() - startTime < TimeUnit.SECONDS.toMillis(30)) {
                        registerSerial()
                    } else {
                        // add a error message and retry and back to wifisetup
                        try{
                            runOnUiThread {
                                // Skips the dialog when the screen is already finishing, for
                                // example after the user has left during polling.
                                if (!isFinishing) {
                                    BrewUtils.showMessageDialogWithButton(this,
                                        getString(R.string.error_register_beerdroid_title),
                                        getString(R.string.error_linking_by_serial),
                                        getString(R.string.str_retry),
                                        DialogInterface.OnClickListener { dialog, _ ->
                                            dialog.dismiss()
                                            // The dialog's only button opens Wi-Fi setup and
                                            // closes this screen, so the user starts again from
                                            // the network step.
                                            startActivity(Intent(this, WiFiBeerDroidSetupActivity::class.java))
                                            finish()
                                        }
                                    )
                                }
                            }

                        } catch (e: Exception) {
                            Log.d("Error", e.toString())
                        }
                    }
                }
            ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_serial)
        setSupportActionBar(toolbar)

        // Reset before the auto-fill branch below can call registerSerial, so the 30 seconds are
        // counted from here.
        startTime = System.currentTimeMillis()
        // Validity changes reach the button only while linkEnabled is true; comparing to true
        // treats a null value as false.
        addSubscription(canLinkObservable.subscribe(object : Subscriber<Boolean>() {
            override fun onNext(aBoolean: Boolean?) {
                if (linkEnabled) {
                    linkButton.isEnabled = aBoolean == true
                }

            }

            override fun onError(e: Throwable?) {
                Log.e(LoginActivity::class.java.name, "link button observable error", e)
            }

            override fun onCompleted() {

            }
        }))

        nameField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // isNotBlank rejects whitespace-only text, so "  " leaves the name invalid; a null
                // Editable also counts as invalid.
                nameValid.onNext(s?.isNotBlank() ?: false)
            }
        })

        serialField.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                serialValid.onNext(s?.isNotBlank() ?: false)
            }
        })
        // The watchers are attached above, so setText here also marks the serial valid; linking
        // stays off until registerSerial gets a status with no error code.
        if (intent.getBooleanExtra("auto_fill_serial", false)) {
            val wifiHelper = WifiNetworkHelper(this)
            val ssid = wifiHelper.getSavedSsid()
            if (ssid != null) {
                // If no SSID is saved or extractBrewCode returns null, nothing is filled and the
                // user types the serial.
                val serial = BrewUtils.extractBrewCode(ssid)
                if(serial != null) {
                    serialField.setText(serial)
                    linkEnabled = false
                    registerSerial()
                }
            }
        }
        // Runs last so the button's first state reflects both the network and linkEnabled,
        // including a value set by auto-fill.
        checkNetworkConnection()

    }

    @Suppress("UNUSED_PARAMETER")
    fun onLinkPressed(view: View) {
        // Sends the name as typed and the serial without dashes or spaces, and handles the result
        // on the main thread.
        api.registerBrewer(RegisterBrewerRequestBody(nameField.text.toString(), normalizeSerial(serialField.text.toString())))
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : rx.Observer<RestAPI.Response<Boolean>> {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    Log.e(SerialBeerDroidSetupActivity::class.java.name, "Error registering BeerDroid", e)
                    try {
                        runOnUiThread {
                            if (!isFinishing) {
                                // Unlike the dialog in registerSerial, this one only dismisses, so
                                // the user stays on this screen to try again.
                                BrewUtils.showMessageDialog(this@SerialBeerDroidSetupActivity, getString(R.string.error_register_beerdroid_title), getString(R.string.error_linking_by_serial), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("Error", e.toString())
                    }
                }

                override fun onNext(response: RestAPI.Response<Boolean>) {
                    // A non-zero errorCode or a false result is the server refusing the link, not
                    // a success.
                    if (response.errorCode != 0 || response.response == false) return onError(RestAPI.RESTException(response.errorCode))
                    // The dispatcher is asked to refresh brewers before the screen closes.
                    dispatcher.dispatch(Action.RefreshBrewers())
                    finish()
                }
            })
    }
}
