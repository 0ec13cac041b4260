/*
 * Feeds the in-stock shelf section of a list from a StateAdapter base, with layouts for the
 * header, the add footer, the grid cells and the loading and failed states. Rows come from
 * shelfRecipes and are drawn by InStockViewHolder, which forwards cell and delete taps to the
 * listener. The footer forwards taps to onAddClicked. deleteVisible is applied to each cell as it
 * is bound.
 */
package com.fentazo.app.adapters;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.fentazo.app.R;
import com.fentazo.app.network.model.ShelfRecipe;

import java.util.ArrayList;
import java.util.List;

public class InStockShelfSection extends StateAdapter {
    /**
     * Starts empty; setShelfRecipes swaps the reference and starts no refresh itself.
     */
    List<ShelfRecipe> shelfRecipes;
    /**
     * Read on each bind, so a change shows only on cells bound after it.
     */
    Boolean deleteVisible;
    /**
     * May be null; each callback checks for that before calling.
     */
    InStockShelfListener listener;

    public InStockShelfSection(InStockShelfListener listener) {
        super(
            R.layout.view_in_stock_shelf_header,
            R.layout.view_add_brewprint,
            R.layout.view_brewprint_grid_cell,
            R.layout.view_loading_indicator,
            R.layout.view_loading_failed
        );

        shelfRecipes = new ArrayList<>();
        deleteVisible = Boolean.FALSE;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts only recipes, so an empty list gives 0 item rows.
        return shelfRecipes.size();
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
        // The base class builds the holder after the click listener is in place.
        return super.createFooterViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View itemView) {
        // The holder gets the listener so its own tap handlers can reach it.
        return new InStockViewHolder(itemView, listener);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        final InStockViewHolder viewHolder = (InStockViewHolder) vh;
        // The holder keeps the entry so its tap handlers report the entry bound now.
        viewHolder.shelfRecipe = shelfRecipes.get(position);
        // An entry without a recipe shows no name and the unavailable image, so a recycled cell
        // does not keep the previous entry's.
        if (viewHolder.shelfRecipe.getRecipe() != null) {
            viewHolder.nameView.setText(shelfRecipes.get(position).getRecipe().getName());
            // Picasso shows the loading image while it fetches and the unavailable image if the
            // load fails.
            Picasso.with(viewHolder.itemView.getContext()).load(Uri.parse(viewHolder.shelfRecipe.getRecipe().getImageURL())).placeholder(R.drawable.img_brewprint_loading).error(R.drawable.img_brewprint_unavailable).into(viewHolder.imageView);
        } else {
            viewHolder.nameView.setText(null);
            Picasso.with(viewHolder.itemView.getContext()).load(R.drawable.img_brewprint_unavailable).into(viewHolder.imageView);
        }
        // GONE rather than INVISIBLE, so a hidden delete button takes no space in the cell.
        viewHolder.deleteButton.setVisibility(deleteVisible.booleanValue() ? View.VISIBLE : View.GONE);
    }

    public Boolean getDeleteVisible() {
        return deleteVisible;
    }

    public void setDeleteVisible(Boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    public List<ShelfRecipe> getShelfRecipes() {
        return shelfRecipes;
    }

    public void setShelfRecipes(List<ShelfRecipe> shelfRecipes) {
        this.shelfRecipes = shelfRecipes;
    }

    /**
     * onAddClicked comes from the footer, and the other two callbacks from cells.
     */
    public interface InStockShelfListener {
        void onRecipeClicked(ShelfRecipe shelfRecipe);

        void onAddClicked();

        void onDeleteClicked(ShelfRecipe shelfRecipe);
    }
}
