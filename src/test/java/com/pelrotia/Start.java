package com.pelrotia;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start (README): starts the database stand-in on stubs/data.json, points
 * the "url" setting at it, launches the manifest's launcher activity and prints what it shows.
 * Not part of the test run: its name matches none of Surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        DatabaseServer server = DatabaseServer.start(Paths.get("stubs/data.json"), 0);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PelroTia", Context.MODE_PRIVATE).edit().putString("url", server.url()).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppCompatActivity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class), launch).setup().get();
        System.out.println("Database stand-in: " + server.url());
        System.out.println("Screen: " + screen.getClass().getName() + ", title \"" + screen.getSupportActionBar().getTitle() + "\"");
        show(screen.getWindow().getDecorView());
        server.stop();
    }

    static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": \"" + text.getText() + "\""
                    + (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            show(((ViewGroup) view).getChildAt(i));
        }
    }
}
