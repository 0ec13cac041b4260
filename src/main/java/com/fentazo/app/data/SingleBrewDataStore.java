/*
 * Keeps one brew and the full recipe list for the brew chosen by brewId, both fetched through the
 * parent store's API. Each fetch pushes a ready-made Single onto a PublishSubject, and the
 * inherited getLatestResult turns each subject into the observable that callers read. dispatch
 * handles the brew actions and passes the rest to the parent, but while brewId is negative it
 * drops every action, so setBrewId has to be called before any refresh.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.Recipe;

import java.util.List;

import rx.Observable;
import rx.Single;
import rx.lang.kotlin.SubjectsKt;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public final class SingleBrewDataStore extends DataStoreChild {

	public SingleBrewDataStore(DataStoreImplementation parentDataStore) {
		super(parentDataStore);
		// Field initializers run right after super(), before this body, so both request subjects
		// already exist when passed to getLatestResult.
		brewObservable = getLatestResult(brewRequest);
		recipesObservable = getLatestResult(recipesRequest);
	}

	/**
	 * -1 means no brew; since dispatch ignores everything while it is negative, SetBrew can change
	 * the id only once a valid id is set.
	 */
	private int brewId = -1;

	private final PublishSubject<Single<APIResult<Brew>>> brewRequest = SubjectsKt.PublishSubject();
	private final PublishSubject<Single<APIResult<List<Recipe>>>> recipesRequest = SubjectsKt.PublishSubject();

	private final Observable<APIResult<Brew>> brewObservable;
	private final Observable<APIResult<List<Recipe>>> recipesObservable;

	public final Observable<APIResult<Brew>> getBrewObservable() {
		return this.brewObservable;
	}

	public final Observable<APIResult<List<Recipe>>> getRecipesObservable() {
		return this.recipesObservable;
	}

	public final int getBrewId() {
		return this.brewId;
	}

	public final void setBrewId(int brewId) {
		this.brewId = brewId;
	}

	@Override
	public void dispatch(Action action) {
		if (this.brewId < 0) return;
		if (action instanceof Action.SetBrew) {
			this.brewId = ((Action.SetBrew)action).getId();
		}
		else if (action instanceof Action.RefreshBrew) {
			this.getBrew();
			// A brew refresh also refreshes recipes, so the recipe lookup matches the newly loaded
			// brew.
			dispatch(new Action.RefreshRecipes());
		}
		else if (action instanceof Action.RefreshRecipes) {
			getRecipes();
		}
		else getParentDataStore().dispatch(action);
	}

	@Override
	public void networkConnected() {
		// Because RefreshBrew already dispatches RefreshRecipes, a connect sends one brew request
		// and two recipe requests.
		dispatch(new Action.RefreshBrew());
		dispatch(new Action.RefreshRecipes());
	}

	@Override
	public void networkDisconnected() { }

	private final void getBrew() {
		PublishSubject<Single<APIResult<Brew>>> subject = this.brewRequest;
		Single<RestAPI.Response<Brew>> brew = getParentDataStore().getApi().getBrew(brewId);
		Single<APIResult<Brew>> unwrapped = brew
				.compose(new Single.Transformer<RestAPI.Response<Brew>, APIResult<Brew>>(){
					@Override
					public final Single<APIResult<Brew>> call(Single<RestAPI.Response<Brew>> single) {
						return DataStoreKt.checkError(single);
					}});
		Single<APIResult<Brew>> resultSingle = unwrapped
				.subscribeOn(Schedulers.io());
		// A PublishSubject replays nothing, so only those already subscribed to the subject
		// receive this request.
		subject.onNext(resultSingle);
	}

	private final void getRecipes() {
		PublishSubject<Single<APIResult<List<Recipe>>>> subject = this.recipesRequest;
		Single<RestAPI.Response<List<Recipe>>> recipes = getParentDataStore().getApi().getRecipes();
		Single<APIResult<List<Recipe>>> unwrapped = recipes
				.compose(new Single.Transformer<RestAPI.Response<List<Recipe>>, APIResult<List<Recipe>>>() {
					@Override
					public final Single<APIResult<List<Recipe>>> call(Single<RestAPI.Response<List<Recipe>>> single) {
						return DataStoreKt.checkError(single);
					}});
		Single<APIResult<List<Recipe>>> resultSingle = unwrapped
				.subscribeOn(Schedulers.io());
		subject.onNext(resultSingle);
	}
}
