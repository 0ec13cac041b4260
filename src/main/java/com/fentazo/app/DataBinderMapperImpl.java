package com.fentazo.app;

import android.util.SparseIntArray;

import androidx.databinding.d_2;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends d_2 {
    /**
     * Capacity 3 matches the three layouts registered below, each mapped to a distinct index from
     * 1 to 3.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(3);

    static {
        layoutIds.put(R.layout.content_configure_beerdroid, 1);
        layoutIds.put(R.layout.content_login, 2);
        layoutIds.put(R.layout.content_wifi_setup, 3);
    }

    @Override
    public List<d_2> a() {
        ArrayList<d_2> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }
}
