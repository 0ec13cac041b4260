package com.fentazo.app.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import c.b.a.a.f_2;
import c.b.a.a.g_2;
import c.b.a.a.m.a_2;

import com.fentazo.app.contracts.Checkable;

import kotlin.jvm.internal.Intrinsics;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Subscriptions from createSubscription are added in onStart and cleared in onStop, and onDestroy
 * unsubscribes the whole set.
 */
public abstract class BaseFragment extends Fragment implements Checkable {
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final g_2 lifecycleBinder = new g_2();

    public final g_2 getInjector() {
        return lifecycleBinder;
    }

    public final void addSubscription(Subscription subscription) {
        // Null is skipped, so subclasses that keep the default createSubscription add nothing.
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        addSubscription(createSubscription());
    }

    @Override
    public void onStop() {
        super.onStop();

        subscriptions.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Boolean isGranted = isGranted();
        Intrinsics.checkNotNull(isGranted);
        // Unboxing throws if isGranted is null. The title is set only when it is true and the
        // fragment has an activity.
        if (isGranted) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setTitle(getTitle());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleBinder.b((f_2) a_2.b(this).invoke());
        this.setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    public String getTitle() {
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    public void loadData() {}

    public Subscription createSubscription() {
        return null;
    }

}
