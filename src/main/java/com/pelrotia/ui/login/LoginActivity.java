package com.pelrotia.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrotia.Dashboard;
import com.pelrotia.MainActivity;
import com.pelrotia.R;

/**
 * Launcher and the screen every logout returns to. Sign-in is a plain stand-in: the database key
 * typed here is stored as "token", the host name every data URL is built from. It does not finish
 * itself, so a logout's FLAG_ACTIVITY_CLEAR_TOP comes back to it.
 */
public class LoginActivity extends AppCompatActivity {
    EditText key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle("Login");
        key = findViewById(R.id.key);

        // A company still stored from an earlier login goes straight to the dashboard.
        SharedPreferences prefs = getSharedPreferences("PelroTia", MODE_PRIVATE);
        if (prefs.getString("company", null) != null) {
            startActivity(new Intent(this, Dashboard.class));
        }
    }

    public void login(View view) {
        String token = key.getText().toString();
        if (token.equals("")) {
            key.setError("Enter the database key");
            return;
        }
        getSharedPreferences("PelroTia", MODE_PRIVATE).edit().putString("token", token).commit();
        startActivity(new Intent(this, MainActivity.class));
    }
}
