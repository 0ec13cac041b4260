/*
 * Shows one brewer's details and lets the user rename it, update its firmware, start
 * WiFiBeerDroidSetupActivity or remove it. The constructor registers an injected
 * SingleBrewerDataStore. onCreate then reads the BREWER_ID extra, points the store at that id,
 * subscribes to a BrewerPage observable built from the store and dispatches refresh actions. Each
 * emitted page goes to showBrewerPage, which fills the views or shows an error dialog and records
 * the page in currentPage and the error in lastError. The button handlers read that state or the
 * views and dispatch Action objects to the store, and getCachedView memoizes view lookups for all
 * of them.
 */
package com.fentazo.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.salomonbrys.kodein.Injected;
import com.github.salomonbrys.kodein.InjectedInstance;
import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinParameterizedType;
import com.github.salomonbrys.kodein.TypeTokenKt;
import com.github.salomonbrys.kodein.KodeinInjector;

import com.fentazo.app.R;
import com.fentazo.app.base.BaseNetworkActivity;
import com.fentazo.app.data.Action;
import com.fentazo.app.data.BrewerPage;
import com.fentazo.app.data.SingleBrewerDataStore;
import com.fentazo.app.network.model.Brewer;
import com.fentazo.app.network.model.BrewerStatus;
import com.fentazo.app.util.BrewUtils;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import rx.Subscription;

public final class ConfigureBeerDroidActivity extends BaseNetworkActivity {
  /**
   * One KProperty for the dataStore property; getDataStore passes element 0 to the injected
   * delegate's getValue.
   */
  static final KProperty[] propertyDelegates = new KProperty[] { Reflection.property1(new PropertyReference1Impl(ConfigureBeerDroidActivity.class, "dataStore", "getDataStore()Lcom/fentazo/app/data/SingleBrewerDataStore;", 0)) };

  /**
   * Holds no members; its marker-taking constructor only delegates to the private one.
   */
  public static final ConfigureBeerDroidActivity.Companion companion = new ConfigureBeerDroidActivity.Companion(null);

  /**
   * Assigned once in onCreate from the data store and subscribed to right away.
   */
  private rx.Observable<BrewerPage> brewerPageObservable;
  /**
   * The page most recently handed to showBrewerPage, including error pages and null;
   * onRemoveBeerDroidPressed reads it for the brewer's status.
   */
  private BrewerPage currentPage;
  private final Injected dataStoreDelegate;
  private int brewerId;
  /**
   * Error text of the last dialog shown; it is cleared on every good page, so if error X shows,
   * repeats of X stay silent, a good page then clears it, and a later X shows a dialog again.
   */
  private String lastError;
  /**
   * Created on the first getCachedView call and keyed by view id.
   */
  private HashMap viewCache;

  /**
   * Builds the injection key for SingleBrewerDataStore from its type token and registers it with
   * the activity's injector, so the field is final before any lifecycle method runs.
   */
  public ConfigureBeerDroidActivity() {
    KodeinInjector injector = this.getInjector();
    // resolve the generic type of the SingleBrewerDataStore binding
    Type type = new SingleBrewerDataStoreToken().getType();
    // A parameterized type is wrapped only when TypeTokenKt.needPTWrapper() is true. A plain Class passes unchanged, and
    // any other type aborts construction with a RuntimeException.
    boolean isParameterized = type instanceof ParameterizedType;
    if (isParameterized && TypeTokenKt.needPTWrapper()) {
      type = new KodeinParameterizedType((ParameterizedType) type);
    } else if (!isParameterized && !(type instanceof Class)) {
      throw new RuntimeException("Invalid TypeToken; must specify type parameters");
    }
    // A null tag makes the key match the untagged binding for this type.
    Kodein.Bind typeToken = new Kodein.Bind(type, null);
    this.dataStoreDelegate = injector.register(new InjectedInstance<>(typeToken));
    // -1 means no brewer chosen yet; onCreate replaces it with the intent extra.
    this.brewerId = -1;
  }

  /**
   * Static entry point that lets code outside the class reach the private showBrewerPage.
   */
  public static final void forwardPage(ConfigureBeerDroidActivity activity, BrewerPage page) {
    activity.showBrewerPage(page);
  }

  /**
   * Takes the success path only for a non-null page with no error; a null page or a page with an
   * error goes to the logging and dialog branch.
   */
  private final void showBrewerPage(BrewerPage page) {
    this.currentPage = page;
    if (page != null && page.getError() == null) {
      this.lastError = null;
      this.setTitle(page.brewerName(this));
      View loadingView = this.getCachedView(R.id.loadingView);
      Intrinsics.checkNotNullExpressionValue(loadingView, "loadingView");
      // visibility starts as GONE and is reused: it hides the loading view, then stays GONE for
      // updateButton unless a firmware update is available.
      int visibility = View.GONE;
      loadingView.setVisibility(visibility);
      TextView textView = (TextView)this.getCachedView(R.id.nameField);
      Intrinsics.checkNotNullExpressionValue(textView, "nameField");
      textView.setText(page.brewerName(this));
      textView = (TextView)this.getCachedView(R.id.serialField);
      Intrinsics.checkNotNullExpressionValue(textView, "serialField");
      textView.setText(page.serialNumber(this));
      textView = (TextView)this.getCachedView(R.id.firmwareLabel);
      Intrinsics.checkNotNullExpressionValue(textView, "firmwareLabel");
      textView.setText(page.firmwareVersionString(this));
      int updateLabelId = R.id.updateLabel;
      textView = (TextView)this.getCachedView(updateLabelId);
      Intrinsics.checkNotNullExpressionValue(textView, "updateLabel");
      textView.setText(page.firmwareString(this));
      // The cache returns the same label view, which is enabled only while an update is available.
      textView = (TextView)this.getCachedView(updateLabelId);
      Intrinsics.checkNotNullExpressionValue(textView, "updateLabel");
      textView.setEnabled(page.getFirmwareUpdateAvailable());
      Button updateButton = (Button)this.getCachedView(R.id.updateButton);
      Intrinsics.checkNotNullExpressionValue(updateButton, "updateButton");
      if (page.getFirmwareUpdateAvailable()) {
        visibility = View.VISIBLE;
      }

      updateButton.setVisibility(visibility);
    } else {
      // A null page is logged as "Error refreshing Brewer Page: null", because StringBuilder
      // appends null as that text.
      Log.e(BrewPrintListActivity.class.getName(), (new StringBuilder()).append("Error refreshing Brewer Page: ").append(page != null ? page.getError() : null).toString());
      // only show a dialog when the error changed
      if (page != null && !Intrinsics.areEqual(page.getError(), this.lastError)) {
        this.lastError = page.getError();
        String title = this.getString(com.fentazo.app.R.string.dialog_error_title);
        String error = this.lastError;
        String message;
        if (error == null) {
          message = this.getString(com.fentazo.app.R.string.error_refreshing_brewers);
        } else {
          message = error;
        }

        // Passes no click listener, so the dialog only informs.
        BrewUtils.showMessageDialog(this, title, message, null);
      }
    }

  }

  /**
   * Reached from RenameDialogCallback with the text the user entered in the rename dialog.
   */
  public final void renameBrewer(String name) {
    Intrinsics.checkNotNullParameter(name, "name");
    this.getDataStore().dispatch(new Action.UpdateBrewerName(name));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before any getCachedView call, because lookups go through findViewById on this
    // layout.
    this.setContentView(com.fentazo.app.R.layout.activity_configure_beerdroid);
    this.setSupportActionBar((Toolbar)this.getCachedView(R.id.toolbar));
    View loadingView = this.getCachedView(R.id.loadingView);
    Intrinsics.checkNotNullExpressionValue(loadingView, "loadingView");
    // The loading view stays visible until the first good page hides it.
    loadingView.setVisibility(View.VISIBLE);
    // A missing extra also yields -1, and any negative id ends the activity.
    this.brewerId = this.getIntent().getIntExtra("BREWER_ID", -1);
    if (this.brewerId < 0) {
      this.finish();
    }

    // The store gets the brewer id before the observable is built from it and before the refresh
    // actions are sent.
    this.getDataStore().setBrewerId(this.brewerId);
    this.brewerPageObservable = BrewerPage.Companion.getBrewerPageObservable(this.getDataStore());
    Intrinsics.checkNotNull(this.brewerPageObservable);
    Subscription subscription = this.brewerPageObservable.subscribe(new ConfigureBeerDroidActivity.SubscriberBrewerPage());
    Intrinsics.checkNotNullExpressionValue(subscription, "brewerObservable!!.subsc…            }\n\n        })");
    // Hands the subscription to the base class through addSubscription instead of keeping it in a
    // field.
    this.addSubscription(subscription);
    // Requests both the brewer data and its firmware status; the firmware fields fill the update
    // label and button.
    this.getDataStore().dispatch(new Action.RefreshBrewer());
    this.getDataStore().dispatch(new Action.RefreshFirmwareStatus());
  }

  /**
   * Pre-fills the rename dialog with the name currently shown, and the callback forwards the new
   * name to renameBrewer.
   */
  public final void onNamePressed(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    String title = this.getString(com.fentazo.app.R.string.rename_beerdroid_dialog_title);
    String message = this.getString(com.fentazo.app.R.string.rename_beerdroid_dialog_msg);
    TextView nameField = (TextView)this.getCachedView(R.id.nameField);
    Intrinsics.checkNotNullExpressionValue(nameField, "nameField");
    BrewUtils.showRenameDialog(this, title, message, nameField.getText().toString(), new ConfigureBeerDroidActivity.RenameDialogCallback());
  }

  /**
   * Starts the setup screen with RECONFIGURE_MODEL set to true and does not finish this activity.
   */
  public final void onReconfigureBeerDroidPressed(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    Intent intent = new Intent(this, WiFiBeerDroidSetupActivity.class);
    intent.putExtra("RECONFIGURE_MODEL", true);
    this.startActivity(intent);
  }

  /**
   * Removal is blocked unless the brewer's status is Idle; the labelled block sets status to null
   * when the brewer or its status is missing, and null also blocks. With no page received yet, the
   * check is skipped and the confirm dialog shows at once.
   */
  public final void onRemoveBeerDroidPressed(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    BrewerPage page = this.currentPage;
    if (page != null) {
      BrewerStatus status;
      resolveStatus: {
        Brewer brewer = page.getBrewer();
        if (brewer != null) {
          status = brewer.getStatus();
          if (status != null) {
            break resolveStatus;
          }
        }

        status = null;
      }

      if (status != BrewerStatus.Idle) {
        BrewUtils.showMessageDialog$default(this, "Error Removing BeerDroid", "Your BeerDroid must be idle before you can remove it", null, 8, null);
        return;
      }
    }

    BrewUtils.showConfirmDialog$default(this, "Remove BeerDroid", "This will remove your BeerDroid, are you sure?", new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        // Dispatches the delete and then closes the screen, since it no longer has a brewer to
        // show.
        ConfigureBeerDroidActivity.this.getDataStore().dispatch(new Action.DeleteBrewer());
        ConfigureBeerDroidActivity.this.finish();
      }
    }, null, "Remove", null, 64, null);
  }

  public final void onUpdateBeerDroidPressed(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    Button updateButton = (Button)this.getCachedView(R.id.updateButton);
    Intrinsics.checkNotNullExpressionValue(updateButton, "updateButton");
    // Hiding the button right away stops a second tap; the next good page sets its visibility
    // again from getFirmwareUpdateAvailable.
    updateButton.setVisibility(View.GONE);
    this.getDataStore().dispatch(new Action.UpdateBrewerFirmware());
  }

  /**
   * Looks each id up once and reuses the view; a null lookup result is stored but still counts as
   * a miss, so findViewById is tried again on the next call.
   */
  public View getCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View cached = (View)this.viewCache.get(id);
    View result = cached;
    if (cached == null) {
      result = this.findViewById(id);
      this.viewCache.put(id, result);
    }

    return result;
  }

  /**
   * Reads the value through the delegate registered in the constructor and casts it to
   * SingleBrewerDataStore.
   */
  public final SingleBrewerDataStore getDataStore() {
    return (SingleBrewerDataStore)this.dataStoreDelegate.getValue(this, propertyDelegates[0]);
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Feeds each emitted page to showBrewerPage; on error it logs and passes null, which gives no
   * dialog, and completion does nothing.
   */
  private final class SubscriberBrewerPage extends rx.Subscriber<BrewerPage> {
    @Override
    public void onNext(BrewerPage page) {
      ConfigureBeerDroidActivity.this.showBrewerPage(page);
    }

    @Override
    public void onError(Throwable error) {
      Log.e(BrewPrintListActivity.class.getName(), "Error refreshing Brewer Page", error);
      ConfigureBeerDroidActivity.this.showBrewerPage(null);
    }

    @Override
    public void onCompleted() {
    }
  }

  /**
   * Adapts the rename dialog's one-argument callback to renameBrewer; invoke casts its argument to
   * String and returns Unit.
   */
  private final class RenameDialogCallback extends Lambda implements kotlin.jvm.functions.Function1 {
    public final void rename(String newName) {
      Intrinsics.checkNotNullParameter(newName, "it");
      ConfigureBeerDroidActivity.this.renameBrewer(newName);
    }

    @Override
    public Object invoke(Object value) {
      this.rename((String)value);
      return Unit.INSTANCE;
    }

    RenameDialogCallback() {
      // Arity 1 matches the single String argument that invoke receives.
      super(1);
    }
  }
}
