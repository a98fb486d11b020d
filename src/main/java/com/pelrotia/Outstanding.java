/*
 * Lists outstanding amounts per account, fetched from the company's outstanding.json, with the
 * same fetch, search and restore flow as the accounts list. onCreate starts the asynchronous GET
 * and wires up the search bar. The reply fills accounts, aliases allList to it and installs an
 * OutstandingAdapter. filter matches the query against name, mobile numbers, area and amount and
 * pushes the matches to the adapter. closeSearch hides the bar and pushes allList back, and both
 * do nothing before the adapter exists.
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
import com.pelrotia.adapters.OutstandingAdapter;
import com.pelrotia.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Outstanding extends AppCompatActivity {
    /**
     * accounts holds every fetched entry; allList points at the same list once the reply arrives.
     */
    ArrayList<JSONObject> accounts, allList;
    /**
     * Stays null until the reply, and filter and closeSearch test for that.
     */
    OutstandingAdapter adapter;
    EditText searchBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outstanding);
        getSupportActionBar().setTitle("Outstanding");


        // No request is sent if the saved company entry cannot be parsed; the error is only
        // logged.
        try {
            getOutstandingJSON();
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
     * Builds the URL from the saved url preference or the token, then appends companyid and
     * outstanding.json, and queues one GET. Each top-level value of the reply becomes one entry.
     */
    void getOutstandingJSON() throws JSONException {
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences prefs = getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
        String token = prefs.getString("token",null);
        String companydata = prefs.getString("company",null);
        JSONObject company= new JSONObject(companydata);
        String url =prefs.getString("url", "https://"+token+".firebaseio.com/")+company.getString("companyid")+"/outstanding.json";

// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue was made for this single request, so it is stopped on reply
                        // and on error.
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
                            // allList is the same list object as accounts. closeSearch can
                            // restore it because filter never changes it.
                            allList = accounts;
                             // A new adapter on every reply replaces the list wholesale.
                             adapter =
                                    new OutstandingAdapter(Outstanding.this,accounts);
                            RecyclerView accountsRV = findViewById(R.id.outstanding_list);

                            accountsRV.setLayoutManager(new LinearLayoutManager(Outstanding.this));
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
                // Showing the bar does not filter; the list changes on the next edit.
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
     * Hides the bar at once but resets the list only once the adapter exists, using allList, the
     * unfiltered accounts.
     */
    public void closeSearch(View view){
        searchBar.setVisibility(View.GONE);
        if(adapter == null) return;
        adapter.updateList(allList);
    }
    /**
     * Scans all of accounts each time. Amount is compared as text, so the query '150' matches an
     * amt of '1500' as well as '2150'. Any field missing from an entry throws, aborts the pass and
     * leaves the previous list shown.
     */
    void filter(String text) throws JSONException {
        if(adapter == null) return;
        List<JSONObject> temp = new ArrayList();
        for(JSONObject d: accounts){
            // Match on account name, mobile numbers, area or amount
            String name = d.getString("accountname").toLowerCase();
            String mobile = d.getString("mob1").toLowerCase();
            if(!d.getString("mob2").equals("")){
                mobile+=" - "+d.getString("mob2");
            }
            // Area and amount are lowercased too, so 'north' matches an area of 'North Zone'.
            String area = d.getString("area").toLowerCase();
            String amt = d.getString("amt").toLowerCase();
            if(name.contains(text.toLowerCase())||mobile.contains(text.toLowerCase())||area.contains(text.toLowerCase())||amt.contains(text.toLowerCase())){
                temp.add(d);
            }
        }
        //update recyclerview
        adapter.updateList(temp);
    }
}
