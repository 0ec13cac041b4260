/*
 * Login screen that enables the login button only while both the email and password fields hold
 * non-blank text. Text watchers set up in onCreate feed two BehaviorSubjects, and onStart combines
 * them into the button state. On submit it logs in through the session store, then fetches the
 * user session from the REST API with retries. Success registers push under the session's auth id
 * and opens MainActivity; failure clears the loading state and shows a credentials or generic
 * error dialog. The session store and REST API are read through Kodein delegates.
 */
package com.fentazo.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.github.salomonbrys.kodein.InjectedInstance;
import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinParameterizedType;
import com.github.salomonbrys.kodein.TypeTokenKt;
import com.github.salomonbrys.kodein.Injected;
import com.github.salomonbrys.kodein.KodeinInjector;

import com.fentazo.app.R;
import com.fentazo.app.base.BaseNetworkActivity;
import com.fentazo.app.config.ConfigHelper;
import com.fentazo.app.data.SessionStore;
import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.auth.SAMLInvalidDetailsException;
import com.fentazo.app.network.model.UserSession;
import com.fentazo.app.push.ESPushManager;
import com.fentazo.app.rx.RetryWithDelayKt;
import com.fentazo.app.rx.SingleChainKt;
import com.fentazo.app.util.BrewUtils;
import com.fentazo.app.util.LocaleSettings;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import rx.Single;
import rx.Subscription;

public final class LoginActivity extends BaseNetworkActivity {
    /**
     * Property metadata handed to the injection delegates. Index 0 pairs with sessionStoreDelegate
     * and index 1 with restApiDelegate, so the order must match the getters below.
     */
    static final KProperty[] delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(LoginActivity.class, "sessionStore",
                    "getSessionStore()Lcom/fentazo/app/data/SessionStore;", 0)),
            Reflection.property1(new PropertyReference1Impl(LoginActivity.class, "restAPI",
                    "getRestAPI()Lcom/fentazo/app/network/RestAPI;", 0))};
    /**
     * Created in onCreate; this class shows and dismisses it only through setLoadingState.
     */
    public ProgressDialog progressDialog;
    private HashMap<Integer, View> viewCache;
    private final Injected sessionStoreDelegate;
    private final Injected restApiDelegate;
    /**
     * Each subject holds whether its field currently has non-blank text.
     */
    private final rx.subjects.BehaviorSubject<Boolean> emailFilled;
    private final rx.subjects.BehaviorSubject<Boolean> passwordFilled;
    private final rx.Observable<Boolean> enableLoginButtonObservable;

    public LoginActivity() {
        // Lazy injection delegates for the session store and the REST API
        KodeinInjector injector = getInjector();
        // Kodein needs a concrete type key. A parameterized type is wrapped when the library asks
        // for it and a plain Class is used as is; anything else, such as an unresolved type
        // variable, throws.
        Type sessionStoreType = new SessionStoreTypeToken().getType();
        boolean sessionStoreParameterized = sessionStoreType instanceof ParameterizedType;
        if (sessionStoreParameterized && TypeTokenKt.needPTWrapper()) {
            sessionStoreType = new KodeinParameterizedType((ParameterizedType) sessionStoreType);
        } else if (!sessionStoreParameterized && !(sessionStoreType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        Kodein.Bind sessionStoreToken = new Kodein.Bind(sessionStoreType, null);
        // The constructor only registers the delegate; the value is read later through
        // getSessionStore.
        sessionStoreDelegate = injector.register(new InjectedInstance<>(sessionStoreToken));
        Type restApiType = new RestApiTypeToken().getType();
        boolean restApiParameterized = restApiType instanceof ParameterizedType;
        if (restApiParameterized && TypeTokenKt.needPTWrapper()) {
            restApiType = new KodeinParameterizedType((ParameterizedType) restApiType);
        } else if (!restApiParameterized && !(restApiType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        Kodein.Bind restApiToken = new Kodein.Bind(restApiType, null);
        restApiDelegate = injector.register(new InjectedInstance<>(restApiToken));
        // Both subjects start at false and replay their latest value to each new subscriber.
        Boolean initial = Boolean.FALSE;
        emailFilled = rx.lang.kotlin.SubjectsKt.BehaviorSubject(initial);
        passwordFilled = rx.lang.kotlin.SubjectsKt.BehaviorSubject(initial);
        // combineLatest waits until both subjects have a value, and the initial false values meet
        // that, so a subscriber gets false at once. Afterwards, clearing the email while the
        // password is filled emits false.
        enableLoginButtonObservable = rx.Observable.combineLatest(emailFilled, passwordFilled, BothTrueCombiner.INSTANCE);
    }

    public final rx.subjects.BehaviorSubject<Boolean> getEmailFilled() {
        return emailFilled;
    }

    public final rx.subjects.BehaviorSubject<Boolean> getPasswordFilled() {
        return passwordFilled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        progressDialog = BrewUtils.createProgressDialog(this, "Please wait");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Don't allow login if there is already a session
        if (getSessionStore().getCredentials() != null) {
            startActivity(new Intent(this, MainActivity.class));
            // finish only schedules the close, so the rest of onCreate still runs and attaches the
            // watchers.
            finish();
        }

        ((EditText) findCachedViewById(R.id.emailField)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Blank means empty or whitespace only, so a field holding three spaces still
                // reports false.
                getEmailFilled().onNext(!(s == null || StringsKt.isBlank(s)));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        ((EditText) findCachedViewById(R.id.passwordField)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                getPasswordFilled().onNext(!(s == null || StringsKt.isBlank(s)));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    public final void onCreateAccountPressed(View view) {
        WebActivity.Companion companion = WebActivity.Companion;
        String title = getString(R.string.title_create_accout);
        Context applicationContext = getApplicationContext();
        // Opens the localized account creation page in WebActivity under this screen's title
        // string.
        startActivity(WebActivity.Companion.create$default(companion, this, title,
                LocaleSettings.getStoreUrl(R.id.url_create_account, applicationContext), false, 8, null));
    }

    public final void onForgotPasswordPressed(View view) {
        WebActivity.Companion companion = WebActivity.Companion;
        String title = getString(R.string.title_forgot_password);
        Context applicationContext = getApplicationContext();
        // Same flow as account creation, pointing at the localized forgot password page.
        startActivity(WebActivity.Companion.create$default(companion, this, title,
                LocaleSettings.getStoreUrl(R.id.url_forgot_password, applicationContext), false, 8, null));
    }

    public final void onLoginPressed(View view) {
        // Disables the button and shows the dialog; both callbacks below undo this before doing
        // anything else.
        setLoadingState(true);

        SessionStore store = getSessionStore();
        EditText emailField = (EditText) findCachedViewById(R.id.emailField);
        String email = emailField.getText().toString();
        EditText passwordField = (EditText) findCachedViewById(R.id.passwordField);
        // The session fetch starts only after store.login succeeds; a login error skips it and
        // goes straight to the error callback. The subscription ends with the screen.
        addSubscription(SingleChainKt.then(store.login(email, passwordField.getText().toString()), ignored -> {
            // The session fetch runs on the io scheduler, and UserSessionExtractor unwraps the
            // response, so anything it throws becomes an error that retryWithDelay receives.
            Single<UserSession> userSession = getRestAPI().getUserSession().subscribeOn(rx.schedulers.Schedulers.io())
                    .map(UserSessionExtractor.INSTANCE);
            return RetryWithDelayKt.retryWithDelay(userSession, 20, 1L, TimeUnit.SECONDS);
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<UserSession>() {
            @Override
            public final void call(UserSession session) {
                // The loading state is cleared first, so the button and dialog are reset before
                // push setup runs.
                setLoadingState(false);
                // Set the PUSH Id here as the user has been logged in
                Log.i(LoginActivity.class.getSimpleName(), "Registering push with user id " + session.getAuthId());

                // Push is initialised with the configured server file and aliased to the session's
                // auth id before MainActivity opens.
                ESPushManager push = ESPushManager.init(LoginActivity.this, ConfigHelper.INSTANCE.getPushServerFile());
                push.setAlias(session.getAuthId());
                Intent main = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(main);
                // finish removes the login screen, so pressing back from MainActivity does not
                // return here.
                finish();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public final void call(Throwable error) {
                setLoadingState(false);
                Log.e(LoginActivity.class.getName(), "Error logging in", error);
                // Only SAMLInvalidDetailsException gets the credentials message. Every other
                // throwable, including one from the session fetch, gets the default message.
                if (error instanceof SAMLInvalidDetailsException) {
                    Activity activity = LoginActivity.this;
                    BrewUtils.showMessageDialog$default(activity,
                            activity.getString(R.string.login_error_title),
                            LoginActivity.this.getString(R.string.login_error_message_credentials),
                            null, 8, null);
                } else {
                    Activity activity = LoginActivity.this;
                    BrewUtils.showMessageDialog$default(activity,
                            activity.getString(R.string.login_error_title),
                            LoginActivity.this.getString(R.string.login_error_message_default),
                            null, 8, null);
                }
            }
        }));
    }

    private void setLoadingState(boolean inProgress) {
        // Failures here, such as dismissing a dialog whose window is gone, are logged instead of
        // escaping into the Rx callbacks.
        try {
            if (inProgress) {
                Button loginButton = (Button) findCachedViewById(R.id.loginButton);
                loginButton.setEnabled(false);
                if (!progressDialog.isShowing())
                    progressDialog.show();
            } else {
                Button loginButton = (Button) findCachedViewById(R.id.loginButton);
                loginButton.setEnabled(true);
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.w(LoginActivity.class.getSimpleName(), "Error closing login loading dialog", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new subscription is made on every start. Because both subjects replay their latest
        // value, the first emission reflects the current field contents, for example false when
        // either field is blank.
        Subscription enableLoginButtonObservableSubscription = enableLoginButtonObservable.subscribe(new rx.Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean enabled) {
                Button loginButton = (Button) findCachedViewById(R.id.loginButton);
                loginButton.setEnabled(Boolean.TRUE.equals(enabled));
            }

            @Override
            public void onError(Throwable e) {
                Log.e(LoginActivity.class.getName(), "login button observable error", e);
            }

            @Override
            public void onCompleted() {}
        });
        // Handed to addSubscription, like the login request, rather than kept in a field.
        addSubscription(enableLoginButtonObservableSubscription);
    }

    private RestAPI getRestAPI() {
        // Read through the delegate on each call, using the metadata entry at index 1.
        return (RestAPI) restApiDelegate.getValue(this, delegatedProperties[1]);
    }

    private SessionStore getSessionStore() {
        return (SessionStore) sessionStoreDelegate.getValue(this, delegatedProperties[0]);
    }

    @Override
    protected void finishActivity() {}

    // Looks up views by id once and caches them
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A view that is not found is stored as null and looked up again on the next call, since a
        // null entry fails this check.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
