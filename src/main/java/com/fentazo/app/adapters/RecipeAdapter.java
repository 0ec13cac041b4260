/*
 * Shows recipes in a list that can be narrowed by a fuzzy name query. setRecipes sets the
 * displayed list and copies it as the filter source. RecipeFilter copies that source under the
 * lock on Filter's worker thread, matches and sorts by name, and publishResults applies the result
 * only if the source hash is unchanged. The context must implement ItemSelectedListener, and each
 * view holder passes the tapped recipe to it.
 */
package com.fentazo.app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.fentazo.app.R;
import com.fentazo.app.network.model.Recipe;
import com.fentazo.app.util.SearchFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows recipes with fuzzy name filtering. recipes is the displayed list and allRecipes is
 * the unfiltered source copy.
 */
public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder> implements Filterable {
    /**
     * Replaced whole by setRecipes or publishResults; this class never edits it in place.
     */
    private List<Recipe> recipes;
    private List<Recipe> allRecipes;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter filter;
    /**
     * Guards recipes and allRecipes, which are read on the filter's worker thread and written
     * on the caller's thread.
     */
    private final Object lock;
    /**
     * Gives fuzzyFilter the text to match: the recipe name.
     */
    private SearchFilter.TextExtractor<Recipe> nameExtractor;
    private ItemSelectedListener listener;
    private Context context;

    @Override
    public int getItemViewType(int position) {
        synchronized (this.lock) {
            // The default type is 0 for every row, and onCreateViewHolder ignores it.
            return super.getItemViewType(position);
        }
    }

    public RecipeAdapter(Context context) {
        super();
        this.recipes = new ArrayList<>();
        this.lock = new Object();
        this.allRecipes = new ArrayList<>();
        this.nameExtractor = new SearchFilter.TextExtractor<Recipe>() {
            @Override
            public String call(Recipe recipe) {
                return recipe.getName();
            }
        };
        this.context = context;

        try {
            // A context that does not implement the listener fails this cast and is rethrown as a
            // RuntimeException.
            this.listener = (ItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new RuntimeException("Context must implement ItemSelectedListener", e);
        }
    }

    @Override
    public int getItemCount() {
        synchronized (this.lock) {
            return this.recipes.size();
        }
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new RecipeAdapter.RecipeFilter();
        }
        return this.filter;
    }

    @Override
    public void onBindViewHolder(RecipeViewHolder viewHolder, int position) {
        // The holder keeps the recipe for its tap handler.
        Recipe recipe = viewHolder.recipe = this.recipes.get(position);
        viewHolder.nameView.setText(recipe.getName());

        String url = viewHolder.recipe.getImageURL();
        // The loading image shows while the image loads, and the unavailable image if the load
        // fails.
        Picasso.with(this.context).load(Uri.parse(url)).placeholder(R.drawable.img_brewprint_loading).error(R.drawable.img_brewprint_unavailable).into(viewHolder.imageView);
    }

    @Override
    public RecipeAdapter.RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_brewprint, parent, false);
        return new RecipeAdapter.RecipeViewHolder(itemView, this.listener);
    }

    /**
     * The caller's list becomes the displayed list and a copy becomes the source, so a later
     * filter starts from the full set even after the shown list was narrowed.
     */
    public void setRecipes(List<Recipe> recipes) {
        synchronized (this.lock) {
            this.recipes = recipes;
            this.allRecipes = new ArrayList<>(this.recipes);
        }
        // Notified outside the lock, after both lists are in place.
        this.notifyDataSetChanged();
    }

    private class RecipeFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread and passes the result to publishResults.
            HashedFilterResults results = new HashedFilterResults();
            ArrayList localFilteredRecipes;
            synchronized (RecipeAdapter.this.lock) {
                if (RecipeAdapter.this.allRecipes == null) {
                    // With no source, values stays null, which publishResults ignores.
                    return results;
                }
                // The hash marks the source used here: a filter started on A and B, followed by
                // setRecipes with A, B and C, no longer matches and is dropped. A new list with
                // equal contents has an equal hash and still passes.
                results.sourceHash = RecipeAdapter.this.allRecipes.hashCode();
                // The copy is taken under the lock, so the matching below runs without holding it.
                localFilteredRecipes = new ArrayList<>(RecipeAdapter.this.allRecipes);
            }

            if (constraint != null && constraint.length() != 0) {
                SearchFilter.TextExtractor textExtractor = RecipeAdapter.this.nameExtractor;
                ArrayList filtered = new ArrayList<>();
                HashMap versions = new HashMap<>(filtered.size());
                // fuzzyFilter fills filtered with the matches and versions with the data that
                // sortByMatch then uses to order them.
                SearchFilter.fuzzyFilter(constraint, textExtractor, localFilteredRecipes, filtered, versions);
                SearchFilter.sortByMatch(filtered, versions);
                results.values = filtered;
                results.count = filtered.size();
            } else {
                // An empty or null query returns the whole source copy in its original order.
                results.values = localFilteredRecipes;
                results.count = localFilteredRecipes.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Filter calls this on the main thread; the lock keeps the hash check and the list
            // swap together with setRecipes.
            synchronized (RecipeAdapter.this.lock) {
                if (results.values == null) {
                    return;
                }

                // Only apply results computed from the current source list.
                if (((HashedFilterResults) results).sourceHash == RecipeAdapter.this.allRecipes.hashCode()) {
                    RecipeAdapter.this.recipes = (List) results.values;
                }
            }

            if (results.count > 0) {
                RecipeAdapter.this.notifyDataSetChanged();
            } else {
                RecipeAdapter.this.notifyDataSetChanged();
            }

        }

        /**
         * A FilterResults that also carries the hash of the source list it was built from.
         */
        private class HashedFilterResults extends Filter.FilterResults {
            int sourceHash;
        }
    }

    public interface ItemSelectedListener {
        void onRecipeSelected(Recipe recipe);
    }

    public class RecipeViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        Recipe recipe;
        final ImageView imageView;
        final TextView nameView;
        RecipeAdapter.ItemSelectedListener listener;

        public RecipeViewHolder(View rootView, RecipeAdapter.ItemSelectedListener listener) {
            super(rootView);
            this.rootView = rootView;
            this.imageView = (ImageView) rootView.findViewById(R.id.brewprint_list_item_image);
            this.nameView = (TextView) rootView.findViewById(R.id.brewprint_list_item_name);
            this.listener = listener;
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, and the tap passes the recipe bound now.
                    ItemSelectedListener selectedListener = RecipeViewHolder.this.listener;
                    if (selectedListener != null) {
                        selectedListener.onRecipeSelected(RecipeViewHolder.this.recipe);
                    }
                }

            });
        }
    }
}
