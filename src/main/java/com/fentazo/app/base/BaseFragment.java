package com.fentazo.app.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import c.b.a.a.f_2;
import c.b.a.a.g_2;
import c.b.a.a.m.a_2;

import com.fentazo.app.contracts.Checkable;

import e.v.d.l;

import rx.i_2;
import rx.u.b_2;

/**
 * Subscriptions from createSubscription are added in L0 and passed to b() in M0, and t0
 * unsubscribes the whole set.
 */
public abstract class BaseFragment extends Fragment implements Checkable {
    private final b_2 subscriptions = new b_2();
    private final g_2 lifecycleBinder = new g_2();

    public final g_2 getLifecycleBinder() {
        return lifecycleBinder;
    }

    public final void addSubscription(i_2 subscription) {
        // Null is skipped, so subclasses that keep the default createSubscription add nothing.
        if (subscription != null) {
            subscriptions.a(subscription);
        }
    }

    @Override
    public void L0() {
        super.L0();

        addSubscription(createSubscription());
    }

    @Override
    public void M0() {
        super.M0();

        subscriptions.b();
    }

    @Override
    public void i0(Bundle savedInstanceState) {
        super.i0(savedInstanceState);
        Boolean isGranted = isGranted();
        l.d(isGranted);
        // Unboxing throws if isGranted is null. The title is set only when it is true and the
        // fragment has an activity.
        if (isGranted) {
            Activity activity = t();
            if (activity != null) {
                activity.setTitle(getTitle());
            }
        }
    }

    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);

        lifecycleBinder.b((f_2) a_2.b(this).invoke());
        this.v1(false);
    }

    @Override
    public void t0() {
        super.t0();
        subscriptions.unsubscribe();
    }

    public String getTitle() {
        return "";
    }

    @Override
    public void v0() {
        super.v0();
        loadData();
    }

    public abstract void loadData();

    public i_2 createSubscription() {
        return null;
    }

}
