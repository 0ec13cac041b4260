/*
 * Feeds the second input of the combined brewer page stream. On success the status goes in the
 * middle slot and the brewer stays null, so merge takes the brewer from the other page; a result
 * that is neither Value nor Error throws NoWhenBranchMatchedException.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.FirmwareStatus;

import kotlin.NoWhenBranchMatchedException;

import rx.functions.Func1;

// Maps a firmware status load result to a page holding only the status or an error.
final class BrewerPageFromFirmwareStatus<T, R> implements Func1 {
    public static final BrewerPageFromFirmwareStatus INSTANCE = new BrewerPageFromFirmwareStatus<>();

    @Override
    public Object call(Object result) {
        return call((APIResult) result);
    }

    public final BrewerPage call(APIResult<FirmwareStatus> result) {
        if (result instanceof APIResult.Value) {
            return new BrewerPage(null, (FirmwareStatus) ((APIResult.Value) result).getValue(), null);
        }
        if (result instanceof APIResult.Error) {
            return new BrewerPage(null, null, "Could not load Firmware data");
        }
        throw new NoWhenBranchMatchedException();
    }
}
