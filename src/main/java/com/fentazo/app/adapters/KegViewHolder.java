/*
 * Holds the views of one keg grid cell and the Keg bound to it. Taps on the cell, the delete
 * button and the rename button each call their own listener method with that keg.
 */
package com.fentazo.app.adapters;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentazo.app.R;
import com.fentazo.app.network.model.Keg;
import com.fentazo.app.views.KegProgressView;

public class KegViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set on each bind and read by the tap handlers when tapped.
     */
    public Keg keg;
    public final View itemView;
    public final TextView nameView;
    public final TextView createdAtView;
    public final TextView timeRemainingView;
    public final KegProgressView progressView;
    public final ImageView imageView;
    public final View deleteButton;
    public final View editNameButton;

    public KegViewHolder(final View itemView, final KegShelfSection.KegsShelfListener listener) {
        super(itemView);
        this.itemView = itemView;
        this.nameView = (TextView) this.itemView.findViewById(R.id.keg_cell_keg_name);
        this.imageView = (ImageView) this.itemView.findViewById(R.id.keg_cell_keg_image);
        this.createdAtView = (TextView) this.itemView.findViewById(R.id.keg_cell_created_at);
        this.timeRemainingView = (TextView) this.itemView.findViewById(R.id.keg_cell_time_remaining);
        this.deleteButton = this.itemView.findViewById(R.id.keg_cell_delete_button);
        this.progressView = (KegProgressView) this.itemView.findViewById(R.id.keg_cell_progress);
        this.editNameButton = this.itemView.findViewById(R.id.keg_cell_edit_name_button);
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Exception from the listener is logged and swallowed here; the delete and
                // rename handlers do not catch.
                try {
                    if (listener != null) {
                        listener.onKegClicked(KegViewHolder.this.keg);
                    }
                } catch (Exception e) {
                    Log.e(KegViewHolder.class.getName(), "Error handling a keg tap", e);
                }
            }

        });
        // Does nothing when the listener is null, as do the other two handlers.
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClicked(KegViewHolder.this.keg);
                }

            }
        });
        this.editNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditNameClicked(KegViewHolder.this.keg);
                }

            }
        });
    }
}
