/*
 * Robolectric tests of the shelf's two tabs, fed by the stub hosts, plus direct checks of the
 * search ranking and of keg times at their limits. openShelf reaches a tab through the drawer and
 * returns the RecyclerView of the tab fragment that is resumed. cell forces a large layout pass so
 * rows are bound, then maps a label back to its row; shownCell polls cell until that row exists.
 * Tests press rows and then act on the dialog that the inherited dialog() helper returns. Edit
 * mode is switched on through the toolbar item with id 1, which makes the rows' delete and rename
 * buttons visible.
 */
package com.fentazo.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentazo.app.activities.BrewPrintListActivity;
import com.fentazo.app.activities.KegListActivity;
import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.activities.StartBrewActivity;
import com.fentazo.app.activities.WebActivity;
import com.fentazo.app.adapters.InStockViewHolder;
import com.fentazo.app.fragments.MyShelfBrewPrintsListFragment;
import com.fentazo.app.fragments.MyShelfFragment;
import com.fentazo.app.fragments.MyShelfKegsListFragment;
import com.fentazo.app.network.model.Keg;
import com.fentazo.app.util.DateUtils;
import com.fentazo.app.util.SearchFilter;
import com.fentazo.app.views.ConditioningTimerView;
import com.fentazo.app.views.KegProgressView;
import com.fentazo.app.views.NumberPickerView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26-J31: the shelf's BrewPrints and Kegs tabs, adding recipes and kegs, conditioning time, rename and delete. */
public class ShelfJobsTest extends AppTest {
    /**
     * One day in milliseconds: 24 × 3600 = 86 400, then × 1000L gives 86 400 000 as a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** Logs in, opens "my shelf" from the drawer and the given tab; returns that tab's list. */
    private static RecyclerView openShelf(MainActivity main, int tab) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myshelf, 0);
        // The pattern match yields the fragment or null, so waitFor keeps polling until the drawer
        // has put the shelf in the container.
        MyShelfFragment shelf = waitFor("my shelf", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container) instanceof MyShelfFragment f ? f : null);
        // Selecting before both tabs exist would make getTabAt return null.
        waitFor("tabs", () -> ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount() == 2);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Index 0 is the BrewPrints list; any other index means Kegs.
        Class<?> type = tab == 0 ? MyShelfBrewPrintsListFragment.class : MyShelfKegsListFragment.class;
        // The child manager can hold both tab fragments. Requiring the resumed one returns the
        // selected tab's view, which is cast as the list itself.
        return waitFor("the shelf tab", () -> {
            for (Fragment f : shelf.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.isResumed()) return (RecyclerView) f.getView();
            return null;
        });
    }

    /** The list's cell that shows the text, after a layout pass tall enough for every row; or null. */
    private static View cell(RecyclerView list, String text) {
        // Exact 1080 × 4000 specs give the list room to bind every row these tests use; without a
        // layout pass it has no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches substrings ignoring case, so the loop keeps only visible
        // views whose whole text is equal. For example, "Pale Ale" does not pick the India Pale
        // Ale row.
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return list.findContainingItemView(v);
        return null;
    }

    private static View shownCell(RecyclerView list, String text) {
        return waitFor("a cell showing " + text, () -> cell(list, text));
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, parent before children, and returns the first match or null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Presses the tab's "Edit" item in the toolbar. */
    private static void edit(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The item is added to the toolbar menu only after the tab is set up, so it is waited for
        // before being pressed.
        waitFor("the Edit item", () -> toolbar.getMenu().findItem(1) != null);
        toolbar.getMenu().performIdentifierAction(1, 0);
    }

    @Test
    public void shelfSplitsInStockAndOnOrderAndManagesThem() {
        MainActivity main = logIn();
        RecyclerView list = openShelf(main, 0);
        View paleAle = shownCell(list, "Pale Ale");
        // Rows are told apart by holder type: in-stock rows use InStockViewHolder and on-order
        // rows use another holder.
        assertTrue(list.getChildViewHolder(paleAle) instanceof InStockViewHolder);
        assertTrue(!(list.getChildViewHolder(shownCell(list, "Hoppy IPA")) instanceof InStockViewHolder));

        paleAle.performClick();
        dialog().findViewById(R.id.shelf_start_brew_button).performClick();
        Intent start = nextStarted(main);
        assertEquals(StartBrewActivity.class.getName(), start.getComponent().getClassName());
        // The recipe's id reaches StartBrewActivity as ARG_RECIPE_ID; -1 would mean the extra is
        // missing.
        assertEquals(1, start.getIntExtra("ARG_RECIPE_ID", -1));
        cell(list, "Pale Ale").performClick();
        dialog().findViewById(R.id.shelf_brewprint_details_button).performClick();
        Intent details = nextStarted(main);
        assertEquals(WebActivity.class.getName(), details.getComponent().getClassName());
        // The extra's key is not relied on; the whole bundle's text only has to contain the
        // recipe's page path.
        assertTrue(details.getExtras().toString().contains("/brewprints/pale-ale.html"));

        shownCell(list, "Hoppy IPA").performClick();
        dialog().findViewById(R.id.shelf_move_to_in_stock_button).performClick();
        // Moving the recipe rebinds its row with the in-stock holder type, so both the row and its
        // holder are rechecked on each poll.
        waitFor("Hoppy IPA in stock", () -> cell(list, "Hoppy IPA") != null
                && list.getChildViewHolder(cell(list, "Hoppy IPA")) instanceof InStockViewHolder);

        edit(main);
        View delete = shownCell(list, "Pale Ale").findViewById(R.id.brewprint_cell_delete_button);
        // The delete button is part of every row but is shown only once edit mode is on.
        waitFor("delete buttons", delete::isShown);
        delete.performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("Pale Ale deleted", () -> cell(list, "Pale Ale") == null);
    }

    @Test
    public void addTileAddsAChosenRecipeToTheShelf() {
        MainActivity main = logIn();
        RecyclerView list = openShelf(main, 0);
        shownCell(list, "Pale Ale");
        shownCell(list, "Add").performClick();
        Intent intent = nextStarted(main);
        assertEquals(BrewPrintListActivity.class.getName(), intent.getComponent().getClassName());
        BrewPrintListActivity catalogue = start(BrewPrintListActivity.class, intent);
        RecyclerView recipes = catalogue.findViewById(R.id.brew_print_list);
        // The catalogue lists 5 recipes and the "stout" search narrows it to 1.
        waitFor("the catalogue", () -> recipes.getAdapter().getItemCount() == 5);
        ((EditText) catalogue.findViewById(R.id.brew_print_list_search)).setText("stout");
        waitFor("the search", () -> recipes.getAdapter().getItemCount() == 1);
        shownCell(recipes, "Irish Stout").performClick();
        // Picking a recipe closes the catalogue, and the shelf then shows it as in stock.
        assertTrue(catalogue.isFinishing());
        assertTrue(list.getChildViewHolder(shownCell(list, "Irish Stout")) instanceof InStockViewHolder);
    }

    @Test
    public void kegsTabShowsEachKegAndAddsOneFromARecipe() {
        MainActivity main = logIn();
        RecyclerView list = openShelf(main, 1);
        View keg = shownCell(list, "Stout Keg");
        // Month name, then a two-digit day, a comma and a four-digit year.
        assertTrue(text(keg, R.id.keg_cell_created_at).matches("[A-Z][a-z]+ \\d\\d, \\d{4}"));
        assertEquals("1 week 2 days remaining", text(keg, R.id.keg_cell_time_remaining));
        // Tolerance 0.01 around 4/14 ≈ 0.286.
        assertEquals(4 / 14f, ((KegProgressView) keg.findViewById(R.id.keg_cell_progress)).getProgress(), 0.01);

        shownCell(list, "Add").performClick();
        Intent intent = nextStarted(main);
        assertEquals(KegListActivity.class.getName(), intent.getComponent().getClassName());
        KegListActivity picker = start(KegListActivity.class, intent);
        RecyclerView recipes = picker.findViewById(R.id.brew_print_list);
        shownCell(recipes, "Wheat Beer").performClick();
        assertTrue(picker.isFinishing());
        View added = shownCell(list, "Wheat Beer");
        // A keg made from Wheat Beer starts with 13 days to go.
        assertEquals("1 week 6 days remaining", text(added, R.id.keg_cell_time_remaining));
    }

    @Test
    public void tappingAKegChangesItsConditioningTime() {
        MainActivity main = logIn();
        RecyclerView list = openShelf(main, 1);
        shownCell(list, "Stout Keg").performClick();
        AlertDialog dialog = dialog();
        ConditioningTimerView timer = find(dialog.getWindow().getDecorView(), ConditioningTimerView.class);
        // The fixed picker holds 4 and the editable one 10, matching the 4/14 progress of this
        // keg.
        assertEquals(4, ((NumberPickerView) timer.findViewById(R.id.fixedDaysPicker)).getValue());
        NumberPickerView days = timer.findViewById(R.id.editableDaysPicker);
        assertEquals(10, days.getValue());
        // Raising the editable picker from 10 to 11 moves the label on by one day, from 1 week 2
        // days to 1 week 3 days.
        days.findViewById(R.id.numberPickerIncrementButton).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("11 days left", () -> "1 week 3 days remaining".equals(text(shownCell(list, "Stout Keg"),
                R.id.keg_cell_time_remaining)));
    }

    @Test
    public void editModeRenamesAndDeletesAKeg() {
        MainActivity main = logIn();
        RecyclerView list = openShelf(main, 1);
        edit(main);
        View rename = shownCell(list, "Stout Keg").findViewById(R.id.keg_cell_edit_name_button);
        waitFor("edit buttons", rename::isShown);
        rename.performClick();
        AlertDialog dialog = dialog();
        // The rename dialog's first EditText, in depth-first order, takes the new name.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Dry Stout");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View renamed = shownCell(list, "Dry Stout");
        // Renaming leaves the conditioning time unchanged.
        assertEquals("1 week 2 days remaining", text(renamed, R.id.keg_cell_time_remaining));

        renamed.findViewById(R.id.keg_cell_delete_button).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the keg deleted", () -> cell(list, "Dry Stout") == null);
    }

    @Test
    public void searchRanksPhraseMatchesBeforeScatteredOnesAndDropsTheRest() {
        List<String> names = Arrays.asList("Imperial Pale", "India Pale Ale", "Stout", "Pale Ale");
        List<String> found = new ArrayList<>();
        HashMap<String, Integer> rank = new HashMap<>();
        SearchFilter.TextExtractor<String> self = new SearchFilter.TextExtractor<String>() {
            @Override
            public String call(String s) {
                return s;
            }
        };
        // fuzzyFilter fills found with the matches and rank with a score for each, which
        // sortByMatch then orders by. Both are cleared before the next search so scores do not
        // carry over.
        SearchFilter.fuzzyFilter("pale ale", self, names, found, rank);
        SearchFilter.sortByMatch((ArrayList<String>) found, rank);
        // For "pale ale", the two names holding the phrase stay, with the exact name first;
        // Imperial Pale and Stout are dropped.
        assertEquals(Arrays.asList("Pale Ale", "India Pale Ale"), found);
        found.clear();
        rank.clear();
        SearchFilter.fuzzyFilter("ipa", self, names, found, rank);
        SearchFilter.sortByMatch((ArrayList<String>) found, rank);
        // For "ipa", the two names whose letters can be picked out in order stay, Imperial Pale
        // ahead of India Pale Ale.
        assertEquals(Arrays.asList("Imperial Pale", "India Pale Ale"), found);
        found.clear();
        SearchFilter.fuzzyFilter("(", self, names, found, rank); // a bracket is text to look for
        assertTrue(found.isEmpty());
    }

    @Test
    public void kegTimesAtTheEdges() {
        long now = System.currentTimeMillis();
        // The end date is two days ago and the creation date twelve days ago, so the keg is
        // overdue: 12 days elapsed of a 10-day total.
        Keg overdue = new Keg(1, "Old", new Date(now - 2 * DAY), new Date(now - 12 * DAY));
        ConditioningTimerView timer = new ConditioningTimerView(RuntimeEnvironment.getApplication());
        timer.setDurations(overdue.remainingTime(), overdue.timeElapsedSinceCreated());
        // A negative remaining time shows as 0 days.
        assertEquals(0, timer.getModifiedValue());
        KegProgressView progress = new KegProgressView(RuntimeEnvironment.getApplication(), null);
        progress.setProgress((float) ((double) overdue.timeElapsedSinceCreated() / overdue.totalDuration()));
        // 12/10 = 1.2 passed in comes back as 1, so the bar never goes past full.
        assertEquals(1f, progress.getProgress(), 0f);
        Keg sameDay = new Keg(2, "New", new Date(now), new Date(now));
        // A keg that starts and ends at the same instant reports a total of 1, not 0, which keeps
        // the elapsed/total division finite.
        assertEquals(1, sameDay.totalDuration());
        // An end date in the past is worded as days ago.
        assertEquals("2 days ago", DateUtils.formatTimeUntil(overdue.getEndDate(), true, 2));
    }
}
