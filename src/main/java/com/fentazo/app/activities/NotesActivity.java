/*
 * Screen for viewing and editing the note of one brew, chosen by the ARG_BREW_ID intent extra.
 * onCreate loads the brew through the REST API and puts its note into the text field while a
 * loading dialog shows. Pressing back saves the field's text through updateBrewNote instead of
 * leaving at once. The screen finishes after a successful save, or when the user closes the error
 * dialog after a failed save.
 */
package com.fentazo.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.UpdateBrewNoteRequestBody;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.util.BrewUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import rx.Subscription;

public final class NotesActivity extends BaseNetworkActivity {
    /**
     * Metadata for the single delegate; getRestAPI reads the entry at index 0.
     */
    static final KProperty[] delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(NotesActivity.class, "restAPI",
                    "getRestAPI()Lcom/fentazo/app/network/RestAPI;", 0))};
    public static final Companion Companion = new Companion();
    private HashMap<Integer, View> viewCache;
    private final Injected restApiDelegate;

    /**
     * -1 marks no brew id; it stays -1 until onCreate reads the intent extra, which also defaults
     * to -1.
     */
    private int brewId;

    public NotesActivity() {
        // Lazy injection delegate for the REST API
        KodeinInjector injector = getInjector();
        // Same type-key check as in LoginActivity: wrap a parameterized type when the library
        // needs it, accept a plain Class, otherwise throw.
        Type restApiType = new RestApiTypeToken().getType();
        boolean parameterized = restApiType instanceof ParameterizedType;
        if (parameterized && TypeTokenKt.needPTWrapper()) {
            restApiType = new KodeinParameterizedType((ParameterizedType) restApiType);
        } else if (!parameterized && !(restApiType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        Kodein.Bind restApiToken = new Kodein.Bind(restApiType, null);
        restApiDelegate = injector.register(new InjectedInstance<>(restApiToken));
        brewId = -1;
    }

    public final void setNoteText(String note) {
        // A null note leaves whatever text the field already holds.
        if (note != null) {
            ((EditText) findCachedViewById(R.id.notesActivityNoteView)).setText(note);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the screen closes only through finish in the save
        // callbacks.
        saveNote();
    }

    public final void saveNote() {
        // A new dialog is made on each call, and both callbacks capture it so either can dismiss
        // it.
        final ProgressDialog dialog = BrewUtils.createProgressDialog(this, getString(R.string.dialog_notes_saving));
        dialog.show();
        RestAPI api = getRestAPI();
        int id = brewId;
        EditText noteView = (EditText) findCachedViewById(R.id.notesActivityNoteView);
        String note = noteView.getText().toString();
        // The response becomes an APIResult and is then unwrapped to a Boolean, so an API error
        // reaches the error callback. The request runs on io and results arrive on the main
        // thread.
        Subscription updateNote = api.updateBrewNote(id, new UpdateBrewNoteRequestBody(note))
                .compose(NoteErrorTransformer.INSTANCE)
                .map(BooleanResultMapper.INSTANCE)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public final void call(Boolean saved) {
                        // The Boolean itself is not inspected; any value counts as saved.
                        dialog.dismiss();
                        finish();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public final void call(Throwable error) {
                        // Show Error
                        dialog.dismiss();
                        Log.e(NotesActivity.class.getName(), "Error Saving Note", error);
                        Activity activity = NotesActivity.this;
                        // Closing the error dialog finishes the screen, so the unsaved edit is
                        // dropped rather than retried.
                        BrewUtils.showMessageDialog(activity, activity.getString(R.string.dialog_notes_error_title),
                                NotesActivity.this.getString(R.string.dialog_notes_error_body),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int which) {
                                        finish();
                                    }
                                });
                    }
                });
        // Registered with the base class, like the load request in onCreate.
        addSubscription(updateNote);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // A missing extra gives -1, the same no-brew value the constructor set.
        brewId = getIntent().getIntExtra("ARG_BREW_ID", -1);

        final ProgressDialog dialog = BrewUtils.createProgressDialog(this, getString(R.string.dialog_notes_loading));

        // Without a brew id, nothing is loaded into the note field and no loading dialog shows.
        if (brewId != -1) {
            dialog.show();
            // Loads the brew by id. The raw response becomes an APIResult and is unwrapped to a
            // Brew, then the note is shown on the main thread before the dialog closes.
            Subscription loadNote = getRestAPI().getBrew(brewId)
                    .compose(BrewErrorTransformer.INSTANCE)
                    .map(BrewResultMapper.INSTANCE)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<Brew>() {
                        @Override
                        public final void call(Brew brew) {
                            setNoteText(brew.getNote());
                            dialog.dismiss();
                        }
                    }, new DismissOnErrorListener(dialog));
            addSubscription(loadNote);
        }
    }

    // Looks up views by id once and caches them
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A view that is not found is stored as null but looked up again next time, since a null
        // entry fails this check.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final RestAPI getRestAPI() {
        // Reads the injected RestAPI through its delegate on every call.
        return (RestAPI) restApiDelegate.getValue(this, delegatedProperties[0]);
    }

    public static final class Companion {
        private Companion() {}
    }
}
