/*
 * Lists the company's accounts, fetched from a remote JSON store, and opens a ledger for a chosen
 * one. onCreate starts an asynchronous GET and wires up a search bar. The reply fills accounts,
 * aliases allList to it and installs a LedgerAdapter. Each text change calls filter, which builds
 * a new matching list from accounts and pushes it to the adapter. closeSearch hides the bar and
 * pushes allList back, and both do nothing until the reply has created the adapter.
 */
package com.pelrotia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrotia.adapters.LedgerAdapter;
import com.pelrotia.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Ledger_List extends AppCompatActivity {

    /**
     * accounts is the full fetched list and is never filtered in place; allList refers to the same
     * object.
     */
    ArrayList<JSONObject> accounts, allList;
    /**
     * Null until the reply arrives; filter and closeSearch check it for that reason.
     */
    LedgerAdapter adapter;
    EditText searchBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger__list);
        getSupportActionBar().setTitle("Accounts");
        // A JSONException here means the saved company entry could not be read, and no request is
        // sent.
        try {
            getLedgerJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        searchBar = findViewById(R.id.search_bar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    filter(s.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Passes the account as a JSON string under 'account', the extra Ledger.onCreate parses.
     */
    public void ShowLedger(JSONObject account){
        Intent startNewActivityOpen = new Intent(this, Ledger.class);
        startNewActivityOpen.putExtra("account",account.toString());
        startActivity(startNewActivityOpen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case R.id.search:
                // The bar is shown and focused but keeps its current text; the list changes only
                // on the next edit.
                searchBar.setVisibility(View.VISIBLE);
                searchBar.requestFocus();
                break;
            case R.id.logout:
                SharedPreferences prefs = getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
                prefs.edit().remove("company").commit();
                prefs.edit().remove("token").commit();
                Intent startNewActivityOpen = new Intent(this, LoginActivity.class);
                startNewActivityOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startNewActivityOpen);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always scans the full accounts list, so both narrowing and widening the query work. The
     * mobile text joins mob1 and a non-empty mob2 with ' - ', so mob1 12345 and mob2 67890 give
     * '12345 - 67890', and the query '5 - 6' matches. A missing field throws, aborts the whole
     * pass and leaves the list as it was.
     */
    void filter(String text) throws JSONException {
        if(adapter == null) return;
        List<JSONObject> temp = new ArrayList();
        for(JSONObject d: accounts){
            // Match on account name or mobile numbers
            String name = d.getString("accountname").toLowerCase();
            String mobile = d.getString("mob1");
            if(!d.getString("mob2").equals("")){
                mobile+=" - "+d.getString("mob2");
            }
            if(name.contains(text.toLowerCase())||mobile.contains(text.toLowerCase())){
                temp.add(d);
            }
        }
        //update recyclerview
        adapter.updateList(temp);
    }
    /**
     * Restores the full list. This works because filter builds a new list and never changes
     * accounts.
     */
    public void closeSearch(View view){
        // Hiding happens even before data arrives; only the list reset waits for the adapter.
        searchBar.setVisibility(View.GONE);
        if(adapter == null) return;
        adapter.updateList(allList);
    }
    /**
     * Uses the same URL rule as Ledger.getLedgerDetailJSON but ends in accounts.json; each
     * top-level value of the reply becomes one account.
     */
    void getLedgerJSON() throws JSONException {
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences prefs = getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
        String token = prefs.getString("token",null);
        String companydata = prefs.getString("company",null);
        JSONObject company= new JSONObject(companydata);
        String url =prefs.getString("url", "https://"+token+".firebaseio.com/")+company.getString("companyid")+"/accounts.json";

// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This queue serves only this request, so it is stopped once the reply
                        // arrives.
                        queue.stop();
                        // Result handling
                        Log.w("Response",response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            Iterator<String> iter = obj.keys();
                            accounts = new ArrayList<>();
                            while (iter.hasNext()) {
                                JSONObject en = obj.getJSONObject(iter.next());
                                accounts.add(en);
                            }
                            // allList and accounts are the same list object, not two copies.
                            allList = accounts;
                            // Replacing the adapter on each reply means filter and closeSearch
                            // work against the newest data.
                            adapter =
                                    new LedgerAdapter(Ledger_List.this,accounts);
                            RecyclerView accountsRV = findViewById(R.id.ledger_list);

                            accountsRV.setLayoutManager(new LinearLayoutManager(Ledger_List.this));
                            accountsRV.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // Error handling
                Log.e("Error",error.toString());
            }
        });

// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
}
