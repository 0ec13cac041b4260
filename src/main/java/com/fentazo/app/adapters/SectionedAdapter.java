/*
 * Lays out several StateAdapter sections in one RecyclerView by turning each adapter position into
 * a section and a position within that section. getItemCount, getItemViewType and onBindViewHolder
 * each walk the enabled sections in list order, subtracting each section's total until the
 * position falls inside one. They agree only while no section changes its enabled flag, state or
 * counts between those calls. onCreateViewHolder, onViewAttachedToWindow and onViewRecycled
 * instead recover the section from the view type alone. Sections must be added before the adapter
 * is queried, since nothing here notifies the view.
 */
package com.fentazo.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows its StateAdapter sections one after another, in the order they were added. Each section
 * gives its header (if any), then its items or one loading/failed row, then its footer (if any).
 * View types are the section's own type (header 0, footer 1, item 2, loading 3, failed 4) plus
 * VIEW_TYPE_QTY times the section's index, so onCreateViewHolder knows which section inflates.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_LOADING = 3;
    private static final int VIEW_TYPE_FAILED = 4;
    private static final int VIEW_TYPE_QTY = 5;

    /**
     * Kept in step with sectionsByIndex by addSection. The map only serves lookups by key, while
     * the list fixes display order and view type indexes. Adding a key twice replaces the map
     * entry but leaves both sections in the list.
     */
    private final LinkedHashMap<String, StateAdapter> sections = new LinkedHashMap<>();
    private final List<StateAdapter> sectionsByIndex = new ArrayList<>();

    public void addSection(String key, StateAdapter section) {
        sections.put(key, section);
        sectionsByIndex.add(section);
    }

    public StateAdapter getSection(String key) {
        return sections.get(key);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StateAdapter section : sectionsByIndex) {
            if (section.isEnabled()) {
                count += section.getTotalCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int index = 0; index < sectionsByIndex.size(); index++) {
            StateAdapter section = sectionsByIndex.get(index);
            if (!section.isEnabled()) {
                continue;
            }
            int total = section.getTotalCount();
            if (position < start + total) {
                // The index counts disabled sections too, so a section's view types stay the same
                // when others are disabled. For example, an item row of the section at index 2
                // gets 2 * 5 + 2 = 12.
                return index * VIEW_TYPE_QTY + typeInSection(section, position - start, total);
            }
            start += total;
        }
        // Reached when position is at or past getItemCount.
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /**
     * The view type within its section (header 0, footer 1, item 2, loading 3, failed 4).
     */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    private static int typeInSection(StateAdapter section, int positionInSection, int total) {
        // The header check comes first, so in a section with both a header and a footer whose only
        // row is both first and last, that row is shown as the header.
        if (section.hasHeader() && positionInSection == 0) {
            return VIEW_TYPE_HEADER;
        }
        if (section.hasFooter() && positionInSection == total - 1) {
            return VIEW_TYPE_FOOTER;
        }
        switch (section.getState()) {
            case LOADING:
                return VIEW_TYPE_LOADING;
            case FAILED:
                return VIEW_TYPE_FAILED;
            default:
                return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inverts the encoding from getItemViewType: type 12 gives section 12 / 5 = 2 and row kind
        // 12 % 5 = 2, an item.
        StateAdapter section = sectionsByIndex.get(viewType / VIEW_TYPE_QTY);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % VIEW_TYPE_QTY) {
            case VIEW_TYPE_HEADER:
                return section.createHeaderViewHolder(inflater.inflate(section.getHeaderLayout(), parent, false));
            case VIEW_TYPE_FOOTER:
                return section.createFooterViewHolder(inflater.inflate(section.getFooterLayout(), parent, false));
            case VIEW_TYPE_LOADING:
                return section.createLoadingViewHolder(inflater.inflate(section.getLoadingLayout(), parent, false));
            case VIEW_TYPE_FAILED:
                return section.createFailedViewHolder(inflater.inflate(section.getFailedLayout(), parent, false));
            default:
                return section.createItemViewHolder(inflater.inflate(section.getItemLayout(), parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (StateAdapter section : sectionsByIndex) {
            if (!section.isEnabled()) {
                continue;
            }
            int total = section.getTotalCount();
            if (position < start + total) {
                int type = typeInSection(section, position - start, total);
                // Header and footer rows have nothing to bind.
                if (type != VIEW_TYPE_HEADER && type != VIEW_TYPE_FOOTER) {
                    // Loading and failed rows are passed on as well. The offset removes the
                    // section's start and its header row: for a section starting at 7 with a
                    // header, position 9 becomes 1.
                    section.bindViewHolder(holder, position - start - (section.hasHeader() ? 1 : 0));
                }
                return;
            }
            start += total;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder's own view type, not its position, finds the section, so this works while
        // positions are shifting.
        sectionsByIndex.get(holder.getItemViewType() / VIEW_TYPE_QTY).onViewAttached(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        sectionsByIndex.get(holder.getItemViewType() / VIEW_TYPE_QTY).onViewRecycled(holder);
    }

    /**
     * Holder for rows that bind nothing themselves (header, footer, loading, failed).
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
