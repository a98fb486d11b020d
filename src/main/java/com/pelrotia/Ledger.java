/*
 * Shows one account's ledger, fetched from a remote JSON store, and can print it as a PDF through
 * the system print service. onCreate parses the account passed in the 'account' extra and binds
 * the header and total views. It then starts an asynchronous GET whose reply fills entries, the
 * From/To dates, the three totals and the list. The print menu item does nothing until entries is
 * set. After that, createPDF builds an HTML table from entries and the totals already on screen,
 * and doWebViewPrint renders it in an off-screen WebView whose page-finished callback calls
 * printJob.
 */
package com.pelrotia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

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
import com.pelrotia.adapters.LedgerDetailAdapter;
import com.pelrotia.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Ledger extends AppCompatActivity {

    /**
     * Parsed from the 'account' extra; its accountname fills the header and its accountid selects
     * which part of the reply is read.
     */
    JSONObject account;
    TextView name, fromdt, todt, totaltv, ctotaltv, dtotaltv;
    /**
     * Ledger rows in the order the reply's keys are iterated. It is null until the first
     * successful reply, and the print menu check relies on that.
     */
    ArrayList<JSONObject> entries;
    /**
     * Shared by doWebViewPrint, the page-finished callback and printJob, which reads it instead of
     * taking a parameter.
     */
    private WebView mWebView;
    /**
     * Replaced with a fresh list on every printJob call, so it holds only the latest job.
     */
    ArrayList<PrintJob> printJobs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger);

        // Requires the 'account' extra as a JSON string, which is what Ledger_List.ShowLedger puts
        // there.
        String ldata = getIntent().getExtras().getString("account");
        try {
            // If parsing fails, the title is not set and account is never assigned.
            account = new JSONObject(ldata);
            getSupportActionBar().setTitle("Ledger");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        name = findViewById(R.id.name);
        fromdt = findViewById(R.id.fromdt);
        todt = findViewById(R.id.todt);
        totaltv = findViewById(R.id.total);
        ctotaltv= findViewById(R.id.ctotal);
        dtotaltv= findViewById(R.id.dtotal);
        // The views are bound first because the reply handler writes to all six of them.
        try {
            getLedgerDetailJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.print_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId()==R.id.logout){
            SharedPreferences prefs = getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
            // Removing company and token takes away both inputs getLedgerDetailJSON uses to build
            // its URL.
            prefs.edit().remove("company").commit();
            prefs.edit().remove("token").commit();
            Intent startNewActivityOpen = new Intent(this, LoginActivity.class);
            // CLEAR_TOP drops any activities above an existing login screen in the task, and
            // finish closes this one.
            startNewActivityOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startNewActivityOpen);
            finish();
        }
        else if(item.getItemId()==R.id.print && entries != null){
            createPDF();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds the ledger URL from saved preferences and queues one GET; all result handling happens
     * in the callbacks. It throws JSONException before sending anything if the saved company is
     * not valid JSON or lacks companyid.
     */
    void getLedgerDetailJSON() throws JSONException {
        // A new queue is made on every call; each callback stops it after the single reply, ending
        // that queue's dispatcher threads.
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences prefs = getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
        String token = prefs.getString("token",null);
        String companydata = prefs.getString("company",null);
        JSONObject company= new JSONObject(companydata);
        // A saved 'url' preference replaces the default Firebase host built from the token. Either
        // way companyid and ledger.json are appended, so companyid c1 ends the URL with
        // c1/ledger.json.
        String url =prefs.getString("url", "https://"+token+".firebaseio.com/")+company.getString("companyid")+"/ledger.json";

// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // Result handling
                        Log.w("Response",response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            name.setText(account.getString("accountname"));
                            // The reply nests each account twice, keyed by 'a' and 'L' plus the
                            // id: accountid 17 reads obj.a17.L17, whose values are the entry
                            // objects. A missing key throws here and leaves the screen unfilled.
                            JSONObject ledger =obj.getJSONObject("a"+account.getString("accountid")).getJSONObject("L"+account.getString("accountid"));
                            Iterator<String> iter = ledger.keys();
                            entries = new ArrayList<>();
                            while (iter.hasNext()) {
                                JSONObject en = ledger.getJSONObject(iter.next());
                                entries.add(en);
                            }
                            // Dates come from the first and last entries in iteration order, so
                            // they stay blank when the ledger is empty.
                            if(entries.size()>0){
                                String firstdt=entries.get(0).getString("dt");
                                String lastdt=entries.get(entries.size()-1).getString("dt");
                                fromdt.setText("From:- "+firstdt);
                                todt.setText("To:- "+lastdt);
                            }

                            // Amounts are stored in paise; strip formatting before summing. With
                            // no entries the balance is 0.
                            double total = entries.isEmpty() ? 0 : Double.parseDouble(entries.get(entries.size()-1).getString("bal").replaceAll("[^-?0-9]+", ""));
                            double ctotal=0;
                            double dtotal=0;
                            // The balance comes from the last entry only. Every character other
                            // than digits, '-' and '?' is stripped, so '1,250.00' becomes 125000
                            // and is shown as 1250.0.
                            totaltv.setText(String.valueOf(total/100));
                            for(JSONObject entry:entries){
                                // Blank credit cells are skipped and every other credit is
                                // stripped the same way and added, so '500.00' and '75.50' sum to
                                // 57550 and display as 575.5.
                                if (! entry.getString("cr").equals("")){
                                    ctotal+= Double.parseDouble(entry.getString("cr").replaceAll("[^-?0-9]+", ""));
                                }
                            }
                            ctotaltv.setText(String.valueOf(ctotal/100));
                            // Debits are summed in a second pass by the same rule, giving the text
                            // dtotaltv shows and createPDF later copies.
                            for(JSONObject entry:entries){
                                if (! entry.getString("dr").equals("")){
                                    dtotal+= Double.parseDouble(entry.getString("dr").replaceAll("[^-?0-9]+", ""));
                                }
                            }
                            dtotaltv.setText(String.valueOf(dtotal/100));

                            // A new adapter and layout manager are created on every reply,
                            // replacing whatever the list showed before.
                            LedgerDetailAdapter entriesAdapter =
                                    new LedgerDetailAdapter(Ledger.this,entries);
                            RecyclerView entriesRV = findViewById(R.id.ledger);
                            entriesRV.setLayoutManager(new LinearLayoutManager(Ledger.this));
                            entriesRV.setAdapter(entriesAdapter);
                            Log.w("Ledger",entries.toString());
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

    /**
     * Builds the printable page from entries plus the text currently in the name, date and total
     * views, so the PDF shows the on-screen totals, then hands it to doWebViewPrint. It is only
     * reached once entries is non-null.
     */
    public void createPDF()  {
        String document = "<html>\n" +
                "            <head>\n" +
                "                <title>Crate Ledger PDF</title>\n" +
                "                <style>\n" +
                "                    th{\n" +
                "                        padding: 10px\n" +
                "                    }\n" +
                "                    table {\n" +
                "                        border-collapse: collapse;\n" +
                "                    }\n" +
                "                </style>\n" +
                "            </head>\n" +
                "            <body style=\"color: #6058a6; padding-left: 20px; padding-right: 20px;\">\n" +
                "                <h4 style=\"float:left; \">"+name.getText().toString()+"</h4>\n" +
                "                <h4 style=\"float:right; \">"+fromdt.getText().toString()+" "+todt.getText().toString()+"</h4>\n" +
                "                <div style=\"clear: both;\"></div>\n" +
                "                <table style=\"width: 100%;\">\n" +
                "                    <tr style=\"border: 1px solid #6058a6; \">\n" +
                "                        <th>\n" +
                "                            Date\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Entry\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Dr. Amt.\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Cr. Amt.\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Bal\n" +
                "                        </th>\n" +
                "                    </tr>";

        StringBuilder entryhtml= new StringBuilder();
        // Each row repeats the header order: date, type, debit, credit, balance. A row that misses
        // a field is cut off again.
        for(JSONObject entry :entries) {
            // Marks where this row begins, so a failed getString can truncate the builder back to
            // this point.
            int rowStart = entryhtml.length();
            try {
                entryhtml.append("<tr >\n" +
                        "                <th>\n" +
                        "                    ");
                entryhtml.append(entry.getString("dt"));
                entryhtml.append("\n");
                entryhtml.append("                </th>\n");
                entryhtml.append("                <th>\n");
                entryhtml.append("                    ");
                entryhtml.append(entry.getString("ty"));
                entryhtml.append("                </th>\n");
                entryhtml.append("                <th>\n");
                entryhtml.append("                    ");
                entryhtml.append(entry.getString("dr"));
                entryhtml.append("                </th>\n");
                entryhtml.append("                <th>\n");
                entryhtml.append("                    ");
                entryhtml.append(entry.getString("cr"));
                entryhtml.append("\n");
                entryhtml.append("                </th>\n");
                entryhtml.append("                <th>\n");
                entryhtml.append("                    \n");
                entryhtml.append(entry.getString("bal"));
                entryhtml.append("                </th>\n");
                entryhtml.append("            </tr>");
            }
            catch (Exception e){
                e.printStackTrace();
                entryhtml.setLength(rowStart);
            }
        }

        // The footer follows the header's column order, putting dtotaltv under Dr. Amt., ctotaltv
        // under Cr. Amt. and totaltv under Bal.
        String page = document +entryhtml + "<tr style=\"border: 1px solid #6058a6; \">\n" +
                "                        <th>\n" +
                "                            Total\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            \n" +
                "                        </th>\n" +
                "                        <th>\n" +
                dtotaltv.getText().toString()+"\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                ctotaltv.getText().toString()+"\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            "+totaltv.getText().toString()+"\n" +
                "                        </th>\n" +
                "                    </tr>\n" +
                "                </table>\n" +
                "            </body>\n" +
                "        </html>";

        doWebViewPrint(page);

    }
    /**
     * Loading is asynchronous: this method returns at once, and printing starts only from
     * onPageFinished.
     */
    private void doWebViewPrint(String document) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any navigation itself instead of passing
                // it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("Webview", "page finished loading " + url);
                // Points mWebView at the view that finished loading before printJob reads it.
                mWebView = view;
                printJob();
            }
        });

        // With a null base URL the page has no base for relative links; all of its content is
        // inline.
        webView.loadDataWithBaseURL(null, document, "text/HTML", "UTF-8", null);
        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        mWebView=webView;
    }
    /**
     * Sends mWebView's content to the system print service under a name built from app_name. It
     * must run after the page has finished loading, which is why onPageFinished calls it.
     */
    void printJob(){

        printJobs = new ArrayList<>();

        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

        String jobName = getString(R.string.app_name) + " Document";

        // No page size or margins are fixed here.
        PrintAttributes attributes = new PrintAttributes.Builder().build();

        // Pass in the WebView's print adapter
        PrintJob printJob = printManager.print(jobName, mWebView.createPrintDocumentAdapter(jobName), attributes);
        printJobs.add(printJob);
    }
}
