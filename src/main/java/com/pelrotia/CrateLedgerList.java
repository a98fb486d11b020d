/*
 * Lists the company's crate accounts and opens a ledger for a chosen one. onCreate starts
 * getLedgerJSON, which fetches crates.json with Volley, turns each top-level value into an account
 * object and shows them through a LedgerAdapter, and it also wires the search bar so each text
 * change calls filter. filter and closeSearch swap the adapter's list between a matching subset
 * and the full list; neither touches the list before the response has set adapter. ShowLedger
 * sends an account to CrateLedger as a JSON string extra.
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

public class CrateLedgerList extends AppCompatActivity {
    LedgerAdapter adapter;
    /**
     * Once loaded, both names point to the same list; filter reads accounts as its source.
     */
    ArrayList<JSONObject> accounts, allList;
    EditText searchBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crate_ledger_list);
        getSupportActionBar().setTitle("Accounts");
        try {
            getLedgerJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        searchBar = findViewById(R.id.search_bar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Every edit refilters from the full list, so deleting characters widens the
                    // result again.
                    filter(editable.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The account travels as JSON text under the extra "account", which CrateLedger parses back in
     * onCreate.
     */
    public void ShowLedger(JSONObject obj){
        Intent intent = new Intent(this, CrateLedger.class);
        intent.putExtra("account", obj.toString());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if( id == R.id.logout){
            SharedPreferences preferences =
                    getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
            // Same logout as the ledger screen: both keys are committed one at a time before the
            // login screen opens.
            preferences.edit().remove("company").commit();
            preferences.edit().remove("token").commit();
            Intent myIntent = new Intent(this, LoginActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
        }
        else if(id == R.id.search){
            // The search menu item only shows the bar; it is hidden again by closeSearch.
            searchBar.setVisibility(View.VISIBLE);
            searchBar.requestFocus();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the unfiltered list. adapter and allList are only set when the response arrives;
     * until then this only hides the bar.
     */
    public void closeSearch(View view){
        searchBar.setVisibility(View.GONE);
        if(adapter == null) return;
        adapter.updateList(allList);
    }

    /**
     * Case-insensitive substring match on name, phone or area. Phone is mob1 alone, or "mob1 -
     * mob2" when mob2 is not empty, so for mob1 "98" and mob2 "97" the text "8 - 9" matches.
     * accountname, mob1, mob2 and area must all exist, or getString throws and the list is left as
     * it was.
     */
    void filter(String text) throws JSONException {
        if(adapter == null) return;
        List<JSONObject> temp = new ArrayList<>();
        for(JSONObject d: accounts){

            String name = d.getString("accountname").toLowerCase();
            String phone = d.getString("mob1");
            if(!d.getString("mob2").equals("")){
                phone += " - " + d.getString("mob2");
            }
            String area = d.getString("area").toLowerCase();
            // An empty query matches every account, because contains("") is true, which restores
            // the full list.
            if(name.contains(text.toLowerCase()) || phone.contains(text.toLowerCase()) || area.contains(text.toLowerCase())){
                temp.add(d);
            }
        }
        //update recyclerview
        adapter.updateList(temp);
    }

    void getLedgerJSON() throws JSONException {
        String url;
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences preferences =
                getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        String companyString = preferences.getString("company",null);
        // Built the same way as the ledger URL, but reading "/crates.json" for the whole account
        // list.
        url = preferences.getString("url", "https://" + token + ".firebaseio.com/") + new JSONObject(companyString).getString("companyid") + "/crates.json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();

                        Log.w("Response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Each top-level value must be a JSON object, or the parse throws and
                            // no adapter is set, leaving filter and closeSearch doing nothing to
                            // the list.
                            Iterator<String> iter = jsonObject.keys();
                            accounts = new ArrayList<>();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                JSONObject value = jsonObject.getJSONObject(key);
                                accounts.add(value);
                            }
                            // allList and accounts are the same list object. filter builds a new
                            // list and never changes this one, so allList keeps the full set.
                            allList = accounts;
                            // Setting adapter here is what enables filter and closeSearch to
                            // update the list.
                            adapter = new LedgerAdapter(CrateLedgerList.this, accounts);
                            RecyclerView recyclerView = findViewById(R.id.ledger_list);
                            recyclerView.setLayoutManager(new LinearLayoutManager(CrateLedgerList.this));
                            recyclerView.setAdapter(adapter);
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

        // The request is sent asynchronously; onCreate continues and binds the search bar before
        // any response is handled.
        queue.add(stringRequest);

    }
}
