/*
 * Downloads every bill for the stored company with Volley, lists them in a RecyclerView, filters
 * them by name from a search bar and opens Bill with a chosen bill. The request URL comes from the
 * PelroTia preferences (url, token and company), and the token and company keys are removed on
 * logout. The bills list, allList and adapter are set only when a response arrives. filter and
 * closeSearch therefore return early or only hide the bar until the list has loaded.
 */
package com.pelrotia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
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
import com.pelrotia.adapters.BillsListAdapter;
import com.pelrotia.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillsList extends AppCompatActivity {

    /**
     * bills holds every bill from the last response and is what filter searches; allList is the
     * list that closeSearch restores.
     */
    ArrayList<JSONObject> bills;
    ArrayList<JSONObject> allList;
    BillsListAdapter adapter;
    EditText searchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crate_ledger_list);
        getSupportActionBar().setTitle("Bills");
        // A JSONException from parsing the stored company is only logged, and the search bar is
        // still set up.
        try {
            getBillsJSON();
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
     * Serialises the whole bill under the "bill" extra, which Bill parses back into a JSONObject.
     */
    public void ShowBill(JSONObject bill) {
        Intent i = new Intent(this, Bill.class);
        i.putExtra("bill", bill.toString());
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // These are two separate checks, so one item id is tested against both search and logout.
        if(id==R.id.search) {
            searchBar.setVisibility(View.VISIBLE);
            searchBar.requestFocus();
        }
        if (item.getItemId() == R.id.logout) {
            SharedPreferences prefs = getSharedPreferences("PelroTia", MODE_PRIVATE);
            prefs.edit().remove("company").commit();
            prefs.edit().remove("token").commit();
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * adapter and allList are set only in onResponse; until a list has loaded, this only hides the
     * bar.
     */
    public void closeSearch(View v) {
        searchBar.setVisibility(View.GONE);
        if (adapter == null) return;
        adapter.updateList(allList);
    }

    /**
     * Matches a case-insensitive substring of each bill's name, so "ram" matches "Ramesh" and
     * empty text matches every bill. A bill without a name throws before updateList, which leaves
     * the shown list unchanged.
     */
    void filter(String text) throws JSONException {
      if (adapter == null) return;
      List<JSONObject> tempList = new ArrayList<>();
      for(JSONObject d: bills){
         if(d.getString("name").toLowerCase().contains(text.toLowerCase())){
            tempList.add(d);
         }
      }
      adapter.updateList(tempList);
   }

    void getBillsJSON() throws JSONException {
        // A new queue is made for each call and is stopped in both listeners once the single
        // request completes.
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences prefs =
                getSharedPreferences("PelroTia", MODE_PRIVATE);
        String token = prefs.getString("token", null);
        String company = prefs.getString("company", null);
        // The company preference is itself a JSON object, and only its companyid is used.
        JSONObject object = new JSONObject(company);
        String url =prefs.getString("url", "https://"+token+".firebaseio.com/")+object.getString("companyid")+"/bills.json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        Log.w("Response",response);
                        try {
                            // The response is an object keyed by bill id; only the values are
                            // kept, in key iteration order.
                            JSONObject items = new JSONObject(response);
                            Iterator<String> iterator = items.keys();

                            bills = new ArrayList<>();
                            while(iterator.hasNext()) {
                                JSONObject object = items.getJSONObject(iterator.next());
                                bills.add(object);
                            }

                            // allList is the same list as bills, not a copy; filter never
                            // modifies it because it builds a new list.
                            allList = bills;

                            // A new adapter replaces any earlier one on each successful response.
                            adapter = new BillsListAdapter(BillsList.this, bills);
                            RecyclerView listRv = findViewById(R.id.ledger_list);
                            listRv.setLayoutManager(new LinearLayoutManager(BillsList.this));
                            listRv.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // Errors are only logged, so the list stays empty and search does nothing until a
                // later load succeeds.
                Log.e("Error",error.toString());
            }
        });

        queue.add(stringRequest);
    }
}
