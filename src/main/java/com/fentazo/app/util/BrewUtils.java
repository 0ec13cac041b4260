/*
 * Picks display names and images for brews, builds progress dialogs and share intents, pulls a
 * dotted code out of a network name, and shows alert dialogs. The edit-text and select dialogs are
 * wrapped in an RxJava Single. Subscribing builds and shows the dialog on the main thread. Button
 * listener classes in this package deliver the value to the subscriber, and a dismiss action
 * attached to the subscription closes the dialog when it is unsubscribed. Each $default method
 * takes a bit mask, replaces the flagged arguments with fixed values, and then calls the full
 * method.
 */
package com.fentazo.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.fentazo.app.R;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.BrewSummary;
import com.fentazo.app.network.model.BrewType;
import com.fentazo.app.network.model.Recipe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchGroup;
import kotlin.text.MatchGroupCollection;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * Utility functions for Brews and Recipes
 */
public final class BrewUtils {
    /**
     * Group 1 captures five dot-separated digit runs of 2, 2, 2, 4 and 4 digits. The leading and
     * trailing .* let the code sit anywhere inside a longer name. Because the leading .* is
     * greedy, a name holding two codes yields the last one.
     */
    private static final Regex brewCodePattern = new Regex(".*(\\d{2}\\.\\d{2}\\.\\d{2}\\.\\d{4}\\.\\d{4}).*");

    /** Get the brew's name from the Brew/Recipe or its type */
    public static final String getBrewName(Context context, Brew brew, Recipe recipe) {
        // Precedence is the brew's custom name, then the recipe name, then a string resource
        // chosen by brew type. For example, no custom name, a null recipe and type Lager give
        // R.string.brew_name_lager.
        String name = brew != null ? brew.getCustomName() : null;
        if (name == null) {
            name = recipe != null ? recipe.getName() : null;
        }
        if (name == null) {
            String str;
            BrewType type = brew != null ? brew.getType() : null;
            // A null brew leaves type null too, so with no recipe name the result is the empty
            // string rather than null.
            if (type == null) {
                str = "";
            } else {
                switch (type) {
                    case Unknown:
                        str = context.getString(R.string.brew_name_unknown);
                        break;
                    case Ale:
                        str = context.getString(R.string.brew_name_ale);
                        break;
                    case Lager:
                        str = context.getString(R.string.brew_name_lager);
                        break;
                    case Custom:
                        str = context.getString(R.string.brew_name_custom);
                        break;
                    // Any BrewType other than these four throws instead of returning a name.
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
            name = str;
        }
        return name;
    }

    /**
     * Same lookup order as getBrewName, but the custom name and type come from a BrewSummary.
     */
    public static final String getBrewSummaryName(Context context, BrewSummary brew, Recipe recipe) {
        String name = brew != null ? brew.getCustomName() : null;
        if (name == null) {
            name = recipe != null ? recipe.getName() : null;
        }
        if (name == null) {
            String str;
            BrewType type = brew != null ? brew.getType() : null;
            if (type == null) {
                str = "";
            } else {
                switch (type) {
                    case Unknown:
                        str = context.getString(R.string.brew_name_unknown);
                        break;
                    case Ale:
                        str = context.getString(R.string.brew_name_ale);
                        break;
                    case Lager:
                        str = context.getString(R.string.brew_name_lager);
                        break;
                    case Custom:
                        str = context.getString(R.string.brew_name_custom);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
            name = str;
        }
        return name;
    }

    /** Load either the brew's recipe image or its placeholder image into the given image view
     * @param defaultDrawable the placeholder image to be loaded if it can't find a good image
     */
    public static final void setBrewImage(ImageView imageView, BrewType type, Recipe recipe,
                                          int defaultDrawable) {
        // A recipe image URL wins over the type icons. Picasso shows the loading drawable while
        // fetching and swaps in the unavailable drawable if the load fails.
        final String imageURL = recipe != null ? recipe.getImageURL() : null;
        if (imageURL != null) {
            final RequestCreator load =
                    Picasso.with(imageView.getContext())
                            .load(imageURL)
                            .placeholder(R.drawable.img_brewprint_loading)
                            .error(R.drawable.img_brewprint_unavailable);

            load.into(imageView);
        } else if (type == BrewType.Ale) {
            imageView.setImageResource(R.drawable.icon_alebrew_154dp);
        } else if (type == BrewType.Lager) {
            imageView.setImageResource(R.drawable.icon_lager_154dp);
        } else if (type == BrewType.Custom) {
            imageView.setImageResource(R.drawable.icon_custombrew_154dp);
        } else {
            imageView.setImageResource(defaultDrawable);
        }
    }

    /**
     * The dialog is returned unshown. Back presses and outside touches cannot cancel it, so the
     * caller must both show and dismiss it.
     */
    public static final ProgressDialog createProgressDialog(Context context, String message) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);

        return progressDialog;
    }

    /**
     * Builds an ACTION_SEND intent that carries str as plain text, for handing to a share target.
     */
    public static final Intent createShareIntent(String str) {

        final Intent sendIntent =
                new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, str);
        return sendIntent;
    }

    /**
     * Returns the shared pattern instance rather than building a new one.
     */
    public static final Regex getBrewCodePattern() {
        return brewCodePattern;
    }

    /**
     * Extracts the brew code from the wireless network's name
     *
     * @return the brew code, without dots, or null if the SSID does not match the brew code pattern
     */
    public static final String extractBrewCode(String ssid) {
        // matchEntire needs the whole SSID to match, which the surrounding .* in the pattern
        // allow; a non-matching name returns null at the end.
        final MatchResult match = brewCodePattern.matchEntire(ssid);
        if (match != null) {
            final MatchGroupCollection groups = match.getGroups();
            if (groups != null) {
                // Index 1 is the parenthesised code group; index 0 would be the whole SSID.
                final MatchGroup group = groups.get(1);
                if (group != null) {
                    final String code = group.getValue();
                    if (code != null) {
                        // Removes every dot as a literal string, not a regex. For "Brewer
                        // 12.34.56.7890.1234", group 1 is "12.34.56.7890.1234" and the result is
                        // "12345678901234".
                        return StringsKt.replace(code, ".", "", false);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The dialog cannot be cancelled, so back presses are ignored and the positive button is the
     * only way out. A null clickListener still lets that button close the dialog.
     */
    public static final void showMessageDialog(Context context, String title, String message,
                                               DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.dialog_positive_button), clickListener)
                .setCancelable(false).show();
    }

    /**
     * Bit 8 of defaultsMask replaces clickListener with null before delegating.
     */
    public static void showMessageDialog$default(Context context, String title, String message,
                                         DialogInterface.OnClickListener clickListener,
                                         int defaultsMask, Object marker) {
        if ((defaultsMask & 8) != 0) {
            clickListener = null;
        }
        showMessageDialog(context, title, message, clickListener);
    }

    /**
     * Same non-cancelable single-button dialog as showMessageDialog, but the caller supplies the
     * button text.
     */
    public static final void showMessageDialogWithButton(
            Context context,
            String title,
            String message,
            String buttonText,
            DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, clickListener)
                .setCancelable(false)
                .show();
    }

    /**
     * A null okButton or cancelButton falls back to the default positive or negative string
     * resource. The dialog stays cancelable, so backing out calls neither listener.
     */
    public static final void showConfirmDialog(
            Context context,
            String title,
            String message,
            DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnClickListener cancelListener,
            String okButton,
            String cancelButton) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okButton != null ? okButton : context.getString(R.string.dialog_positive_button), confirmListener)
                .setNegativeButton(cancelButton != null ? cancelButton : context.getString(R.string.dialog_negative_button), cancelListener)
                .show();
    }

    /**
     * Mask bits 8, 16, 32 and 64 null out confirmListener, cancelListener, okButton and
     * cancelButton in that order. For example, mask 96 keeps both listeners but uses the default
     * button labels.
     */
    public static void showConfirmDialog$default(
            Context context,
            String title,
            String message,
            DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnClickListener cancelListener,
            String okButton,
            String cancelButton,
            int defaultsMask,
            Object marker) {
        if ((defaultsMask & 8) != 0) {
            confirmListener = null;
        }
        if ((defaultsMask & 16) != 0) {
            cancelListener = null;
        }
        if ((defaultsMask & 32) != 0) {
            okButton = null;
        }
        if ((defaultsMask & 64) != 0) {
            cancelButton = null;
        }
        showConfirmDialog(context, title, message, confirmListener, cancelListener, okButton,
                cancelButton);
    }

    /**
     * Nothing is shown until subscription. InputConfirmListener makes the Single succeed with the
     * entered text or error on empty input. The cancel button only closes the dialog and emits
     * nothing.
     */
    public static final Single<String> showEditTextDialog(
            final Context context,
            final String title,
            final String message,
            final int inputType,
            final String defaultString,
            final Boolean showCancelButton) {
        // subscribeOn runs this dialog-building block on the main thread, as Android views
        // require. delay holds back the success value for one second before it reaches the
        // subscriber.
        return Single.create(new Single.OnSubscribe<String>() {
            @Override
            public final void call(final SingleSubscriber<? super String> subscriber) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
                if (message != null) {
                    builder.setMessage(message);
                }

                // Comparing against TRUE treats a null showCancelButton the same as false.
                if (java.lang.Boolean.TRUE.equals(showCancelButton)) {
                    builder.setNegativeButton(context.getString(R.string.dialog_negative_button),
                            new NoOpClickListener(subscriber));
                }
                final EditText input = new EditText(context);
                input.setInputType(inputType);
                if (defaultString != null) {
                    input.setText(defaultString);
                }
                // The dialog is not cancelable, so it closes only through its buttons or when the
                // subscription ends.
                final AlertDialog dialog = builder
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.dialog_positive_button),
                                new InputConfirmListener(input, subscriber))
                        .create();
                // The input view is set on the created dialog, before show(), with 50-pixel
                // spacing left and right and 10-pixel spacing top and bottom.
                dialog.setView(input, 50, 10, 50, 10);
                dialog.show();
                // dismiss the dialog when the subscription is unsubscribed
                subscriber.add(Subscriptions.create(new InputDismissAction(dialog)));
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).delay(1, TimeUnit.SECONDS);
    }

    // showEditTextDialog(context, title, message, inputType) with no default text and no cancel button
    public static final Single<String> showEditTextDialog(Context context, String title, String message, int inputType) {
        // Mask 48 is bits 16 plus 32, which the $default method turns into a null defaultString
        // and FALSE for showCancelButton.
        return showEditTextDialog$default(context, title, message, inputType, null, null, 48, null);
    }

    /**
     * Bit 16 nulls defaultString and bit 32 forces showCancelButton to FALSE. No other bits are
     * checked, and the result is a raw Single.
     */
    public static Single showEditTextDialog$default(Context context, String title, String message, int inputType, String defaultString, Boolean showCancelButton, int defaultsMask, Object marker) {
        Boolean cancelButtonShown = showCancelButton;
        if ((defaultsMask & 16) != 0) {
            defaultString = null;
        }
        if ((defaultsMask & 32) != 0) {
            cancelButtonShown = java.lang.Boolean.FALSE;
        }
        return showEditTextDialog(context, title, message, inputType, defaultString, cancelButtonShown);
    }

    /**
     * Unlike showEditTextDialog, this calls onRenameConfirmed directly with whatever text is in
     * the box, including an empty string, and returns nothing. The negative button has no listener
     * and simply closes the dialog.
     */
    public static final void showRenameDialog(Context context, String title, String message,
                                              String defaultString, Function1<? super String, Unit> onRenameConfirmed) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (defaultString != null) {
            input.setText(defaultString);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setNegativeButton(R.string.dialog_negative_button, null)
                .setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        onRenameConfirmed.invoke(input.getText().toString());
                    }
                });
        if (message != null) {
            builder.setMessage(message);
        }
        final AlertDialog dialog = builder.create();
        dialog.setView(input, 50, 10, 50, 10);
        dialog.show();
    }

    /**
     * Each item's label comes from nameAction in array order, so the adapter position passed to
     * the click listener indexes straight back into list.
     */
    public static final <T> Single<T> showSelectDialog(final Context context, T[] list, final Function1<? super T, String> nameAction, final String itemNoun, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        return Single.create(new Single.OnSubscribe<T>() {
            public final void call(final SingleSubscriber<? super T> subscriber) {
                // An itemNoun of "Recipe" gives the title "Select Recipe: ".
                final AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Select " + itemNoun + ": ");
                final ArrayList<String> result = new ArrayList<String>(list.length);
                for (T elem : list) {
                    result.add(nameAction.invoke(elem));
                }
                final ArrayAdapter<String> arrayAdapter =
                        new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, result);
                // Tapping a row emits list[which]. Cancelling, which is possible only when
                // cancelable, calls cancelListener and emits nothing.
                final AlertDialog dialog = builder
                        .setCancelable(cancelable)
                        .setOnCancelListener(cancelListener)
                        .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                subscriber.onSuccess(list[which]);
                            }
                        })
                        .show();
                // dismiss the dialog when the subscription is unsubscribed
                subscriber.add(Subscriptions.create(new ChoiceDismissAction(dialog)));
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).delay(1, TimeUnit.SECONDS);
    }

    // showSelectDialog(context, list, nameAction, itemNoun) that is not cancelable and has no cancel listener
    public static final <T> Single<T> showSelectDialog(Context context, T[] list, Function1<? super T, String> nameAction, String itemNoun) {
        // Mask 48 makes the dialog non-cancelable with no cancel listener. Bit 8 is clear, so the
        // caller's itemNoun is kept.
        return showSelectDialog$default(context, list, nameAction, itemNoun, false, null, 48, null);
    }

    public static Single showSelectDialog$default(Context context, Object[] items, Function1 nameAction, String itemNoun, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int defaultsMask, Object marker) {
        // Bit 8 swaps itemNoun for "Name", bit 16 forces cancelable off and bit 32 drops
        // cancelListener.
        int nounBit = defaultsMask & 8;
        String defaultNoun = "Name";
        if (nounBit != 0) {
            itemNoun = defaultNoun;
        }
        if ((defaultsMask & 16) != 0) {
            cancelable = false;
        }
        if ((defaultsMask & 32) != 0) {
            cancelListener = null;
        }
        return showSelectDialog(context, items, nameAction, itemNoun, cancelable, cancelListener);
    }
}
