/*
 * Turns Action values into REST calls and exposes the results as shared RxJava observables. Each
 * list of shelf recipes, recipes, kegs, brewers and brews, plus the single brew, has a
 * BehaviorSubject of pending Single requests: a refresh method pushes a new Single, and
 * getLatestResult runs only the newest one and replays its result on the main thread. The selected
 * brewer id combined with the brewer list yields the current brewer; that drives a timed poll of
 * its current brew, which in turn drives a fetch of history, recipe and time series. Mutating
 * actions call the API and push a matching refresh on success, network events fan out to child
 * stores and trigger refreshes, and shutdownSignal ends the long-lived chains.
 */
package com.fentazo.app.data

import android.content.Context
import android.util.Log
import com.fentazo.app.network.RestAPI
import com.fentazo.app.network.UpdateBrewNameRequestBody
import com.fentazo.app.network.UpdateBrewNoteRequestBody
import com.fentazo.app.network.UpdateBrewProfileRequestBody
import com.fentazo.app.network.model.AddKegRequestBody
import com.fentazo.app.network.model.AddShelfRecipeRequestBody
import com.fentazo.app.network.model.Brew
import com.fentazo.app.network.model.BrewSummary
import com.fentazo.app.network.model.BrewTimeSeries
import com.fentazo.app.network.model.Brewer
import com.fentazo.app.network.model.Keg
import com.fentazo.app.network.model.Recipe
import com.fentazo.app.network.model.ShelfRecipe
import com.fentazo.app.network.model.ShelfRecipeState
import com.fentazo.app.network.model.UpdateKegRequestBody
import com.fentazo.app.network.model.UpdateShelfRecipeRequestBody
import rx.Observable
import rx.Single
import rx.functions.Func2
import rx.functions.Func3
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Serves as both the Dispatcher that accepts actions and the DataStoreInterface that hands out
 * observables; child stores built through createChildDataStore receive its network and shutdown
 * events.
 */
class DataStoreImplementation(val api: RestAPI,
                              val context: Context) : Dispatcher, DataStoreInterface {

  /**
   * Children registered by createChildDataStore; networkConnected, networkDisconnected and
   * shutdown forward to every entry, and removeChildDataStore takes one out.
   */
  private val childDataStores: ArrayList<DataStoreChild> = ArrayList()
  /**
   * A single onNext here completes each chain that ends in takeUntil(shutdownSignal).
   */
  private val shutdownSignal: PublishSubject<Unit> = PublishSubject.create()

  /**
   * Created without an initial value, so the matching observable emits nothing until the first
   * refresh pushes a request.
   */
  private val brewPrintsRequests = BehaviorSubject.create<Single<APIResult<List<ShelfRecipe>>>>()
  private val brewPrintsObservable: Observable<APIResult<List<ShelfRecipe>>> = getLatestResult(brewPrintsRequests)

  private val brewPrintListRequests = BehaviorSubject.create<Single<APIResult<List<Recipe>>>>()
  private val brewPrintListObservable: Observable<APIResult<List<Recipe>>> = getLatestResult(brewPrintListRequests)

  private val kegsRequest = BehaviorSubject.create<Single<APIResult<List<Keg>>>>()
  private val kegsObservable: Observable<APIResult<List<Keg>>> = getLatestResult(kegsRequest)

  private val brewersRequest = BehaviorSubject.create<Single<APIResult<List<Brewer>>>>()
  private val brewersObservable: Observable<APIResult<List<Brewer>>> = getLatestResult(brewersRequest)

  private val brewsRequest = BehaviorSubject.create<Single<APIResult<List<BrewSummary>>>>()
  private val brewsObservable: Observable<APIResult<List<BrewSummary>>> = getLatestResult(brewsRequest)

  /**
   * Starts at null so combineLatest below can emit once brewers arrive; firstOrNull compares each
   * brewerId with the id, so a null id matches no brewer that has a brewerId set and yields null.
   */
  private val currentSelectedBrewerIdSubject : BehaviorSubject<Int?> = BehaviorSubject.create(null as Int?)

  /**
   * Emits only after both sources have emitted, then again on any change; for example id 3 and a
   * list with brewerIds 1 and 3 yields brewer 3, while an Error result yields null.
   */
  private val currentSelectedBrewerObservable : Observable<Brewer?> =
      Observable.combineLatest(
        currentSelectedBrewerIdSubject,
        brewersObservable,
        Func2 { id, result ->
          when (result) {
            is APIResult.Value -> result.value.firstOrNull { it.brewerId == id }
            is APIResult.Error -> null
          }
        })

  /** The finished brew that last triggered a brewer refresh. */
  private var refreshedFinishedBrewId: Int? = null

  /**
   * switchMap drops the previous brewer's poll when the selected brewer changes. The lambda reads
   * brewObservable, declared further down, only at subscription time; replay(1).refCount()
   * subscribes nothing during construction, so the later initialization is in place by then.
   */
  private val currentBrewObservable : Observable<Brew?> =
      currentSelectedBrewerObservable
          .switchMap { brewer ->
            val currentBrew: Observable<Brew?>
            // A brewer without a current brew produces one null and starts no timer.
            if (brewer?.currentBrewId == null) {
              currentBrew = Observable.just(null)
            }
            else {
              // Periodically re-requests the brew status and pairs it with the latest fetched brew
              currentBrew = Observable.combineLatest(
                  Observable.timer(0, REFRESH_TIME_INTERVAL_SECONDS, TimeUnit.SECONDS)
                      .doOnNext { brewer.currentBrewId?.let { refreshBrewStatus(it) } },
                  brewObservable,
                  Func2 { time, result ->
                    when (result) {
                      is APIResult.Value -> {
                        // The timer fires at once and then every REFRESH_TIME_INTERVAL_SECONDS,
                        // each tick requesting a fresh brew; combineLatest re-emits with the
                        // latest brew on every tick and every brewObservable emission.
                        val brew = result.value
                        // brewObservable is also fed by other refreshBrewStatus callers, so a brew
                        // of another brewer, or not this brewer's current one, is mapped to null
                        // here.
                        if (brew.brewerId == brewer.brewerId &&
                            brew.brewId == brewer.currentBrewId) {
                          result.value
                        } else {
                          null
                        }
                      }
                      is APIResult.Error -> null
                    }
                  }
              )
            }
            return@switchMap currentBrew
          }
          .doOnNext { brew -> brew?.let {
            // A completed or aborted brew triggers a brewer refresh, so the brewer's currentBrewId
            // can be re-read. This fires once for each such brew: while the server still reports it
            // as current, each refresh restarts the poll, which emits the brew again at once.
            if ((brew.isComplete == true || brew.isAborted == true) && brew.brewId != refreshedFinishedBrewId) {
              // The id is recorded before dispatching, so further emissions of the same finished
              // brew fail the inequality check.
              refreshedFinishedBrewId = brew.brewId
              Log.d("currentBrewObservable", "Brew finished, refreshing brewers")
              dispatch(Action.RefreshBrewers())
            }
            return@doOnNext
          }}
          .takeUntil(shutdownSignal)
          .replay(1)
          .refCount()


  /**
   * Fed only by refreshBrewStatus; since getLatestResult uses switchMap, a newer status request
   * cancels an older one still in flight.
   */
  private val brewRequest = BehaviorSubject.create<Single<APIResult<Brew>>>()
  val brewObservable : Observable<APIResult<Brew>> =
      getLatestResult(brewRequest)
          .takeUntil(shutdownSignal)


  /**
   * Every current-brew emission, including each poll tick, restarts three parallel fetches;
   * switchMap cancels a set still in flight, and zip waits for one result from each before
   * emitting.
   */
  private val currentBrewAndRecipeObservable : Observable<APIResult<BrewRecipeAndLogData?>> =
      currentBrewObservable
          .switchMap { currentBrew ->
            if (currentBrew == null) {
              // A missing brew emits a null element rather than an APIResult, so subscribers must
              // accept null.
              return@switchMap Observable.just<APIResult<BrewRecipeAndLogData?>>(null)
            }
            val brewHistoryObservable: Observable<APIResult<RestAPI.HistoryLogs>>
                = api.getBrewHistory(currentBrew.brewId)
                  .subscribeOn(Schedulers.io())
                  .compose { it.checkError() }
                  .toObservable()

            val timeSeriesObservable: Observable<APIResult<BrewTimeSeries>>
                = api.getTimeSeries(currentBrew.brewId)
                  .subscribeOn(Schedulers.io())
                  .compose { it.checkError() }
                  .toObservable()

            val recipeId = currentBrew.recipeId
            // The recipe is found by listing all recipes and picking the one with the brew's
            // recipeId; without a recipeId no call is made and the result is Value(null).
            val recipeObservable = if (recipeId != null) {
              api.getRecipes()
                  .subscribeOn(Schedulers.io())
                  .map { response ->
                    val recipe = response.response?.firstOrNull {
                      it.recipeId == recipeId
                    }
                    // The server's errorCode is carried over so the next step can still tell
                    // failure from success.
                    return@map RestAPI.Response(response.errorCode, recipe)
                  }
                  .toObservable()
                  .map { response ->
                    if (response.errorCode != 0) {
                      // A nonzero errorCode becomes an Error holding a RESTException together with
                      // whatever recipe matched, possibly null.
                      APIResult.Error<Recipe?>(RestAPI.RESTException(response.errorCode), response.response)
                    } else {
                      APIResult.Value<Recipe?>(response.response)
                    }
                  }
                  .onErrorReturn {
                    // A thrown exception is turned into an Error item, so zip receives a value
                    // instead of a terminal error.
                    APIResult.Error(it)
                  }
            } else {
              Observable.just<APIResult<Recipe?>>(APIResult.Value(null))
            }

            return@switchMap Observable.zip(
                brewHistoryObservable, recipeObservable, timeSeriesObservable,
                Func3<APIResult<RestAPI.HistoryLogs>, APIResult<Recipe?>, APIResult<BrewTimeSeries>, APIResult<BrewRecipeAndLogData?>>
                { history, recipe, timeSeries ->
                  val recipeResult: Recipe? = recipe.unwrapWithDefault(null)
                  // Each part is unwrapped with a null default and the outcome is always wrapped
                  // in Value; missing history gives an empty log list.
                  val brewLogsResult = history.unwrapWithDefault<RestAPI.HistoryLogs?>(null)?.logs ?: listOf()
                  val timeSeriesResult = timeSeries.unwrapWithDefault<BrewTimeSeries?>(null)
                  APIResult.Value(BrewRecipeAndLogData(currentBrew, recipeResult, brewLogsResult, timeSeriesResult))
                }
            )
          }
          .takeUntil(shutdownSignal)
          .replay(1)
          .refCount()

  companion object {
    // Seconds between polls of the current brew's status.
    val REFRESH_TIME_INTERVAL_SECONDS = 60L
  }

  /**
   * Runs on the caller's thread; branches with empty bodies do nothing in this class, and
   * SelectBrewer feeds the selected-brewer chain directly.
   */
  override fun dispatch(action: Action) {
    when (action) {
      is Action.SetBrewer -> {}
      is Action.RefreshBrewer -> {}
      is Action.UpdateBrewTemperature -> updateBrewTemperature(action.brewId, action.zone2)
      is Action.UpdateBrewName -> updateBrewName(action.brewId, action.name)
      is Action.UpdateBrewerName -> {}
      is Action.DeleteBrewer -> {}
      is Action.UpdateBrewerFirmware -> {}
      is Action.RefreshFirmwareStatus -> {}
      is Action.SetBrew -> {}
      is Action.RefreshBrew -> {}
      is Action.RefreshRecipes -> {}
      is Action.RefreshBrewPrints -> refreshBrewPrints()
      is Action.RefreshBrewPrintList -> refreshBrewPrintList()
      is Action.AddToShelf -> addToShelf(action.recipeId)
      is Action.UpdateShelfRecipe -> updateShelfRecipe(action.shelfRecipeId, action.state)
      is Action.DeleteShelfRecipe -> deleteShelfRecipe(action.shelfRecipeId)
      is Action.RefreshKegsList -> refreshKegs()
      is Action.AddKeg -> addKeg(action.name, action.createdAt, action.endDate)
      is Action.DeleteKeg -> deleteKeg(action.id)
      is Action.RefreshBrewers -> getBrewers()
      is Action.SelectBrewer -> currentSelectedBrewerIdSubject.onNext(action.brewerId)
      is Action.MoveToKegging -> moveToKegging(action.brewId)
      is Action.MoveToStorage -> moveToStorage(action.brewId)
      is Action.UpdateKeg -> updateKeg(action.kegId, action.name, action.dueDate)
      is Action.RefreshBrews -> getBrews()
      is Action.UpdateBrewNote -> updateBrewNote(action.brewId, action.note)
      is Action.Shutdown -> shutdown()
    }
  }

  /**
   * Needs T to have a constructor taking exactly a DataStoreImplementation, otherwise
   * getConstructor throws NoSuchMethodException; the new child is registered for network and
   * shutdown events.
   */
  override fun <T : DataStoreChild> createChildDataStore(classType: Class<T>): T {
    val childDataStore = classType.getConstructor(DataStoreImplementation::class.java).newInstance(this)
    childDataStores.add(childDataStore)
    return childDataStore
  }

  override fun getCurrentSelectedBrewerObservable(): Observable<Brewer?> {
    return currentSelectedBrewerObservable
  }

  override fun getCurrentBrewObservable(): Observable<Brew?> {
    return currentBrewObservable
  }

  override fun getCurrentBrewAndRecipeObservable(): Observable<APIResult<BrewRecipeAndLogData?>> {
    return currentBrewAndRecipeObservable
  }

  override fun getBrewPrintListObservable(): Observable<APIResult<List<Recipe>>> {
    return brewPrintListObservable
  }

  /**
   * Only builds the request; getLatestResult subscribes to it when the subject emits it, and
   * subscribeOn moves the whole call, checkError included, onto the io scheduler.
   */
  private fun refreshBrewPrintList() {
    brewPrintListRequests.onNext(
        api.getRecipes()
        .compose { it.checkError() }
        .subscribeOn(Schedulers.io())
    )
  }

  override fun getBrewPrintsObservable(): Observable<APIResult<List<ShelfRecipe>>> {
    return brewPrintsObservable
  }

  /**
   * Same request pattern as refreshBrewPrintList, for the shelf.
   */
  private fun refreshBrewPrints() {
    brewPrintsRequests.onNext(
        api.getShelf()
        .compose { it.checkError() }
        .subscribeOn(Schedulers.io())
    )
  }

  /**
   * Adds the recipe in the Normal state, then re-reads the shelf on success; a failure is only
   * logged and leaves the shelf list as it was.
   */
  private fun addToShelf(recipeId: Int) {
    api.addShelfRecipe(AddShelfRecipeRequestBody(recipeId, ShelfRecipeState.Normal.value))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess { _ -> refreshBrewPrints() }
        .subscribe(
            {},
            { e: Throwable -> Log.e(DataStore::class.java.name, "Error adding Recipe", e) }
        )
  }

  /**
   * Sends the state's value and re-reads the shelf on success.
   */
  private fun updateShelfRecipe(shelfRecipeId: Int, state: ShelfRecipeState) {
    api.updateShelfRecipe(shelfRecipeId, UpdateShelfRecipeRequestBody(state.value))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess { _ -> refreshBrewPrints() }
        .subscribe(
            {},
            { e: Throwable -> Log.e(DataStore::class.java.name, "Error updating Recipe", e) }
        )
  }

  /**
   * Re-reads the shelf on success; failures are only logged.
   */
  private fun deleteShelfRecipe(shelfRecipeId: Int) {
    api.deleteShelfRecipe(shelfRecipeId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess { _ -> refreshBrewPrints() }
        .subscribe(
            {},
            { e: Throwable -> Log.e(DataStore::class.java.name, "Error deleting Recipe", e) }
        )
  }

  /**
   * Internal so other code can force a status read; the result arrives through brewObservable and
   * thus the current-brew poll.
   */
  internal fun refreshBrewStatus(id: Int) {
    brewRequest.onNext(
        api.getBrew(id)
            .compose { it.checkError() }
            .subscribeOn(Schedulers.io())
    )
  }

  /**
   * delay holds the success signal for two seconds, so the brew is re-read two seconds after the
   * server replies.
   */
  private fun updateBrewTemperature(id: Int, temperature: Int) {
    api.updateBrewProfile(id, UpdateBrewProfileRequestBody(temperature))
        .delay(2L, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess { _ -> refreshBrewStatus(id) }
        .subscribe(
            {},
          { e: Throwable -> Log.e(DataStore::class.java.name, "Error updating Brew Pofile", e) }
        )
  }

  /**
   * Unlike the temperature update, the brew is re-read as soon as the reply arrives.
   */
  private fun updateBrewName(id: Int, name: String) {
    api.updateBrewName(id, UpdateBrewNameRequestBody(name))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess { _ -> refreshBrewStatus(id) }
        .subscribe(
            {},
          { e: Throwable -> Log.e(DataStore::class.java.name, "Error updating Brew Pofile", e) }
        )
  }

  /**
   * Each result updates brewersObservable, which re-evaluates the selected brewer and may restart
   * the current-brew poll.
   */
  private fun getBrewers() {
    brewersRequest.onNext(
        api.getBrewers()
            .compose { it.checkError() }
            .subscribeOn(Schedulers.io())
    )
  }

  override fun getBrewersObservable(): Observable<APIResult<List<Brewer>>> {
    return brewersObservable
  }

  override fun getKegsObservable(): Observable<APIResult<List<Keg>>> {
    return kegsObservable
  }

  /**
   * Same request pattern as the other list refreshes, for kegs.
   */
  private fun refreshKegs() {
    kegsRequest.onNext(
        api.getKegs()
        .compose { it.checkError() }
        .subscribeOn(Schedulers.io())
    )
  }

  /**
   * Re-reads the keg list on success; failures are only logged.
   */
  private fun addKeg(name: String, createdAt: Date, dueDate: Date) {
    api.addKeg(AddKegRequestBody(name, createdAt, dueDate))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess { _ -> refreshKegs() }
        .subscribe(
            {},
          { e: Throwable -> Log.e(DataStore::class.java.name, "Error adding Keg", e) }
        )
  }

  /**
   * Re-reads the keg list on success; failures are only logged.
   */
  private fun deleteKeg(kegId: Int) {
    api.deleteKeg(kegId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess { _ -> refreshKegs() }
        .subscribe(
            {},
            { e: Throwable -> Log.e(DataStore::class.java.name, "Error deleting Keg", e) }
        )
  }

  /**
   * The lambda's parameter shadows id; updateBrewToMode passes the same value, so the result is
   * unchanged.
   */
  private fun moveToKegging(id: Int) {
    updateBrewToMode(id, { id -> api.updateBrewToKegMode(id) })
  }

  private fun moveToStorage(id: Int) {
    updateBrewToMode(id, { id -> api.updateBrewToStorageMode(id) })
  }

  /**
   * fxn receives the brew id; the Boolean in the response is ignored, any success re-reads the
   * brew two seconds after the reply, and errors are only logged.
   */
  private fun updateBrewToMode(id: Int, fxn: (Int) -> Single<RestAPI.Response<Boolean?>>) {
    fxn(id)
        .delay(2L, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess { _ -> refreshBrewStatus(id) }
        .subscribe (
            {},
          { e: Throwable -> Log.e(DataStore::class.java.name, "Error updating brew", e) }
        )
  }

  /**
   * Refreshes through dispatch, which lands in refreshKegs just as the add and delete paths do
   * directly.
   */
  private fun updateKeg(kegId: Int, name: String, endDate: Date) {
    api.updateKeg(kegId, UpdateKegRequestBody(name, endDate))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { _ -> dispatch(Action.RefreshKegsList()) },
          { e: Throwable -> Log.e(DataStore::class.java.name, "Error updating Keg", e) }
        )
  }

  /**
   * Same request pattern as the other list refreshes, for brew summaries.
   */
  private fun getBrews() {
    brewsRequest.onNext(api.getBrews()
        .compose { it.checkError() }
        .subscribeOn(Schedulers.io())
    )
  }

  override fun getBrewsObservable(): Observable<APIResult<List<BrewSummary>>> {
    return brewsObservable
  }

  /**
   * After the note is saved the brew summary list is refreshed, not the single brew status.
   */
  private fun updateBrewNote(id: Int, text: String) {
    api.updateBrewNote(id, UpdateBrewNoteRequestBody(text))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { _ -> dispatch(Action.RefreshBrews()) },
          { e: Throwable -> Log.e(DataStore::class.java.name, "Error updating brew note", e) }
        )
  }

  // Emits the result of the most recent request only, replaying the last one to new subscribers
  private fun <T> getLatestResult(subject: BehaviorSubject<Single<APIResult<T>>>): Observable<APIResult<T>> {
    // switchMap drops an in-flight request when a newer one arrives, so a slow older response
    // never overwrites a newer one. Requests come from the main thread and from the poll timer;
    // serialize() keeps two at once from both being dropped.
    return subject
        .serialize()
        .switchMap { networkCall ->
          networkCall.toObservable()
        }
        .observeOn(AndroidSchedulers.mainThread())
        .takeUntil(shutdownSignal)
        .replay(1)
        .autoConnect()
  }

  /**
   * Iterates a copy so a child's shutdown may call removeChildDataStore without disturbing the
   * loop; children stop before the signal completes this store's chains.
   */
  fun shutdown() {
    val tmp = ArrayList(childDataStores)
    for (item in tmp) {
      item.shutdown()
    }
    shutdownSignal.onNext(Unit)
  }

  /**
   * Children are told first, then every list is re-requested; since the request subjects start
   * empty, these dispatches are what make the lists emit.
   */
  override fun networkConnected() {
    for (dataStoreChild in childDataStores) {
      dataStoreChild.networkConnected()
    }
    // A brewer refresh also re-evaluates the selected brewer and therefore the current-brew poll.
    dispatch(Action.RefreshBrewers())
    dispatch(Action.RefreshBrewPrints())
    dispatch(Action.RefreshKegsList())
    dispatch(Action.RefreshBrewPrintList())
    dispatch(Action.RefreshBrews())
  }

  /**
   * Only forwards to children; nothing here stops polling or cancels requests.
   */
  override fun networkDisconnected() {
    for (dataStoreChild in childDataStores) {
      dataStoreChild.networkDisconnected()
    }
  }

  /**
   * Unregisters a child so it stops receiving network events and is skipped by shutdown.
   */
  fun removeChildDataStore(dataStoreChild: DataStoreChild) {
    childDataStores.remove(dataStoreChild)
  }
}
