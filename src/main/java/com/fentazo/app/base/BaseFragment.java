/*
 * Ties a Kodein injector and an RxJava subscription set to the fragment lifecycle for subclasses.
 * onCreate fills the injector from the application-level Kodein, onStart registers whatever
 * createSubscription returns, onStop clears the set, and onDestroy unsubscribes it for good.
 * onActivityCreated sets the activity title from getTitle only when isGranted (from Checkable)
 * returns true. onResume calls loadData on every resume, so subclasses override loadData,
 * createSubscription and getTitle to plug in.
 */
package com.fentazo.app.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinInjector;
import com.github.salomonbrys.kodein.android.KodeinAndroidKt;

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
    private final KodeinInjector injector = new KodeinInjector();

    public final KodeinInjector getInjector() {
        return injector;
    }

    public final void addSubscription(Subscription subscription) {
        // The default createSubscription returns null, so this check lets onStart call
        // addSubscription without adding anything.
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

        // clear unsubscribes the current members but keeps the set usable, so the next onStart can
        // add a fresh subscription.
        subscriptions.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Boolean isGranted = isGranted();
        // Fails here if isGranted returns null, before the Boolean is unboxed in the if below.
        Intrinsics.checkNotNull(isGranted);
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

        // Injection runs in onCreate, ahead of onStart and onResume, so createSubscription and
        // loadData run after the injector is filled.
        injector.inject((Kodein) KodeinAndroidKt.appKodein(this).invoke());
        this.setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unsubscribe, RxJava's CompositeSubscription unsubscribes anything added later at
        // once.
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
