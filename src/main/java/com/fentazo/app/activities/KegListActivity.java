/*
 * When a recipe is picked from the inherited list, dispatches an AddKeg action named after it,
 * dated now and due 1209600000 ms later, then closes the screen.
 */
package com.fentazo.app.activities;

import android.util.Log;

import com.fentazo.app.data.Action;
import com.fentazo.app.network.model.Recipe;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class KegListActivity extends BrewPrintListActivity {
  @Override
  public void onRecipeSelected(Recipe item) {
    Intrinsics.checkNotNullParameter(item, "item");
    // Logs under BrewPrintListActivity's class name as the tag.
    Log.d(BrewPrintListActivity.class.getName(), (new StringBuilder()).append("Recipe selected: ").append(item.getName()).append(", recipeId = ").append(item.getRecipeId()).toString());
    // keg is due two weeks from now
    this.getDispatcher().dispatch(new Action.AddKeg(item.getName(), new Date(), new Date((new Date()).getTime() + 1209600000L)));
    this.finish();
  }
}
