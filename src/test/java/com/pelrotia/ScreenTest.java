/*
 * Shared base for the screen tests. Before each test it starts the database server on
 * stubs/data.json and stores its url, a token and a company in the PelroTia preferences; after
 * each test it stops the server. Its helpers run the Robolectric main looper until Volley answers
 * and lay out RecyclerViews so their rows are bound. Others read and click views by text, check
 * which activity was started, and reach a screen's print WebView by reflection.
 */
package com.pelrotia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the database stand-in on stubs/data.json for each test and signs in to company C101. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Stored as the signed-in company before each test; its companyid C101 is the node the tests
     * read back.
     */
    static final String COMPANY = "{\"companyid\":\"C101\",\"companyname\":\"Green Valley Traders\"}";
    /**
     * An account in the form the detail screens expect in their account extra.
     */
    static final String ACCOUNT = "{\"accountid\":\"1\",\"accountname\":\"Ramesh Kumar\"}";
    /** A company that the sample database holds no node for: every request answers null. */
    static final String NO_DATA_COMPANY = "{\"companyid\":\"C102\",\"companyname\":\"Sunrise Fruits\"}";
    DatabaseServer server;
    SharedPreferences prefs;

    @Before
    public void startDatabase() throws Exception {
        server = DatabaseServer.start(Paths.get("stubs/data.json"), 0);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
        // Storing url makes the screens use this server instead of a host built from the token.
        prefs.edit().putString("url", server.url()).putString("token", "key")
                .putString("company", COMPANY).commit();
    }

    @After
    public void stopDatabase() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as Volley delivers its responses there. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds, before the final assertion fails.
        // Sleeping gives the network threads time, and idling runs what they posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until this many responses (or failed ones) have reached the screens. */
    static void answered(int responses) throws InterruptedException {
        await(() -> ShadowLog.getLogsForTag("Response").size() >= responses);
    }

    static Intent screen(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static Intent with(Class<?> screen, String key, String value) {
        return screen(screen).putExtra(key, value);
    }

    static RecyclerView loaded(Activity activity, int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** The text of each bound row, its TextViews joined by "|". */
    static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        int exactly = View.MeasureSpec.EXACTLY;
        // RecyclerView binds rows only during layout, so the list is measured and laid out at a
        // fixed 480 by 4000. Rows below that height are not attached and are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // Children are joined depth first, so a nested layout holding TextViews a and b yields
        // "a|b". A view that is neither kind gives "", which still takes a separator slot.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(i == 0 ? "" : "|").append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    static void click(View view, String label) {
        // Every matching Button in the tree is clicked, not only the first, and the looper is
        // idled after each subtree.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), label);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity activity, Class<?> screen) {
        // Takes the next started intent off Robolectric's queue, so each call checks and consumes
        // one start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent != null && intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /** The WebView the screen prints through, or null when nothing was printed. */
    static WebView printView(Activity activity) throws Exception {
        // getDeclaredField looks only at the screen's own class, not its superclasses, and throws
        // if that class declares no mWebView.
        Field field = activity.getClass().getDeclaredField("mWebView");
        field.setAccessible(true);
        return (WebView) field.get(activity);
    }

    /** The HTML handed to the print WebView. */
    static String printout(Activity activity) throws Exception {
        return shadowOf(printView(activity)).getLastLoadDataWithBaseURL().data;
    }

    /** Finishes loading the print page, which starts the print job, as Android would. */
    static void finishPrintPage(Activity activity) throws Exception {
        WebView webView = printView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
    }

    String get(String path) throws Exception {
        // A plain HTTP GET of the server url with the path appended directly. It returns the raw
        // body, such as null for an absent node.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
