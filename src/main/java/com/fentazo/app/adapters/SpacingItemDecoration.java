/*
 * Sets the gaps around RecyclerView items by view type. With a SectionedAdapter it uses
 * section-level types; with any other adapter it uses the holder's own type.
 */
package com.fentazo.app.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int extraSpacing;

    public SpacingItemDecoration(int spacing, int additionalTopSpacing) {
        this.spacing = spacing;
        // The top offset is this value alone and is not added to spacing.
        this.extraSpacing = additionalTopSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A SectionedAdapter gives the type for the child's adapter position; any other adapter
        // uses the holder's type.
        int viewType = parent.getAdapter() instanceof SectionedAdapter
                ? ((SectionedAdapter) parent.getAdapter()).getSectionItemViewType(parent.getChildAdapterPosition(view))
                : parent.getChildViewHolder(view).getItemViewType();

        // View type 0 only gets bottom spacing.
        if (viewType != 0) {
            // For example, spacing 16 and extra 2 give left, right and bottom 16 and top 2.
            int spacing = this.spacing;
            outRect.top = this.extraSpacing;
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        } else {
            outRect.bottom = this.spacing;
        }

    }
}
