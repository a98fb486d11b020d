/*
 * Shows the crate ledger of one account and can print it. onCreate parses the account JSON passed
 * in the intent extra "account", binds the header and total views, then getCrateLedgerDetails
 * fetches the company's crates ledger with Volley, keeps the account's rows in entries, fills the
 * date labels and three totals and hands the rows to a RecyclerView adapter. The print menu item
 * builds an HTML table from entries and from the texts already shown in the total views.
 * doWebViewPrint loads that table into a WebView made for printing, and its onPageFinished calls
 * printJob to hand it to the PrintManager.
 */
package com.pelrotia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrotia.adapters.CrateLedgerAdapter;
import com.pelrotia.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CrateLedger extends AppCompatActivity {
    /**
     * Rows of the current account, in the order the response object's keys iterate; stays null
     * until the ledger response is parsed, which is what gates printing.
     */
    ArrayList<JSONObject> entries;
    /**
     * Parsed from the intent extra; only accountname and accountid are read from it.
     */
    JSONObject account;
    TextView name,fromdt,todt,totaltv, itotaltv, rtotaltv;
    /**
     * Keep track of the printing webView
     */
    private WebView mWebView;
    /**
     * Recreated on each printJob call, so it only ever holds the latest job.
     */
    ArrayList<PrintJob> printJobs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crate_ledger);
        Intent intent = getIntent();
        // If this text is not valid JSON, account stays null and the title is left unset, because
        // setTitle sits inside the same try.
        String accountString = intent.getExtras().getString("account");
        try {
            account = new JSONObject(accountString);
            getSupportActionBar().setTitle("Crate Ledger");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        name = findViewById(R.id.name);
        fromdt = findViewById(R.id.fromdt);
        todt = findViewById(R.id.todt);
        totaltv = findViewById(R.id.total);
        itotaltv = findViewById(R.id.itotal);
        rtotaltv = findViewById(R.id.rectotal);

        try {
            // Only queues the request; the views are filled later from the Volley callback.
            getCrateLedgerDetails();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.print_menu,menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if( id == R.id.logout){
            SharedPreferences preferences =
                    getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
            // Each key is removed through its own editor and commit, so both writes are finished
            // synchronously before the login screen is started.
            preferences.edit().remove("company").commit();
            preferences.edit().remove("token").commit();
            Intent myIntent = new Intent(this, LoginActivity.class);
            // With CLEAR_TOP, an existing login activity in the task is brought forward and the
            // activities above it are cleared; finish then closes this screen either way.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
        }
        else if(id == R.id.print && entries != null){
            createPDF();
        }
        return super.onOptionsItemSelected(item);
    }
    void getCrateLedgerDetails() throws JSONException {
        String url;
        // A new queue is made per call; both listeners stop it once the single response or error
        // arrives.
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences preferences =
                getSharedPreferences("PelroTia", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        String companyString = preferences.getString("company",null);
        // The base comes from the "url" preference, or, when that is absent, from a host built
        // from the stored token; companyid and "/cratesledger.json" are appended, so the base must
        // end with a slash. A company value that is not JSON throws here and reaches the catch in
        // onCreate.
        url = preferences.getString("url", "https://" + token + ".firebaseio.com/") + new JSONObject(companyString).getString("companyid") + "/cratesledger.json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue only serves this one request, so it is stopped before the
                        // response is handled.
                        queue.stop();

                        Log.w("Response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            name.setText(account.getString("accountname"));

                            // The account's rows sit two levels down, both under "a" followed by
                            // accountid; for accountid 7 the path is a7 then a7. If either level
                            // is missing the parse throws, and every view below keeps its layout
                            // text.
                            JSONObject list  = jsonObject.getJSONObject("a"+account.getString("accountid")).getJSONObject("a"+account.getString("accountid"));
                            Iterator<String> iter = list.keys();
                            entries = new ArrayList<>();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                JSONObject value = list.getJSONObject(key);
                                entries.add(value);
                            }
                            // From and To assume the first and last keys hold the earliest and
                            // latest dates; with no rows both labels keep their layout text.
                            if(entries.size()>0){
                                String from = entries.get(0).getString("dt");
                                String to = entries.get(entries.size()-1).getString("dt");
                                fromdt.setText("From:- "+from);
                                todt.setText("To:- "+to);

                            }
                            int itotal = 0;
                            double balance;
                            // The regex removes every run of characters other than digits, '-', '?'
                            // and the decimal point, so "1,250.00" becomes "1250.00". The balance
                            // comes from the last entry alone and is not summed; with no entries it
                            // is 0.
                            balance = entries.isEmpty() ? 0 : Double.parseDouble(entries.get(entries.size()-1).getString("crbal").replaceAll("[^-?0-9.]+", ""));
                            totaltv.setText(String.valueOf(balance));

                            // Unlike rec below, issue must be present on every row or getString
                            // throws and the remaining totals and the list are not shown.
                            for(JSONObject tr : entries){
                                // Issue values are summed as ints. An empty issue, as on a receipt
                                // entry, adds nothing.
                                if(!tr.getString("issue").equals(""))
                                    itotal += Integer.parseInt(tr.getString("issue").replaceAll("[^-?0-9]+", ""));
                            }

                            // The issue total is shown as an int, for example "12" and "8" give
                            // 20.
                            itotaltv.setText(String.valueOf(itotal));

                            // rec is optional per row; rows without it or with an empty value add
                            // nothing. Values are summed as doubles after separators are stripped,
                            // so "1,200.5" and "300" give 1500.5.
                            double totreceived = 0;
                            for(JSONObject jsonObj : entries){

                                if(jsonObj.has("rec") && !jsonObj.getString("rec").equals(""))
                                    totreceived += Double.parseDouble(jsonObj.getString("rec").replaceAll("[^-?0-9.]+", ""));
                            }
                            rtotaltv.setText(String.valueOf(totreceived));

                            // The adapter is attached only after a successful parse, so a failed
                            // response leaves the list empty.
                            CrateLedgerAdapter lAdapter = new CrateLedgerAdapter(CrateLedger.this, entries);
                            RecyclerView lrecyclerView = findViewById(R.id.ledger);
                            lrecyclerView.setLayoutManager(new LinearLayoutManager(CrateLedger.this));
                            lrecyclerView.setAdapter(lAdapter);
                            Log.w("Ledger", entries.toString());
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

    /**
     * Header text, per-row cells and the totals row are copied from the current views and entries,
     * so the printout matches what is on screen at the moment of printing.
     */
    public void createPDF(){
        StringBuilder pdfHtml = new StringBuilder();

        pdfHtml.append("<html>\n" +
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
                "                <h4>" + name.getText().toString() + "</h4>\n" +
                "                <h4>" + fromdt.getText().toString() + " " + todt.getText().toString() + "</h4>\n" +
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
                "                            Marka\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Issue\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Rec\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Bal\n" +
                "                        </th>\n" +
                "                    </tr>");
        // Rows are collected apart from the header so that a row that fails can be rolled back
        // with setLength.
        StringBuilder row = new StringBuilder();
        // A missing field throws inside the try and is logged, and the part of that row appended
        // before the failure is cut off again. rec is optional and prints empty when missing.
        for(JSONObject entry: entries){
            int rowStart = row.length();
            try {
                row.append("<tr >\n" +
                        "                <th>\n" +
                        "                    ");row.append(entry.getString("dt"));row.append("\n" +
                        "                </th>\n" +
                        "                <th>\n" +
                        "                    ");row.append(entry.getString("ty"));row.append("                </th>\n" +
                        "                <th>\n" +
                        "                    ");row.append(entry.getString("marka"));row.append("                </th>\n" +
                        "                <th>\n" +
                        "                    ");row.append(entry.getString("issue"));row.append("\n" +
                        "                </th>\n" +
                        "                <th>\n" +
                        "                    \n");row.append(entry.optString("rec"));row.append("                </th>\n" +
                        "                <th>\n" +
                        "                    \n");row.append(entry.getString("crbal"));row.append("                </th>\n" +
                        "            </tr>");
            } catch (Exception e) {
                e.printStackTrace();
                row.setLength(rowStart);
            }


        }
        pdfHtml.append(row);
        // The totals row leaves Entry and Marka empty and repeats the three displayed totals, so
        // its Bal cell shows the last row's balance rather than a sum.
        pdfHtml.append("<tr style=\"border: 1px solid #6058a6; \">\n" +
                "                        <th>\n" +
                "                            Total\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            \n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            \n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "" +
                itotaltv.getText().toString()+
                "\n                        </th>\n" +
                "                        <th>\n" +
                rtotaltv.getText().toString() +
                "\n                        </th>\n" +
                "                        <th>\n" +
                "                            " + totaltv.getText().toString() +
                "\n                        </th>\n" +
                "                    </tr>\n" +
                "                </table>\n" +
                "            </body>\n" +
                "        </html>");


        // Printing is asynchronous from here; the job starts only after the WebView finishes
        // loading.
        doWebViewPrint(pdfHtml.toString());

    }

    /**
     * prepare the WebView and starts the printing
     *
     * @param htmlDocument the HTML to print
     */
    private void doWebViewPrint(String htmlDocument) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(this);
        // The page must be fully loaded before a print adapter is made from it, so printJob is
        // triggered from onPageFinished and not right after loadDataWithBaseURL.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any requested URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("Webview", "page finished loading " + url);
                mWebView = view;
                printJob();
            }
        });

        // Load the generated HTML document
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
        // Holds the WebView in a field so it is not left unreferenced while loading;
        // onPageFinished sets the same view again before printing.
        mWebView = webView;
    }

    /**
     * starts the printing
     */
    void printJob() {
        // Only the job started by this call is kept.
        printJobs = new ArrayList<>();
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";

        // The adapter renders the content currently loaded in mWebView, which onPageFinished has
        // just set.
        PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter(jobName);

        // Default attributes are passed, so paper size and similar settings are left to the system
        // print dialog that print opens.
        PrintJob printJob = printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
        printJobs.add(printJob);
    }
}
