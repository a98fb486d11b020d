/*
 * Shows the company's crate balance records, fetched from its "crates" node with a Volley REST
 * GET, in a RecyclerView through CrateBalanceAdapter. A search bar filters them as the user types.
 * The full list is kept in allList, and each filter pass builds a new list for the adapter. The
 * options menu either reveals the search bar or logs out by clearing the stored company and token
 * and returning to LoginActivity.
 */
package com.pelrotia;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrotia.adapters.CrateBalanceAdapter;
import com.pelrotia.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Crate_Balances extends AppCompatActivity {
    /**
     * One JSONObject per child of the crates response, in key iteration order; filter always scans
     * this full list.
     */
    ArrayList<JSONObject> accounts;
    EditText searchBar;
    ArrayList<JSONObject> allList;
    CrateBalanceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crate__balances);

        getSupportActionBar().setTitle("Crate Balances");

        try {
            // The list is filled only when the response arrives. Until then, accounts, allList
            // and adapter are null.
            getCrates();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        searchBar = findViewById(R.id.search_bar);
        // Each edit re-runs filter on the whole current text of the search bar.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search only reveals and focuses the bar. Logout removes company and token with two
        // separate synchronous commits, then starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // finishes this screen.
        switch(item.getItemId())
        {
            case R.id.search:
                searchBar.setVisibility(View.VISIBLE);
                searchBar.requestFocus();
                break;
            case R.id.logout:
                SharedPreferences prefs = getSharedPreferences("PelroTia", MODE_PRIVATE);
                prefs.edit().remove("company").commit();
                prefs.edit().remove("token").commit();
                Intent intent = new Intent(Crate_Balances.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        // Every item, handled here or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    void getCrates() throws JSONException {
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences prefs = this.getSharedPreferences("PelroTia", MODE_PRIVATE);
        String token = prefs.getString("token",null);

        String company = prefs.getString("company",null);
        JSONObject c = new JSONObject(company);
        company = c.getString("companyid");
        // Built the same way as the other screens' URLs: the base URL, then the company id, then
        // "/crates.json".
        String url = prefs.getString("url", "https://"+token+".firebaseio.com/") + company + "/crates.json";
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue serves only this request, so it is stopped once the request
                        // has finished.
                        queue.stop();
                        Log.w("Response", response);
                        try {
                            JSONObject jObject = new JSONObject(response);
                            Iterator<String> iter = jObject.keys();
                            // Created only after the response parses as a JSON object. A failure
                            // there leaves accounts, allList and adapter null.
                            accounts = new ArrayList<>();
                            while(iter.hasNext()){
                                String key = iter.next();
                                JSONObject jObj = jObject.getJSONObject(key);
                                accounts.add(jObj);
                            }
                            // This is the same list object as accounts. filter never modifies it
                            // and only hands new lists to the adapter, so allList remains the full
                            // set that closeSearch restores.
                            allList = accounts;
                            adapter = new CrateBalanceAdapter(Crate_Balances.this, accounts);
                            final RecyclerView outList = findViewById(R.id.crate_list);
                            outList.setLayoutManager(new LinearLayoutManager(Crate_Balances.this));
                            outList.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("Error", error.toString());
            }
        });
// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    /**
     * Matches name, area and details case-insensitively by substring. Phone numbers are matched as
     * typed, after joining mob1 and mob2. An empty query matches every record, because
     * contains("") is true. If any record lacks one of the five fields, the exception stops the
     * pass and the adapter keeps its previous list.
     */
    void filter(String text) throws JSONException {
        // Text typed before the data arrives is ignored, and it is not applied again when the list
        // loads.
        if (adapter == null) return;
        List<JSONObject> temp = new ArrayList<JSONObject>();
        for (JSONObject d: accounts)
        {
            String name = d.getString("accountname").toLowerCase();
            String mob = d.getString("mob1");
            String mob2 = d.getString("mob2");
            // With mob1 "111" and mob2 "222" the searched string is "111 - 222", so the query "1 -
            // 2" matches; an empty mob2 adds no separator.
            if(!mob2.equals("")){
                mob = mob + " - " + d.getString("mob2");
            }
            String area = d.getString("area").toLowerCase();
            String details = d.getString("details").toLowerCase();
            if(name.contains(text.toLowerCase()) || mob.contains(text.toLowerCase()) || area.contains(text.toLowerCase()) || details.contains(text.toLowerCase())){
                temp.add(d);
            }
        }
        //update recyclerview
        adapter.updateList(temp);
    }
    /**
     * Click handler for closing the search. It restores the unfiltered list, once one has loaded,
     * but leaves the typed text in searchBar.
     */
    public void closeSearch(View view) {
        searchBar.setVisibility(View.GONE);
        if (adapter == null) return;
        adapter.updateList(allList);
    }
}
