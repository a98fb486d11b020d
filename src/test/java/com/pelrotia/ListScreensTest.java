/*
 * Checks the five list screens against the sample accounts. It covers the rows they bind, how the
 * search bar narrows them and which fields it matches, and that closing search restores the full
 * list. It also checks that tapping a row hands its JSON to the detail screen, and that a company
 * with no data gives empty lists that can still be searched.
 */
package com.pelrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

public class ListScreensTest extends ScreenTest {
    /**
     * The first column of the three sample accounts, in the order the screens list them. Used to
     * check that closing search restores every row.
     */
    static final List<String> ALL = Arrays.asList("Ramesh Kumar", "Suresh Traders", "Mohan Lal");

    /** Opens the search bar, types the query and returns the first column of the rows shown. */
    static List<String> search(AppCompatActivity screen, RecyclerView list, String query) {
        EditText bar = screen.findViewById(R.id.search_bar);
        // The search menu item must show the bar. Setting its text must refilter at once, because
        // the rows are read straight after.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setText(query);
        List<String> names = new ArrayList<>();
        for (String row : rows(list)) {
            // split takes a regex, so the bar is escaped; for a row "a|b|c" this keeps "a".
            names.add(row.split("\\|")[0]);
        }
        return names;
    }

    static void closeSearch(AppCompatActivity screen, RecyclerView list, List<String> all) {
        // Presses every Button labelled Close in the window. The bar must then be gone and the row
        // count back to the full list.
        click(list.getRootView(), "Close");
        assertEquals(View.GONE, screen.findViewById(R.id.search_bar).getVisibility());
        assertEquals(all.size(), rows(list).size());
    }

    @Test
    public void outstandingListsAndFiltersOnNameMobileAreaAndAmount() throws Exception {
        Outstanding screen = Robolectric.buildActivity(Outstanding.class).setup().get();
        RecyclerView list = loaded(screen, R.id.outstanding_list);
        assertEquals(Arrays.asList("Ramesh Kumar|9876543210 - 9123456780|Azadpur|12,500.00",
                "Suresh Traders|9811122233|Okhla|3,250.75", "Mohan Lal|9999988888|Ghazipur|840.00"), rows(list));

        assertEquals(Arrays.asList("Ramesh Kumar"), search(screen, list, "RAMESH"));
        // The query spans both numbers, so the filter matches the joined "mob1 - mob2" text. The
        // upper-case query above shows that matching ignores case.
        assertEquals(Arrays.asList("Ramesh Kumar"), search(screen, list, "0 - 9"));
        // One account's only number ends in 3, so this would match if the filtered text added the
        // separator for an empty second number.
        assertEquals(Arrays.asList(), search(screen, list, "3 - "));
        assertEquals(Arrays.asList("Suresh Traders"), search(screen, list, "okhla"));
        assertEquals(Arrays.asList("Mohan Lal"), search(screen, list, "840"));
        assertEquals(ALL, search(screen, list, ""));
        // Left filtered to nothing, so closeSearch checks recovery from an empty result.
        search(screen, list, "nobody");
        closeSearch(screen, list, ALL);
    }

    @Test
    public void crateBalancesListAndFilterOnDetails() throws Exception {
        Crate_Balances screen = Robolectric.buildActivity(Crate_Balances.class).setup().get();
        RecyclerView list = loaded(screen, R.id.crate_list);
        assertEquals("Ramesh Kumar|1,200|9876543210 - 9123456780|Azadpur|Apple crates|24", rows(list).get(0));

        // An upper-case query matched against a detail column rather than the name.
        assertEquals(Arrays.asList("Suresh Traders"), search(screen, list, "MANGO"));
        assertEquals(Arrays.asList("Mohan Lal"), search(screen, list, "ghazipur"));
        assertEquals(Arrays.asList(), search(screen, list, "3 - "));
        closeSearch(screen, list, ALL);
    }

    @Test
    public void accountsListFiltersOnNameAndMobileAndOpensTheLedger() throws Exception {
        Ledger_List screen = Robolectric.buildActivity(Ledger_List.class).setup().get();
        RecyclerView list = loaded(screen, R.id.ledger_list);
        assertEquals(Arrays.asList("Ramesh Kumar|9876543210 - 9123456780|Azadpur", "Suresh Traders|9811122233|Okhla",
                "Mohan Lal|9999988888|Ghazipur"), rows(list));

        assertEquals(Arrays.asList("Suresh Traders"), search(screen, list, "98111"));
        // This list does not match on area, unlike the outstanding screen.
        assertEquals(Arrays.asList(), search(screen, list, "okhla"));
        closeSearch(screen, list, ALL);

        // The first row's account goes to Ledger as a JSON string extra named account.
        list.getChildAt(0).performClick();
        String account = started(screen, Ledger.class).getStringExtra("account");
        assertEquals("1", new JSONObject(account).getString("accountid"));
    }

    @Test
    public void crateAccountsListFiltersOnAreaAndOpensTheCrateLedger() throws Exception {
        CrateLedgerList screen = Robolectric.buildActivity(CrateLedgerList.class).setup().get();
        RecyclerView list = loaded(screen, R.id.ledger_list);
        assertEquals(3, rows(list).size());

        assertEquals(Arrays.asList("Suresh Traders"), search(screen, list, "Okhla"));
        closeSearch(screen, list, ALL);

        list.getChildAt(2).performClick();
        String account = started(screen, CrateLedger.class).getStringExtra("account");
        assertEquals("Mohan Lal", new JSONObject(account).getString("accountname"));
    }

    @Test
    public void billsListFiltersOnNameOnlyAndOpensTheBill() throws Exception {
        BillsList screen = Robolectric.buildActivity(BillsList.class).setup().get();
        RecyclerView list = loaded(screen, R.id.ledger_list);
        // An empty query lists every bill, which sets the baseline for the searches below.
        assertEquals(Arrays.asList("Ramesh Kumar", "Mohan Lal"), search(screen, list, ""));

        assertEquals(Arrays.asList("Mohan Lal"), search(screen, list, "mohan"));
        // A mobile number finds nothing, because bills are filtered on name only.
        assertEquals(Arrays.asList(), search(screen, list, "9999"));
        closeSearch(screen, list, Arrays.asList("Ramesh Kumar", "Mohan Lal"));

        list.getChildAt(1).performClick();
        String bill = started(screen, Bill.class).getStringExtra("bill");
        assertEquals("16/04/2026 - 30/04/2026", new JSONObject(bill).getString("Period"));
    }

    @Test
    public void aCompanyWithNoDataShowsEmptyListsThatCanStillBeSearched() throws Exception {
        prefs.edit().putString("company", NO_DATA_COMPANY).commit();
        List<Class<? extends AppCompatActivity>> screens = Arrays.asList(Outstanding.class, Crate_Balances.class,
                Ledger_List.class, CrateLedgerList.class, BillsList.class);
        int[] lists = {R.id.outstanding_list, R.id.crate_list, R.id.ledger_list, R.id.ledger_list, R.id.ledger_list};
        for (int i = 0; i < lists.length; i++) {
            AppCompatActivity screen = Robolectric.buildActivity(screens.get(i)).setup().get();
            // Each screen is awaited before the next is built, so the i-th Response log belongs to
            // this screen. Its body is the text null of an absent node.
            answered(i + 1);
            assertEquals("null", ShadowLog.getLogsForTag("Response").get(i).msg);
            RecyclerView list = screen.findViewById(lists[i]);
            // The null body does not parse as an object, so no adapter is ever set. Search and
            // close must still work without one.
            assertNull(list.getAdapter());
            assertEquals(Arrays.asList(), search(screen, list, "ram"));
            closeSearch(screen, list, Arrays.asList());
        }
    }
}
