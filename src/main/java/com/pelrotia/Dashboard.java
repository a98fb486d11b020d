/*
 * Home screen: it shows the company name from the stored company JSON, and its click handlers each
 * open one feature screen. The options menu logs out by clearing the stored company and token and
 * returning to LoginActivity.
 */
package com.pelrotia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrotia.ui.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {
    /**
     * The raw stored company JSON, read once in onCreate; onResume and onRestart reuse it rather
     * than reading preferences again.
     */
    String company;
    TextView welcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_new);
        welcome = findViewById(R.id.welcome);

        SharedPreferences prefs = this.getSharedPreferences("PelroTia", MODE_PRIVATE);
        company = prefs.getString("company", null);
        getCompanyData(company);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a first start onCreate is followed by onResume, so the name is set twice; after a
        // restart, onRestart and onResume both set it.
        getCompanyData(company);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getCompanyData(company);
    }

    /**
     * Called from onCreate, onResume and onRestart. Shows the stored company's name in welcome.
     */
    protected void getCompanyData(String company) {
        try {
            // If the stored value is not JSON with companyname, the exception is only logged and
            // welcome keeps its previous text.
            welcome.setText(new JSONObject(company).getString("companyname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handlers like this one are layout click targets. Each starts one activity and leaves
     * Dashboard on the back stack.
     */
    public void outstanding(View view) {
        Intent intent = new Intent(Dashboard.this, Outstanding.class);
        startActivity(intent);
    }

    public void crate_balances(View view) {
        Intent intent = new Intent(Dashboard.this, Crate_Balances.class);
        startActivity(intent);
    }

    public void ledger(View view) {
        Intent intent = new Intent(Dashboard.this, Ledger_List.class);
        startActivity(intent);
    }
    public void crateledger(View view) {
        Intent intent = new Intent(Dashboard.this, CrateLedgerList.class);
        startActivity(intent);
    }
    public void bills(View view) {
        Intent intent = new Intent(Dashboard.this, BillsList.class);
        startActivity(intent);
    }

    public void receipt(View view) {
        Intent intent = new Intent(Dashboard.this, Receipt.class);
        startActivity(intent);
    }
    public void cratereceived(View view) {
        Intent intent = new Intent(Dashboard.this, CrateReceive.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dashboard_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // Both keys are removed, with separate synchronous commits, before LoginActivity
            // starts. FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing instance of
            // it, and finish then closes this screen.
            case R.id.logout:
                SharedPreferences prefs = getSharedPreferences("PelroTia", MODE_PRIVATE);
                prefs.edit().remove("company").commit();
                prefs.edit().remove("token").commit();
                Intent intent = new Intent(Dashboard.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
