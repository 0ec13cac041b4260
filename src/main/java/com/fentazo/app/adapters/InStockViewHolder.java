/*
 * Holds the views of one in-stock grid cell and the ShelfRecipe bound to it. Taps on the whole
 * cell go to onRecipeClicked and taps on the delete button go to onDeleteClicked.
 */
package com.fentazo.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentazo.app.R;
import com.fentazo.app.network.model.ShelfRecipe;

public class InStockViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set on each bind; the tap handlers read it when tapped, so a recycled holder reports its
     * current entry.
     */
    public ShelfRecipe shelfRecipe;
    public final View itemView;
    public final View deleteButton;
    public final TextView nameView;
    public final ImageView imageView;

    /**
     * The tap handlers are attached once per holder; with a null listener, taps do nothing.
     */
    public InStockViewHolder(final View itemView, final InStockShelfSection.InStockShelfListener listener) {
        super(itemView);
        this.itemView = itemView;
        this.nameView = (TextView) this.itemView.findViewById(R.id.brewprint_cell_brew_name);
        this.imageView = (ImageView) this.itemView.findViewById(R.id.brewprint_cell_brew_image);
        // Held as a plain View, since only its visibility and clicks are used.
        this.deleteButton = this.itemView.findViewById(R.id.brewprint_cell_delete_button);
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecipeClicked(InStockViewHolder.this.shelfRecipe);
                }

            }

        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClicked(InStockViewHolder.this.shelfRecipe);
                }

            }

        });
    }
}
