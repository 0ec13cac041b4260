/*
 * Tracks one brewer by brewerId: polls its latest data, exposes its firmware status, and runs
 * rename, delete and firmware-update calls through the parent store's API. Reads follow a
 * request-subject pattern: getBrewer and getFirmwareStatus publish a Single onto a subject, and
 * getLatestResult turns the subject into an observable ended by the shutdown signal. Writes are
 * subscribed directly and, on success, dispatch refreshes of this brewer and of the brewer list,
 * the latter forwarded to the parent. While brewerId is negative, dispatch drops every action.
 */
package com.fentazo.app.data;

import android.util.Log;

import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.model.Brewer;
import com.fentazo.app.network.model.DeleteBrewerResponse;
import com.fentazo.app.network.model.FirmwareStatus;
import com.fentazo.app.network.model.RenameBrewerRequestBody;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.lang.kotlin.SubjectsKt;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public final class SingleBrewerDataStore extends DataStoreChild {
	public SingleBrewerDataStore(DataStoreImplementation parentDataStore) {
		super(parentDataStore);
	}

	/**
	 * -1 means no brewer; SetBrewer is dropped while it is negative, so the first id must come
	 * through setBrewerId.
	 */
	private int brewerId = -1;

	private final PublishSubject<Single<APIResult<FirmwareStatus>>> firmwareStatusRequest = SubjectsKt.PublishSubject();
	/**
	 * Fields initialize in textual order, so the request subject above exists before
	 * getLatestResult reads it.
	 */
	private final Observable<APIResult<FirmwareStatus>> firmwareStatusObservable = getLatestResult(this.firmwareStatusRequest)
					.takeUntil(getShutdownSignal());

	private final PublishSubject<Single<APIResult<Brewer>>> brewerRequest = SubjectsKt.PublishSubject();
	// Requests the brewer again on every tick of the refresh timer
	private final Observable<APIResult<Brewer>> brewerObservable = Observable.combineLatest(
				Observable.interval(0L, DataStoreImplementation.Companion.getREFRESH_TIME_INTERVAL_SECONDS(), TimeUnit.SECONDS)
						.doOnNext(new Action1<Long>() {
							@Override
							public final void call(Long l) {
								// This calls getBrewer directly, not through dispatch, so it
								// applies the same brewerId guard itself.
								if (brewerId >= 0) getBrewer();
							}
						}),
				getLatestResult(brewerRequest).takeUntil(getShutdownSignal()),
				new Func2<Long, APIResult<Brewer>, APIResult<Brewer>>() {
					// The tick value is discarded, so every tick re-emits the last brewer result,
					// and a fresh result is emitted again when it arrives.
					@Override
					public final APIResult<Brewer> call(Long timer, APIResult<Brewer> brewerResult) {
						return brewerResult;
					}})
			.observeOn(AndroidSchedulers.mainThread());

	public final Observable<APIResult<Brewer>> getBrewerObservable() {
		return this.brewerObservable;
	}

	public final Observable<APIResult<FirmwareStatus>> getFirmwareStatusObservable() {
		return this.firmwareStatusObservable;
	}

	public final int getBrewerId() {
		return this.brewerId;
	}

	public final void setBrewerId(int brewerId) {
		this.brewerId = brewerId;
	}

	@Override
	public void dispatch(Action action) {
		// This guard also drops forwarded actions, so nothing reaches the parent while no brewer
		// is set.
		if (this.brewerId < 0) return;
		if (action instanceof Action.UpdateBrewerName) {
			updateBrewerName(((Action.UpdateBrewerName)action).getName());
		}
		else if (action instanceof Action.DeleteBrewer) {
			deleteBrewer();
		}
		else if (action instanceof Action.UpdateBrewerFirmware) {
			updateBrewerFirmware();
		}
		else if (action instanceof Action.RefreshBrewer) {
			getBrewer();
		}
		else if (action instanceof Action.SetBrewer) {
			// SetBrewer only switches between valid ids; it cannot take the store out of the
			// negative state.
			this.brewerId = ((Action.SetBrewer)action).getId();
		}
		else if (action instanceof Action.RefreshFirmwareStatus) {
			getFirmwareStatus();
		}
		else getParentDataStore().dispatch(action);
	}

	@Override
	public void networkConnected() {
		dispatch(new Action.RefreshBrewer());
	}

	@Override
	public void networkDisconnected() { }

	private final void updateBrewerName(String newName) {
		// A failed rename is only logged: no refresh runs and the store's state is unchanged.
		getParentDataStore().getApi().updateBrewerName(brewerId, new RenameBrewerRequestBody(newName))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
								new Action1<RestAPI.Response<Boolean>>() {
									@Override
									public final void call(RestAPI.Response<Boolean> response) {
										// The brewer itself and the parent's brewer list both show
										// the name, so both are refreshed.
										dispatch(new Action.RefreshBrewer());
										dispatch(new Action.RefreshBrewers());
									}},
								new Action1<Throwable>() {
									@Override
									public final void call(Throwable throwable) {
										Log.e(DataStore.class.getName(), "Error updating Brewer name", throwable);
									}});
	}

	/**
	 * Same failure handling as updateBrewerName. After a delete, only the brewer list is refreshed,
	 * and the store drops the old id, so neither a refresh nor the timer requests it again.
	 */
	private final void deleteBrewer() {
		getParentDataStore().getApi().deleteBrewer(brewerId)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
								new Action1<RestAPI.Response<DeleteBrewerResponse>>() {
									@Override
									public final void call(RestAPI.Response<DeleteBrewerResponse> response) {
										// The list refresh is dispatched before the id is cleared;
										// in the reverse order the negative-id guard would drop
										// it.
										dispatch(new Action.RefreshBrewers());
										brewerId = -1;
									}},
								new Action1<Throwable>() {
									@Override
									public final void call(Throwable throwable) {
										Log.e(DataStore.class.getName(), "Error deleting Brewer", throwable);
									}});
	}

	private final void getBrewer() {
		// No id check here; dispatch and the timer both ensure brewerId is non-negative before
		// calling.
		Single<RestAPI.Response<Brewer>> brewerById = getParentDataStore().getApi().getBrewer(brewerId);
		Single<APIResult<Brewer>> unwrapped = brewerById
				.compose(new Single.Transformer<RestAPI.Response<Brewer>, APIResult<Brewer>>() {
					@Override
					public final Single<APIResult<Brewer>> call(Single<RestAPI.Response<Brewer>> single) {
						return DataStoreKt.checkError(single);
					}});
		Single<APIResult<Brewer>> singleResult = unwrapped.subscribeOn(Schedulers.io());
		this.brewerRequest.onNext(singleResult);
	}

	private final void updateBrewerFirmware() {
		// Same shape as the rename: a success refreshes the brewer and the list, a failure is only
		// logged.
		getParentDataStore().getApi().updateBrewerFirmware(brewerId)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
								new Action1<RestAPI.Response<Boolean>>() {
									@Override
									public final void call(RestAPI.Response<Boolean> response) {
										dispatch(new Action.RefreshBrewer());
										dispatch(new Action.RefreshBrewers());
									}},
								new Action1<Throwable>() {
									@Override
									public final void call(Throwable throwable) {
										Log.e(DataStore.class.getName(), "Error updating Brewer firmware", throwable);
									}});
	}

	/**
	 * Firmware status is fetched only on RefreshFirmwareStatus; neither the timer nor a network
	 * connect requests it.
	 */
	private final void getFirmwareStatus() {
		Single<RestAPI.Response<FirmwareStatus>> brewerFirmware = getParentDataStore().getApi().getBrewerFirmware(brewerId);
		Single<APIResult<FirmwareStatus>> unwrapped = brewerFirmware
				.compose(new Single.Transformer<RestAPI.Response<FirmwareStatus>, APIResult<FirmwareStatus>>() {
					@Override
					public final Single<APIResult<FirmwareStatus>> call(Single<RestAPI.Response<FirmwareStatus>> single) {
						return DataStoreKt.checkError(single);
					}});
		Single<APIResult<FirmwareStatus>> singleResult = unwrapped.subscribeOn(Schedulers.io());
		this.firmwareStatusRequest.onNext(singleResult);
	}
}
