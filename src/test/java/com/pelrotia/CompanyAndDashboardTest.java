/*
 * Checks the company picker against the sample database, then the dashboard's welcome text and the
 * screen each of its buttons opens. Both tests start from ScreenTest's signed-in state.
 */
package com.pelrotia;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CompanyAndDashboardTest extends ScreenTest {

    @Test
    public void pickerListsTheCompaniesAndStoresTheTappedOne() throws Exception {
        // Removing the stored company makes the later assertion prove that the tap wrote it, not
        // the setup.
        prefs.edit().remove("company").commit();
        MainActivity picker = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Companies", picker.getSupportActionBar().getTitle());
        RecyclerView list = loaded(picker, R.id.company_list);
        assertEquals(Arrays.asList("Green Valley Traders", "Sunrise Fruits"), rows(list));

        // The second row is company C102; its click goes through CompaniesAdapter to Login.
        list.getChildAt(1).performClick();
        assertEquals("C102", new JSONObject(prefs.getString("company", null)).getString("companyid"));
        started(picker, Dashboard.class);
    }

    @Test
    public void dashboardWelcomesTheCompanyAndEachButtonOpensItsScreen() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertEquals("Green Valley Traders", text(dashboard.findViewById(R.id.welcome)));

        String[] labels = {"Outstanding", "Crate Balances", "Ledger", "Crate Ledger", "Bills", "Receipt", "Crate Receive"};
        Class<?>[] screens = {Outstanding.class, Crate_Balances.class, Ledger_List.class, CrateLedgerList.class,
                BillsList.class, Receipt.class, CrateReceive.class};
        for (int i = 0; i < labels.length; i++) {
            // click searches the whole window for a button with this label. started takes the next
            // started intent off the queue, so each label must open its own screen, in this order.
            click(dashboard.findViewById(R.id.welcome).getRootView(), labels[i]);
            started(dashboard, screens[i]);
        }
    }
}
