/*
 * Binds a BrewerInfoPage to a card showing the brewer's name, a status line and a recipe image.
 * Below these it shows either an idle note or the current brew's name and brew time. The status
 * line goes through buildStatusText only when dry hop is on. The idle and brewing sections are
 * toggled as a complementary pair from isBrewing. Children are looked up through a lazily built
 * cache, and both constructors inflate the same layout.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.app.R;
import com.fentazo.app.data.BrewerInfoPage;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.util.BrewUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BrewerInfoView extends FrameLayout  {
    private HashMap viewCache;

    /**
     * Every call rewrites the name, status, image and visibilities, so rebinding the view to
     * another page needs no reset.
     */
    public final void bind(BrewerInfoPage brewerInfoPage) {
        Intrinsics.checkNotNullParameter(brewerInfoPage, "brewerInfoPage");
        TextView nameView = (TextView)this.findCachedViewById(R.id.nameView);

        Intrinsics.checkNotNullExpressionValue(nameView, "nameView");
        Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        nameView.setText((CharSequence)brewerInfoPage.brewerName(context));

        TextView statusView;
        CharSequence statusText;
        // A null dry-hop flag counts as false, so the plain brewer status is shown.
        if (brewerInfoPage.getDryHop() != null && brewerInfoPage.getDryHop()) {
            statusView = (TextView)this.findCachedViewById(R.id.statusView);

            Intrinsics.checkNotNullExpressionValue(statusView, "statusView");
            statusText = this.buildStatusText(brewerInfoPage);
            statusView.setText(statusText);
        } else {
            statusView = (TextView)this.findCachedViewById(R.id.statusView);

            Intrinsics.checkNotNullExpressionValue(statusView, "statusView");
            statusView.setText((CharSequence)this.getContext().getString(brewerInfoPage.getBrewerStatusStringResId()));
        }

        ImageView recipeImageView = (ImageView)this.findCachedViewById(R.id.recipeImageView);

        Intrinsics.checkNotNullExpressionValue(recipeImageView, "recipeImageView");

        Brew currentBrew = brewerInfoPage.getCurrentBrew();
        // The brew type is passed as null when the page has no current brew.
        BrewUtils.setBrewImage(recipeImageView, currentBrew != null ? currentBrew.getType() : null, brewerInfoPage.getRecipe(), R.drawable.img_brewing);

        TextView idleView = (TextView)this.findCachedViewById(R.id.idleView);

        Intrinsics.checkNotNullExpressionValue(idleView, "idleView");

        // The idle note and brewing section always take opposite visibilities, so exactly one of
        // them is shown.
        int visibility = brewerInfoPage.isBrewing() ? View.GONE : View.VISIBLE;
        idleView.setVisibility(visibility);

        LinearLayout brewingView = (LinearLayout)this.findCachedViewById(R.id.brewingView);

        Intrinsics.checkNotNullExpressionValue(brewingView, "brewingView");

        visibility = brewerInfoPage.isBrewing() ? View.VISIBLE : View.GONE;

        brewingView.setVisibility(visibility);
        // Name and time are refreshed only while brewing; while hidden, those views keep whatever
        // text an earlier bind set.
        if (brewerInfoPage.isBrewing()) {
            TextView brewNameView = (TextView)this.findCachedViewById(R.id.brewNameView);

            Intrinsics.checkNotNullExpressionValue(brewNameView, "brewNameView");
            context = this.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            brewNameView.setText((CharSequence)brewerInfoPage.brewName(context));
            TextView brewTimeView = (TextView)this.findCachedViewById(R.id.brewTimeView);

            Intrinsics.checkNotNullExpressionValue(brewTimeView, "brewTimeView");
            brewTimeView.setText(brewerInfoPage.getBrewTime());
        }

    }

    // Shows the hop status while a hop step is active, else the brewer status
    private final CharSequence buildStatusText(BrewerInfoPage brewerInfoPage) {
        String hopStatus = brewerInfoPage.getHopStatus();

        if (hopStatus != null) {
            // Matching uses String.equals, so it is exact and case-sensitive; any other text falls
            // through to the brewer status.
            switch (hopStatus) {
                case "Add Hops":
                case "Clearing Hops":
                case "Dry Hopping":
                    return brewerInfoPage.getHopStatus();
                default:
            }
        }

        String statusText = this.getContext().getString(brewerInfoPage.getBrewerStatusStringResId());

        Intrinsics.checkNotNullExpressionValue(statusText, "context.getString(brewer\u2026.brewerStatusStringResId)");

        return (CharSequence)statusText;
    }

    /**
     * One cache per view instance; a miss falls back to findViewById and stores what it returns.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View)viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public BrewerInfoView(Context context, AttributeSet attr) {
        super(context, attr);
        FrameLayout.inflate(this.getContext(), R.layout.view_brewer_info, this);
    }

    /**
     * The code-only constructor inflates the same layout as the XML one, so bind behaves the same
     * for both.
     */
    public BrewerInfoView(Context context) {
        super(context);
        FrameLayout.inflate(this.getContext(), R.layout.view_brewer_info, this);
    }
}
