/*
 * Fetches the company list with one Volley GET, turns each value of the returned JSON object into
 * a row of the company_list RecyclerView, and saves the company that CompaniesAdapter passes to
 * Login. Login writes that company to the PelroTia preferences and opens Dashboard. onCreate only
 * starts the request. The response arrives later on the main thread, so the list has no adapter
 * until then, and it keeps none if the body cannot be parsed.
 */
package com.pelrotia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrotia.adapters.CompaniesAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Company picker. Lists every company under companies.json at the database root; tapping one
 * stores it as "company" and opens the dashboard.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Rebuilt from scratch on each successful response and handed to the adapter as is. It stays
     * null until the first response arrives.
     */
    ArrayList<JSONObject> companies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("Companies");
        getCompaniesJSON();
    }

    /**
     * Called by CompaniesAdapter. Dashboard and every screen parse companyid from the stored JSON.
     */
    public void Login(JSONObject company) {
        SharedPreferences prefs = getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
        // commit writes synchronously, so the company is stored before Dashboard starts and reads
        // it.
        prefs.edit().putString("company", company.toString()).commit();
        startActivity(new Intent(this, Dashboard.class));
    }

    void getCompaniesJSON() {
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences prefs = getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        // A stored "url" overrides the host built from the token. Either way it must end with a
        // slash, because the file name is appended directly.
        String url = prefs.getString("url", "https://" + token + ".firebaseio.com/") + "companies.json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each call makes its own queue and stops it once its single answer
                        // arrives.
                        queue.stop();
                        Log.w("Response", response);
                        try {
                            // A body of null, as returned for an absent node, is not a JSON
                            // object, so the constructor throws and the list keeps no adapter. A
                            // child value that is not an object makes getJSONObject throw the same
                            // way, and the rows read so far are never shown.
                            JSONObject obj = new JSONObject(response);
                            Iterator<String> iter = obj.keys();
                            companies = new ArrayList<>();
                            while (iter.hasNext()) {
                                companies.add(obj.getJSONObject(iter.next()));
                            }
                            RecyclerView companiesRV = findViewById(R.id.company_list);
                            companiesRV.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                            companiesRV.setAdapter(new CompaniesAdapter(MainActivity.this, companies));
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
        queue.add(stringRequest);
    }
}
