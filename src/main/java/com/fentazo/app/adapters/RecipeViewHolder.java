/*
 * Holds the name and image views of one recipe grid cell and reports taps to the listener with the
 * recipe last stored in the holder, which OnOrderShelfSection sets on each bind.
 */
package com.fentazo.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentazo.app.R;
import com.fentazo.app.network.model.ShelfRecipe;

public class RecipeViewHolder extends RecyclerView.ViewHolder {
    public final View itemView;
    public final TextView nameView;
    public final ImageView imageView;
    public ShelfRecipe recipe;


    public RecipeViewHolder(View itemView, final OnOrderShelfSection.OnRecipeClickListener listener) {
        super(itemView);
        this.itemView = itemView;

        nameView = itemView.findViewById(R.id.brewprint_cell_brew_name);
        imageView = itemView.findViewById(R.id.brewprint_cell_brew_image);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recipe field is read at tap time, so a recycled holder reports its current
                // recipe; with a null listener, taps are dropped.
                if (listener != null) {
                    listener.onRecipeClick(recipe);
                }
            }
        });
    }
}
