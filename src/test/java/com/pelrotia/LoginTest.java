/*
 * Checks LoginActivity. An empty key is refused and nothing is stored or opened. A key is saved as
 * token and opens the company picker. A stored company skips straight to the dashboard.
 */
package com.pelrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.pelrotia.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class LoginTest extends ScreenTest {

    @Test
    public void emptyKeyIsRefusedAndAKeyOpensTheCompanyPicker() {
        // Clearing both puts the app in its first-launch state.
        prefs.edit().remove("company").remove("token").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no stored company, onCreate starts nothing.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        EditText key = login.findViewById(R.id.key);

        click(key.getRootView(), "Login");
        assertNotNull(key.getError());
        assertNull(prefs.getString("token", null));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        key.setText("my-db");
        click(key.getRootView(), "Login");
        assertEquals("my-db", prefs.getString("token", null));
        started(login, MainActivity.class);
    }

    @Test
    public void aStoredCompanyOpensTheDashboardStraightAway() {
        // Relies on ScreenTest's setup having already stored a company.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        started(login, Dashboard.class);
    }
}
