/*
 * Feeds the kegs shelf section from a StateAdapter base, with layouts for the header, the add
 * footer, the keg grid cells and the loading and failed states. Rows come from kegs, and
 * KegViewHolder forwards keg, delete and rename taps to the listener. The footer forwards taps to
 * onAddClicked. The editing flag shows or hides the delete and rename buttons as each cell is
 * bound.
 */
package com.fentazo.app.adapters;

import android.text.format.DateFormat;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentazo.app.R;
import com.fentazo.app.network.model.Keg;
import com.fentazo.app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class KegShelfSection extends StateAdapter {
    /**
     * Starts empty; setKegs swaps the reference and starts no refresh itself.
     */
    List<Keg> kegs;
    Boolean editing;
    KegsShelfListener listener;
    public KegShelfSection(KegsShelfListener listener) {
        super(
            R.layout.view_kegs_shelf_header,
            R.layout.view_add_brewprint,
            R.layout.view_keg_grid_cell,
            R.layout.view_loading_indicator,
            R.layout.view_loading_failed
        );
        kegs = new ArrayList<>();
        editing = Boolean.FALSE;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return kegs.size();
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View itemView) {
        // The whole footer view acts as the add button.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClicked();
                }
            }
        });
        RecyclerView.ViewHolder viewHolder = super.createFooterViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View itemView) {
        return new KegViewHolder(itemView, listener);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        final KegViewHolder viewHolder = (KegViewHolder) vh;
        // The keg is stored on the holder for its tap handlers and also kept locally for the name.
        Keg keg = viewHolder.keg = kegs.get(position);

        viewHolder.nameView.setText(keg.getName());
        // The pattern gives the abbreviated month, a two-digit day and a four-digit year.
        viewHolder.createdAtView.setText(DateFormat.format("MMM dd, yyyy", viewHolder.keg.getCreatedAt()));
        viewHolder.timeRemainingView.setText(DateUtils.formatTimeUntil(viewHolder.keg.getEndDate(), true, 2));
        // Progress is the elapsed fraction of the keg's span: 3 of 12 units elapsed gives 0.25.
        // Casting to double before dividing keeps the fraction even when both values are integers.
        viewHolder.progressView.setProgress((float) ((double) viewHolder.keg.timeElapsedSinceCreated() / viewHolder.keg.totalDuration()));
        // Both edit controls follow the same flag, GONE when not editing.
        viewHolder.deleteButton.setVisibility(editing.booleanValue() ? View.VISIBLE : View.GONE);
        viewHolder.editNameButton.setVisibility(editing.booleanValue() ? View.VISIBLE : View.GONE);
    }

    /**
     * Affects only cells bound after the call.
     */
    public void setEditing(Boolean editing) {
        this.editing = editing;
    }

    public void setKegs(List<Keg> kegs) {
        this.kegs = kegs;
    }

    /**
     * onAddClicked comes from the footer, and the other callbacks from cells.
     */
    public interface KegsShelfListener {
        void onAddClicked();

        void onKegClicked(Keg keg);

        void onDeleteClicked(Keg keg);

        void onEditNameClicked(Keg keg);
    }
}
