/*
 * Shows two durations as day counts in two NumberPickerViews inflated from one layout. The
 * constructor makes the first picker editable and the second read-only. setDurations converts two
 * millisecond durations into whole days for them, and getModifiedValue reads back the editable
 * picker's day count.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.fentazo.app.R;

import java.util.HashMap;

public final class ConditioningTimerView extends FrameLayout {

    private HashMap viewCache;

    /**
     * Rounds to the nearest day rather than truncating, so 36 hours (129,600,000 ms) is 1.5 days
     * and becomes 2.
     */
    private final long toDays(long millis) {
        return Math.round((double) millis / DateUtils.DAY_IN_MILLIS);
    }

    public final void setDurations(long editableMillis, long fixedMillis) {
        // Any negative time left, even less than a day, is shown as 0.
        if (editableMillis < 0L) {
            ((NumberPickerView) this.findCachedView(R.id.editableDaysPicker)).setValue(0L);
        } else {
            ((NumberPickerView) this.findCachedView(R.id.editableDaysPicker)).setValue(
                    this.toDays(editableMillis));
        }

        ((NumberPickerView) this.findCachedView(R.id.fixedDaysPicker))
                .setValue(fixedMillis / DateUtils.DAY_IN_MILLIS);
    }

    public final long getModifiedValue() {
        return ((NumberPickerView) this.findCachedView(R.id.editableDaysPicker)).getValue();
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(id);
        View view = cached;
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public ConditioningTimerView(Context context) {
        super(context);
        View.inflate(this.getContext(), R.layout.view_keg_conditioning_timer, this);
        ((NumberPickerView) this.findCachedView(R.id.editableDaysPicker)).setIsEditable(true);
        ((NumberPickerView) this.findCachedView(R.id.fixedDaysPicker))
                .setIsEditable(false);
    }
}
