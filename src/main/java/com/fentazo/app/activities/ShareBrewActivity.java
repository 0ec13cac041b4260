/*
 * Shows a share screen for one brew. onCreate reads the brew id and share mode from the intent,
 * sets the id on the injected SingleBrewDataStore, and subscribes to a page observable built from
 * the mode and the store. It then dispatches SetBrew and RefreshBrew to the store. Each page the
 * observable emits goes through renderPage to bindPage, which fills the heading, message, brew
 * name and image and keeps the share text. The store is reached lazily through an injector
 * delegate registered in the constructor, and views are found through a per-activity cache.
 */
package com.fentazo.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.salomonbrys.kodein.InjectedInstance;
import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinParameterizedType;
import com.github.salomonbrys.kodein.TypeTokenKt;
import com.github.salomonbrys.kodein.Injected;
import com.github.salomonbrys.kodein.KodeinInjector;

import com.fentazo.app.R;
import com.fentazo.app.base.BaseNetworkActivity;
import com.fentazo.app.data.Action;
import com.fentazo.app.data.ShareBrewPage;
import com.fentazo.app.data.SingleBrewDataStore;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.util.BrewUtils;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

public final class ShareBrewActivity extends BaseNetworkActivity {

    /**
     * Property descriptor passed to dataStoreDelegate.getValue in getDataStore; index 0 is its
     * only entry.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(ShareBrewActivity.class, "dataStore", "getDataStore()Lcom/fentazo/app/data/SingleBrewDataStore;", 0))};
    /**
     * Gives callers the extra names and mode values through getters that read the static fields
     * below.
     */
    public static final ShareBrewActivity.Companion Companion = new ShareBrewActivity.Companion(null);
    public static final String brewIdArgName;
    public static final String shareModeArgName;
    /**
     * Share-mode values: onCreate picks the started title only for 1, so mode 2, or any other
     * value except -1, gets the complete title.
     */
    private static final int modeBrewStarted;
    public static final int modeBrewComplete;
    /**
     * Built in onCreate from the share mode and the store, and subscribed there before any action
     * is dispatched.
     */
    private rx.Observable<ShareBrewPage> pageObservable;
    /**
     * Stays null until the first page is bound, and is replaced by each later page.
     */
    private String shareText;
    /**
     * Created on first lookup; maps a view id to the view found for it.
     */
    private HashMap _$_findViewCache;
    /**
     * Registered with the injector in the constructor and read only through getDataStore.
     */
    private final Injected dataStoreDelegate;

    static {
        brewIdArgName = "ARG_BREW_ID";
        shareModeArgName = "ARG_SHARE_MODE";
        modeBrewStarted = 1;
        modeBrewComplete = 2;
    }

    public ShareBrewActivity() {
        // Looks up the SingleBrewDataStore binding in the dependency container.
        KodeinInjector injector = getInjector();
        // The type comes from the TypeToken subclass that captures SingleBrewDataStore.
        Type type = new ShareBrewDataStoreToken().getType();
        boolean isParameterized = type instanceof ParameterizedType;
        // A parameterized type is wrapped only when TypeTokenKt.needPTWrapper() holds. Anything that is neither a
        // ParameterizedType nor a Class is rejected.
        if (isParameterized && TypeTokenKt.needPTWrapper()) {
            type = new KodeinParameterizedType((ParameterizedType) type);
        } else if (!isParameterized && !(type instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        // The tag is null, so the lookup targets the untagged binding for that type.
        Kodein.Bind typeToken = new Kodein.Bind(type, null);
        // The delegate returned by register is what getDataStore later reads.
        this.dataStoreDelegate = injector.register(new InjectedInstance<>(typeToken));
    }

    /**
     * Lets the subscriber reach the private bindPage; a null page passes through and is ignored
     * there.
     */
    public static final void renderPage(ShareBrewActivity activity, ShareBrewPage shareBrewPage) {
        activity.bindPage(shareBrewPage);
    }

    /**
     * These static readers back the Companion getters.
     */
    public static final String access$getBrewIdArgName$cp() {
        return brewIdArgName;
    }

    public static final String access$getShareModeArgName$cp() {
        return shareModeArgName;
    }

    public static final int access$getModeBrewComplete$cp() {
        return modeBrewComplete;
    }

    public static final int access$getModeBrewStarted$cp() {
        return modeBrewStarted;
    }

    /**
     * A null page, which onError sends, returns at once, so the views keep whatever the last page
     * put there.
     */
    private final void bindPage(ShareBrewPage shareBrewPage) {
        if (shareBrewPage == null) {
            return;
        } else {
            // Each lookup goes through the cache, so later pages reuse the views found for the
            // first one.
            TextView headingView = (TextView) this._$_findCachedViewById(R.id.headingView);
            headingView.setText(shareBrewPage.heading(this));
            TextView messageView = (TextView) this._$_findCachedViewById(R.id.messageView);
            messageView.setText(shareBrewPage.message(this));
            TextView brewNameView = (TextView) this._$_findCachedViewById(R.id.brewNameView);
            brewNameView.setText(shareBrewPage.brewName(this));
            // onSharePressed shares the message of the page shown last.
            this.shareText = shareBrewPage.shareMessage(this);
            ImageView imageView = (ImageView) this._$_findCachedViewById(R.id.imageView);
            Brew brew = shareBrewPage.getBrew();
            // When the page has no brew, a null type is passed along with the recipe and
            // img_brewing as the default image.
            BrewUtils.setBrewImage(imageView, brew != null ? brew.getType() : null, shareBrewPage.getRecipe(), R.drawable.img_brewing);
            ((Button) this._$_findCachedViewById(R.id.shareButton)).setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    Activity activity = ShareBrewActivity.this;
                    // Builds the message from the page this listener captured; each bind installs
                    // a new listener, so the most recent page is shared.
                    activity.startActivity(BrewUtils.createShareIntent(shareBrewPage.shareMessage(activity)));
                }
            });

            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_share_brew);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        // A missing extra reads as -1, which the check below treats as absent.
        int brewId = this.getIntent().getIntExtra(Companion.getBrewIdArgName(), -1);
        int shareMode = this.getIntent().getIntExtra(Companion.getShareModeArgName(), -1);
        // For example, id 7 with mode 1 gets the started title, while id 7 with no mode extra
        // throws below.
        if (brewId != -1 && shareMode != -1) {
            this.setTitle(shareMode == Companion.getModeBrewStarted() ? R.string.share_brew_title_brew_started : R.string.share_brew_title_brew_complete);
            // The id is set before the page observable is built from the store.
            this.getDataStore().setBrewId(brewId);
            this.pageObservable = ShareBrewPage.Companion.getBrewCompletePageObservable(shareMode, this.getDataStore());
            ((Button) this._$_findCachedViewById(R.id.doneButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and closes the
                    // activities above it, this one included; the extra passes the brew-status
                    // menu item id.
                    ShareBrewActivity.this.startActivity(new Intent(ShareBrewActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(MainActivity.ARG_MENU_ITEM_ID, R.id.nav_brewstatus));
                }
            });
            // The subscription is handed to the base activity through addSubscription.
            addSubscription(this.pageObservable.subscribe(new rx.Subscriber<ShareBrewPage>() {
                @Override
                public void onNext(ShareBrewPage shareBrewPage) {
                    ShareBrewActivity.renderPage(ShareBrewActivity.this, shareBrewPage);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(BrewPrintListActivity.class.getName(), "Error refreshing Brew complete Page", e);
                    // After logging, a null page is rendered; bindPage ignores it, so the screen
                    // is left as it was.
                    ShareBrewActivity.renderPage(ShareBrewActivity.this, null);
                }
            }));
            // Dispatched only after the subscriber is attached: first the brew is set, then a
            // refresh is requested.
            this.getDataStore().dispatch(new Action.SetBrew(brewId));
            this.getDataStore().dispatch(new Action.RefreshBrew());
        } else {
            throw new IllegalArgumentException("Must provide arguments ARG_BREW_ID and ARG_SHARE_MODE");
        }
    }

    /**
     * Does the same as the done button listener; it takes a View, the signature an XML onClick
     * handler needs.
     */
    public final void onDonePressed(View view) {
        this.startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(MainActivity.ARG_MENU_ITEM_ID, R.id.nav_brewstatus));
    }

    public final void onSharePressed(View view) {
        this.startActivity(BrewUtils.createShareIntent(this.shareText));
    }

    private final SingleBrewDataStore getDataStore() {
        return (SingleBrewDataStore) this.dataStoreDelegate.getValue(this, delegatedProperties[0]);
    }

    /**
     * Calls findViewById only when the cache holds nothing for the id; a null result is stored,
     * but it counts as a miss, so it is looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    public static final class Companion {
        public final String getBrewIdArgName() {
            return ShareBrewActivity.access$getBrewIdArgName$cp();
        }

        public final String getShareModeArgName() {
            return ShareBrewActivity.access$getShareModeArgName$cp();
        }

        public final int getModeBrewComplete() {
            return ShareBrewActivity.access$getModeBrewComplete$cp();
        }

        public final int getModeBrewStarted() {
            return ShareBrewActivity.access$getModeBrewStarted$cp();
        }

        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the Companion field is created through it
         * with null.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
