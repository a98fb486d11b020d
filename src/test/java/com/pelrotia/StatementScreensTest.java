/*
 * Robolectric tests for the Ledger, CrateLedger and Bill statement screens, built on the
 * ScreenTest base. Each test starts an activity with a JSON extra ("account" or "bill"), reads its
 * RecyclerView rows as cell texts joined by "|", and compares them and the total fields with
 * expected strings. It then selects the print menu item, checks the printed page text, finishes
 * the page and expects one entry in the screen's printJobs. The empty-ledger test also switches
 * the "company" preference to a company with no data, to check that screens whose list never
 * loaded print nothing.
 */
package com.pelrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrotia.adapters.CrateLedgerAdapter;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class StatementScreensTest extends ScreenTest {
    /**
     * Reads the text of the view with the given id on the screen through the base class's text
     * helper, so totals can be compared as the exact strings the screen shows.
     */
    static String shown(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    @Test
    public void ledgerShowsEntriesDatesAndTotalsAndPrintsThem() throws Exception {
        Ledger screen = Robolectric.buildActivity(Ledger.class, with(Ledger.class, "account", ACCOUNT)).setup().get();
        RecyclerView list = loaded(screen, R.id.ledger);
        assertEquals(Arrays.asList("01/04/2026|Opening|1,000.00||1,000.00", "05/04/2026|Sale|1,250.50||2,250.50",
                "10/04/2026|Receipt||500.25|1,750.25"), rows(list));
        assertEquals("Ramesh Kumar", shown(screen, R.id.name));
        assertEquals("From:- 01/04/2026", shown(screen, R.id.fromdt));
        assertEquals("To:- 10/04/2026", shown(screen, R.id.todt));
        // Debit total 1000 + 1250.50 = 2250.5, while the row balances run 1,000.00, then 2,250.50,
        // then 2,250.50 - 500.25 = 1,750.25, the net total below.
        assertEquals("2250.5", shown(screen, R.id.dtotal));
        assertEquals("500.25", shown(screen, R.id.ctotal));
        assertEquals("1750.25", shown(screen, R.id.total));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.print));
        String page = printout(screen);
        for (String value : new String[] {"Ramesh Kumar", "From:- 01/04/2026 To:- 10/04/2026", "1,250.50", "Receipt",
                "2250.5", "500.25", "1750.25"}) {
            assertTrue(value, page.contains(value));
        }
        // Completes the print flow, after which exactly one job must have been queued.
        finishPrintPage(screen);
        assertEquals(1, screen.printJobs.size());
    }

    @Test
    public void crateLedgerShowsEntriesAndTotalsSkippingMissingReceipts() throws Exception {
        CrateLedger screen = Robolectric.buildActivity(CrateLedger.class, with(CrateLedger.class, "account", ACCOUNT)).setup().get();
        RecyclerView list = loaded(screen, R.id.ledger);
        assertEquals(Arrays.asList("01/04/2026|Issue|RK|20||20", "05/04/2026|Issue|RK|10||30",
                "10/04/2026|Receive|RK|0|6|24"), rows(list));
        assertEquals("From:- 01/04/2026", shown(screen, R.id.fromdt));
        assertEquals("30", shown(screen, R.id.itotal));
        // The issue total shows as an integer (20 + 10 = 30), but the receipt and balance totals
        // show as doubles: 6.0 received, and 30 - 6 = 24.0.
        assertEquals("6.0", shown(screen, R.id.rectotal));
        assertEquals("24.0", shown(screen, R.id.total));

        CrateLedgerAdapter adapter = (CrateLedgerAdapter) list.getAdapter();
        // Binds one fresh holder to row 2 and then to row 1. Row 1 must come out with an empty
        // receipt cell, not the "6" left over from row 2.
        CrateLedgerAdapter.MyViewHolder recycled = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(recycled, 2);
        adapter.onBindViewHolder(recycled, 1);
        assertEquals("05/04/2026|Issue|RK|10||30", text(recycled.itemView));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.print));
        String page = printout(screen);
        assertTrue(page.contains("<h4>From:- 01/04/2026 To:- 10/04/2026</h4>"));
        // Whitespace is stripped so the table-cell checks do not depend on how the page HTML is
        // indented.
        String cells = page.replaceAll("\\s+", "");
        assertTrue(cells.contains("<th>10</th><th></th><th>30</th>") && cells.contains("<th>0</th><th>6</th><th>24</th>"));
        assertTrue(cells.contains("<th>30</th><th>6.0</th><th>24.0</th>"));
        finishPrintPage(screen);
        assertEquals(1, screen.printJobs.size());

        // A second account whose entries give fractional receipts, so the receipt total 2.5 and
        // the balance 9 - 2.5 = 6.5 check decimal handling.
        String decimals = "{\"accountid\":\"2\",\"accountname\":\"Suresh Traders\"}";
        screen = Robolectric.buildActivity(CrateLedger.class, with(CrateLedger.class, "account", decimals)).setup().get();
        loaded(screen, R.id.ledger);
        assertEquals("9", shown(screen, R.id.itotal));
        assertEquals("2.5", shown(screen, R.id.rectotal));
        assertEquals("6.5", shown(screen, R.id.total));
    }

    @Test
    public void ledgersWithoutEntriesShowZeroTotalsAndUnloadedOnesPrintNothing() throws Exception {
        String empty = "{\"accountid\":\"3\",\"accountname\":\"Mohan Lal\"}";
        Ledger ledger = Robolectric.buildActivity(Ledger.class, with(Ledger.class, "account", empty)).setup().get();
        assertEquals(0, loaded(ledger, R.id.ledger).getAdapter().getItemCount());
        assertEquals("0.0", shown(ledger, R.id.total));
        assertEquals("0.0", shown(ledger, R.id.dtotal));
        CrateLedger crates = Robolectric.buildActivity(CrateLedger.class, with(CrateLedger.class, "account", empty)).setup().get();
        assertEquals(0, loaded(crates, R.id.ledger).getAdapter().getItemCount());
        assertEquals("0.0", shown(crates, R.id.total));
        assertEquals("0", shown(crates, R.id.itotal));

        // Every screen built after this commit reads the company with no data, so their lists
        // never load and printing must leave no print view.
        prefs.edit().putString("company", NO_DATA_COMPANY).commit();
        ledger = Robolectric.buildActivity(Ledger.class, with(Ledger.class, "account", ACCOUNT)).setup().get();
        crates = Robolectric.buildActivity(CrateLedger.class, with(CrateLedger.class, "account", ACCOUNT)).setup().get();
        answered(4);
        ledger.onOptionsItemSelected(new RoboMenuItem(R.id.print));
        crates.onOptionsItemSelected(new RoboMenuItem(R.id.print));
        assertNull(printView(ledger));
        assertNull(printView(crates));
    }

    @Test
    public void billShowsItemsAndTotalsAndPrintsTheNetTotalShown() throws Exception {
        // The bill extra is the stored JSON for bill b1, so the screen shows exactly what the
        // database holds.
        JSONObject bill = new JSONObject(get("C101/bills/b1.json"));
        Bill screen = Robolectric.buildActivity(Bill.class, with(Bill.class, "bill", bill.toString())).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.billdetail);
        assertEquals(Arrays.asList("Apple|10|200|50.00|kg|10000|250|10,250.50", "Pear|5|50|24.00|kg|1200|50|1,250.25"),
                rows(list));
        assertEquals("Ramesh Kumar", shown(screen, R.id.name));
        assertEquals("9876543210", shown(screen, R.id.mobile));
        assertEquals("From:- 01/04/2026 - 15/04/2026", shown(screen, R.id.fromdt));
        assertEquals("11500.75", shown(screen, R.id.total));
        // Each total sums one column over both rows: nug 10 + 5 = 15, kg 200 + 50 = 250, basic
        // 10000 + 1200 = 11200, expenses 250 + 50 = 300, and net 10,250.50 + 1,250.25 = 11500.75.
        assertEquals("15.0", shown(screen, R.id.ntotal));
        assertEquals("250.0", shown(screen, R.id.ktotal));
        assertEquals("11200.0", shown(screen, R.id.btotal));
        assertEquals("300.0", shown(screen, R.id.etotal));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.print));
        String page = printout(screen);
        assertTrue(page.contains("Pear") && page.contains("11500.75"));
        assertTrue(page.contains(">From:- 01/04/2026 - 15/04/2026</h4>"));
        // The printed net total must keep its decimal point, and the date label must keep a single
        // "From:" prefix.
        assertFalse(page.contains("1150075") || page.contains("From: From"));
        finishPrintPage(screen);
        assertEquals(1, screen.printJobs.size());

        JSONObject item = new JSONObject().put("itm", "Kiwi").put("nug", "2").put("kg", "12.5").put("price", "9.00")
                .put("per", "kg").put("basic", "112.50").put("exp", "").put("netamt", "112.50");
        // Replaces details with a single item whose "exp" is an empty string, so the expense total
        // must come out 0.0 and not fail. The other totals then equal that item's own values, 12.5
        // kg and 112.5.
        bill.put("details", new JSONObject().put("i1", item).toString());
        screen = Robolectric.buildActivity(Bill.class, with(Bill.class, "bill", bill.toString())).setup().get();
        assertEquals("12.5", shown(screen, R.id.ktotal));
        assertEquals("112.5", shown(screen, R.id.btotal));
        assertEquals("0.0", shown(screen, R.id.etotal));
        assertEquals("112.5", shown(screen, R.id.total));
    }
}
