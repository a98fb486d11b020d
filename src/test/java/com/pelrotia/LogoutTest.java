/*
 * Opens each signed-in screen in turn, with the extras the detail screens need, and selects logout
 * from its menu. It checks that company and token are cleared while the url stays. It also checks
 * that LoginActivity starts with FLAG_ACTIVITY_CLEAR_TOP and that the screen finishes.
 */
package com.pelrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrotia.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;

public class LogoutTest extends ScreenTest {

    @Test
    public void logoutFromEveryScreenForgetsTheSessionAndPrintsNothing() throws Exception {
        // The Bill screen needs a real bill record, read from the sample database as its extra.
        String bill = get("C101/bills/b2.json");
        Intent[] screens = {
                screen(Dashboard.class),
                screen(Outstanding.class),
                screen(Crate_Balances.class),
                screen(Ledger_List.class),
                screen(CrateLedgerList.class),
                screen(BillsList.class),
                with(Ledger.class, "account", ACCOUNT),
                with(CrateLedger.class, "account", ACCOUNT),
                with(Bill.class, "bill", bill)};
        // The flags as the intent stands when it is started, as Android reads them.
        int[] flagsAtStart = new int[1];
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                flagsAtStart[0] = intent.getFlags();
                // Returning null lets the start go ahead once the flags are recorded. The
                // one-element array lets the anonymous class write the result through a final
                // reference.
                return null;
            }
        });
        for (Intent intent : screens) {
            // Restored each round, since the previous screen's logout removed both.
            prefs.edit().putString("token", "key").putString("company", COMPANY).commit();
            // The class comes from the intent's component, and the intent itself is passed on so
            // the detail screens receive their extras.
            AppCompatActivity screen = Robolectric.buildActivity(Class.forName(intent.getComponent()
                    .getClassName()).asSubclass(AppCompatActivity.class), intent).setup().get();
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.logout));

            String name = screen.getClass().getSimpleName();
            assertNull(name, prefs.getString("company", null));
            assertNull(name, prefs.getString("token", null));
            assertEquals(name, server.url(), prefs.getString("url", null));
            started(screen, LoginActivity.class);
            assertTrue(name, (flagsAtStart[0] & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(name, screen.isFinishing());
            if (intent.hasExtra("account") || intent.hasExtra("bill")) {
                // The detail screens print through a WebView field. It must still be unset, so
                // logging out prints nothing.
                assertNull(name, printView(screen));
            }
        }
    }
}
