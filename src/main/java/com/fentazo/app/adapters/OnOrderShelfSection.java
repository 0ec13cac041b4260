package com.fentazo.app.adapters;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.fentazo.app.R;
import com.fentazo.app.network.model.ShelfRecipe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shelf section with a header row, grid cells per recipe and a single loading or failed row; there
 * is no footer.
 */
public class OnOrderShelfSection extends StateAdapter {
    public interface OnRecipeClickListener {
        void onRecipeClick(ShelfRecipe recipe);
    }

    List<ShelfRecipe> recipes = new ArrayList<>();
    OnRecipeClickListener listener;

    public OnOrderShelfSection(OnRecipeClickListener listener) {
        // The four-argument constructor sets hasHeader, so getTotalCount adds one row for this
        // header.
        super(R.layout.view_on_order_shelf_header, R.layout.view_brewprint_grid_cell, R.layout.view_loading_indicator, R.layout.view_loading_failed);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    /**
     * Return the view holder for the item view.
     *
     * @param itemView The view to use for the item.
     * @return Returns the view holder for the item view.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View itemView) {
        return new RecipeViewHolder(itemView, listener);
    }

    /**
     * Binds a view holder to the position.
     *
     * @param viewHolder The view holder to bind.
     * @param position   The position of the item to bind.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds only while createItemViewHolder returns a RecipeViewHolder.
        RecipeViewHolder holder = (RecipeViewHolder) viewHolder;

        holder.recipe = recipes.get(position);

        // When getRecipe() is null the name and image are not set, so the holder's views stay as
        // they were.
        if (holder.recipe.getRecipe() != null) {
            holder.nameView.setText(recipes.get(position).getRecipe().getName());

            Picasso.with(holder.itemView.getContext())
                    .load(Uri.parse(holder.recipe.getRecipe().getImageURL()))
                    .placeholder(R.drawable.img_brewprint_loading)
                    .error(R.drawable.img_brewprint_unavailable)
                    .into(holder.imageView);
        }
    }

    public List<ShelfRecipe> getRecipes() {
        return recipes;
    }

    /**
     * The list is kept as given, not copied, and nothing here notifies the view, so the change
     * shows on the next layout.
     */
    public void setRecipes(List<ShelfRecipe> recipes) {
        this.recipes = recipes;
    }

}
