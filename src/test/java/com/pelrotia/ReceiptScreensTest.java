/*
 * Drives the Receipt and CrateReceive entry screens. It waits for their spinners to load, fills
 * the date through the date picker and types the other fields, saves, and reads the record back
 * over REST from the company's node. It also checks the receipt printout and that saving with
 * nothing loaded writes nothing.
 */
package com.pelrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ReceiptScreensTest extends ScreenTest {

    static void pickDate(EditText date) {
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so index 2 is the third month and the field must show
        // it as 03 after the day. The positive button confirms, and idling runs the callbacks it
        // posted.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/2026", date.getText().toString());
    }

    /** The only record saved under the node, read back from the database over REST. */
    JSONObject saved(String node) throws Exception {
        JSONObject records = new JSONObject(get("C101/" + node + ".json"));
        // Exactly one record must exist under the node. Its key is not known in advance, so the
        // first key is read.
        assertEquals(1, records.length());
        return records.getJSONObject(records.keys().next());
    }

    @Test
    public void receiptSavesTheEnteredValuesAndPrintsThem() throws Exception {
        Receipt screen = Robolectric.buildActivity(Receipt.class).setup().get();
        Spinner accounts = screen.findViewById(R.id.name);
        await(() -> accounts.getAdapter() != null);
        assertEquals(3, accounts.getCount());
        // Selects the second of the three accounts; the saved record must carry its name and id.
        accounts.setSelection(1);
        pickDate(screen.findViewById(R.id.date));
        ((EditText) screen.findViewById(R.id.amt)).setText("1500");
        ((EditText) screen.findViewById(R.id.disamt)).setText("25");
        click(accounts.getRootView(), "Save");

        JSONObject rec = saved("receiptApp");
        assertEquals("05/03/2026|Suresh Traders|1500|25|2", String.join("|", rec.getString("date"),
                rec.getString("name"), rec.getString("rec_amt"), rec.getString("dis_amt"), rec.getString("accoundid")));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog loads the printout HTML into the screen's WebView. finishPrintPage
        // then signals the page load, which must start a single print job.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String page = printout(screen);
        assertTrue(page.contains("05/03/2026") && page.contains("Suresh Traders") && page.contains("1500"));
        finishPrintPage(screen);
        assertEquals(1, screen.printJobs.size());
    }

    @Test
    public void crateReceiveSavesTheChosenAccountAndCrateType() throws Exception {
        CrateReceive screen = Robolectric.buildActivity(CrateReceive.class).setup().get();
        Spinner accounts = screen.findViewById(R.id.name);
        Spinner types = screen.findViewById(R.id.type);
        // Each spinner fills from its own response, so both adapters are awaited.
        await(() -> accounts.getAdapter() != null && types.getAdapter() != null);
        assertEquals(2, types.getCount());
        accounts.setSelection(2);
        types.setSelection(1);
        pickDate(screen.findViewById(R.id.date));
        ((EditText) screen.findViewById(R.id.qty)).setText("12");
        click(accounts.getRootView(), "Save");

        JSONObject rec = saved("crateReceiveApp");
        assertEquals("05/03/2026|Mohan Lal|Plastic|12|3|2", String.join("|", rec.getString("date"),
                rec.getString("name"), rec.getString("type"), rec.getString("qty"), rec.getString("accountid"),
                rec.getString("cratetypeid")));
    }

    @Test
    public void savingBeforeAnyAccountHasLoadedSavesNothing() throws Exception {
        prefs.edit().putString("company", NO_DATA_COMPANY).commit();
        Receipt receipt = Robolectric.buildActivity(Receipt.class).setup().get();
        CrateReceive crates = Robolectric.buildActivity(CrateReceive.class).setup().get();
        // Waits for three responses from the two screens, all for the empty company, before
        // pressing Save.
        answered(3);
        click(receipt.findViewById(R.id.name).getRootView(), "Save");
        click(crates.findViewById(R.id.name).getRootView(), "Save");
        // The empty company's node must still read as null, and no print dialog may appear.
        assertEquals("null", get("C102.json"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
