package com.fentazo.app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * StateAdapter - A section of items with an optional header and footer that shows
 * a loading or failed view instead of its items while not loaded.
 */
public abstract class StateAdapter {
    public enum LoadState {
        LOADING, LOADED, FAILED
    }

    /**
     * Starts LOADED, so getTotalCount counts the real items plus header and footer from the start.
     */
    private LoadState state = LoadState.LOADED;
    boolean enabled = true;
    boolean hasHeader = false;
    boolean hasFooter = false;
    /**
     * Stays null unless a header constructor ran; check hasHeader before using it.
     */
    Integer headerLayout;
    Integer footerLayout;
    int itemLayout;
    private Integer loadingLayout;
    private Integer failedLayout;

    /**
     * Leaves itemLayout at 0 and every optional layout null.
     */
    StateAdapter() {
    }


    /**
     * The failed layout.
     *
     * @return The failed layout resource ID.
     */
    public final Integer getFailedLayout() {
        return failedLayout;
    }

    /**
     * Return the view holder for the footer view.
     *
     * @param view The view to use for the footer.
     * @return Returns the view holder for the footer view.
     */
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        // Header, footer, loading and failed rows default to a holder with no binding of its own.
        return new SectionedAdapter.SimpleViewHolder(view);
    }

    /**
     * The footer layout.
     *
     * @return The footer layout.
     */
    public final Integer getFooterLayout() {
        return footerLayout;
    }

    public final Integer getHeaderLayout() {
        return headerLayout;
    }

    /**
     * Return the view holder for the header view.
     *
     * @param view The view to use for the header.
     * @return Returns the view holder for the header view.
     */
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new SectionedAdapter.SimpleViewHolder(view);
    }

    /**
     * Return the view holder for the item view.
     *
     * @param view The view to use for the item.
     * @return Returns the view holder for the item view.
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(View view);

    /**
     * Return the view holder for the loading view.
     *
     * @param view The view to use for the loading.
     * @return Returns the view holder for the loading view.
     */
    public RecyclerView.ViewHolder createLoadingViewHolder(View view) {
        return new SectionedAdapter.SimpleViewHolder(view);
    }

    /**
     * Return the view holder for the failed view.
     *
     * @param view The view to use for the failed.
     * @return Returns the view holder for the failed view.
     */
    public RecyclerView.ViewHolder createFailedViewHolder(View view) {
        return new SectionedAdapter.SimpleViewHolder(view);
    }

    /**
     * The resource ID of the layout file.
     *
     * @return The item layout resource ID.
     */
    public final int getItemLayout() {
        return itemLayout;
    }

    /**
     * The resource ID of the layout file.
     *
     * @return The loading layout resource ID.
     */
    public final Integer getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * The count of items in the underlying adapter.
     *
     * @return The total number of items.
     */
    public abstract int getItemCount();

    /**
     * The count of items in the section adapter including all header/footer items.
     *
     * @return The total number of items.
     */
    public final int getTotalCount() {
        // LOADING or FAILED always counts one placeholder row. Examples: LOADING with header and
        // footer gives 3; LOADED with 5 items and only a header gives 6; LOADED with 0 items and
        // no header gives 0.
        int count = 0;
        switch (getState()) {
            case LOADING:
            case FAILED: {
                count = 1;
                break;
            }
            case LOADED: {
                count = getItemCount();
                break;
            }
            default:
                // Unreachable for the three states; it guards a state added to LoadState without a
                // case here.
                throw new IllegalStateException("Invalid state");
        }

        if (hasHeader) {
            count++;
        }
        if (hasFooter) {
            count++;
        }
        return count;
    }

    /**
     * The loading state.
     *
     * @return The current state of the adapter.
     */
    public final LoadState getState() {
        return state;
    }

    /**
     * true if StateAdapter has a footer.
     */
    public final boolean hasFooter() {
        return hasFooter;
    }

    public final boolean hasHeader() {
        return hasHeader;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * position goes to bindItemViewHolder unchanged, so it must already be an item index with the
     * header row taken off. Header and footer rows are not bound here.
     */
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (this.getState()) {
            case LOADING:
                bindLoadingViewHolder(viewHolder);
                break;
            case LOADED: {
                bindItemViewHolder(viewHolder, position);
                break;
            }
            case FAILED: {
                bindFailedViewHolder(viewHolder);
                break;
            }
            default:
                throw new IllegalStateException("Invalid state");
        }
    }

    /**
     * Section with no header or footer.
     */
    public StateAdapter(int itemLayout, int loadingLayout, int failedLayout) {
        this.itemLayout = itemLayout;
        this.loadingLayout = loadingLayout;
        this.failedLayout = failedLayout;
    }

    /**
     * Adds a header; item, loading and failed keep their order after it.
     */
    public StateAdapter(int headerLayout, int itemLayout, int loadingLayout, int failedLayout) {
        this(itemLayout, loadingLayout, failedLayout);
        this.headerLayout = headerLayout;
        this.hasHeader = true;
    }

    /**
     * Argument order puts the footer second, between header and item, unlike the four-argument
     * form.
     */
    public StateAdapter(int headerLayout, int footerLayout, int itemLayout, int loadingLayout, int failedLayout) {
        this(headerLayout, itemLayout, loadingLayout, failedLayout);
        this.footerLayout = footerLayout;
        this.hasFooter = true;
    }

    /**
     * Called when an item has been attached.
     */
    public void onViewAttached(RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * Called to bind a item view holder for a position.
     *
     * @param viewHolder The view holder to bind.
     * @param position   The position of the item to bind.
     */
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Default leaves the failed view as inflated.
     */
    public void bindFailedViewHolder(RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * Called to bind the loading view holder.
     *
     * @param viewHolder The view holder to bind.
     */
    public void bindLoadingViewHolder(RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * Called when an item has been recycled.
     */
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
    }

}
