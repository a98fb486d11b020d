/*
 * Shows one bill passed in as a JSON string, lists its line entries in a RecyclerView and sums
 * five of their columns into totals shown on screen. The entries list and the running totals are
 * filled in onCreate, and createPDF later reads them to build an HTML table with one row per entry
 * and a totals row. That HTML is loaded into a WebView created in code. Only when the page has
 * finished loading does printJob hand the WebView's print adapter to the system PrintManager, so
 * printing needs createPDF, doWebViewPrint and then onPageFinished to run in that order.
 */
package com.pelrotia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotia.adapters.BillDetailAdapter;
import com.pelrotia.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Bill extends AppCompatActivity {

    /**
     * The bill parsed from the launching intent; the fields read from it are name, mobile, Period
     * and details.
     */
    JSONObject account;
    TextView name;
    TextView fromdt;
    TextView totaltv;
    TextView ntotaltv;
    TextView ktotaltv;
    TextView btotaltv;
    TextView etotaltv;
    TextView mobile;
    ArrayList<JSONObject> entries;
    /**
     * Running sums kept as fields so that createPDF can reuse them for its totals row; total holds
     * netamt with the decimal point stripped, so every place that shows it divides by 100.
     */
    double total = 0f;
    double ntotal = 0f;
    double ktotal =0f;
    double btotal =0f;
    double etotal =0f;

    /**
     * Holds the WebView to print; keeping it in a field keeps it referenced after doWebViewPrint
     * returns and until printJob runs.
     */
    private WebView mWebView;
    /**
     * Replaced with a new list on every call to printJob, so it holds at most the latest job.
     */
    ArrayList<PrintJob> printJobs;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        // The launching intent must carry a "bill" string extra; BillsList.ShowBill supplies the
        // whole bill object under that key.
        String bill = getIntent().getExtras().getString("bill");
        try {
            account = new JSONObject(bill);
            getSupportActionBar().setTitle("Bill");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        name = findViewById(R.id.name);
        fromdt = findViewById(R.id.fromdt);
        mobile = findViewById(R.id.mobile);
        totaltv = findViewById(R.id.total);
        ntotaltv = findViewById(R.id.ntotal);
        ktotaltv = findViewById(R.id.ktotal);
        btotaltv = findViewById(R.id.btotal);
        etotaltv = findViewById(R.id.etotal);

        try {
            name.setText(account.getString("name"));

            mobile.setText(account.getString("mobile"));
            // details is stored as a JSON string inside the bill rather than as a nested object,
            // so it is parsed a second time; each value is one line item, its key is dropped, and
            // the order follows JSONObject's key iteration.
            JSONObject details = new JSONObject(account.getString("details"));
            Iterator<String> iterator = details.keys();
            entries = new ArrayList<>();
            while(iterator.hasNext()) {
                JSONObject object = details.getJSONObject(iterator.next());
                entries.add(object);
            }
            // Period is read only when at least one entry exists; with no entries fromdt keeps the
            // text from the layout.
            if(entries.size() > 0) {
                String dt = account.getString("Period");
                fromdt.setText("From:- " + dt);
            }
            // The regex keeps only digits, '-' and '?', so separators and the decimal point are
            // removed. For example "1,250.75" becomes "125075". Empty values add nothing.
            for (JSONObject entry : entries) {
                if (!entry.getString("netamt").equals(""))
                    total += Double.parseDouble(entry.getString("netamt").replaceAll("[^-?0-9]+",""));
            }
            // Example: netamt values "100.50" and "20.25" give 10050 + 2025 = 12075, which is
            // shown as 120.75.
            totaltv.setText(String.valueOf(total/100));

            // Each sum is reset just before its own loop, so every total starts from zero for this
            // bill.
            ntotal =0f;
            // The nug, kg, basic and exp sums strip separators but keep the decimal point, as
            // they are not divided afterwards. Empty values add nothing.
            for (JSONObject entry : entries) {
                if (!entry.getString("nug").equals(""))
                    ntotal += Double.parseDouble(entry.getString("nug").replaceAll("[^-?0-9.]+",""));
            }
            ntotaltv.setText(String.valueOf(ntotal));

            ktotal =0f;
            for (JSONObject entry : entries) {
                if (!entry.getString("kg").equals(""))
                    ktotal += Double.parseDouble(entry.getString("kg").replaceAll("[^-?0-9.]+",""));
            }
            ktotaltv.setText(String.valueOf(ktotal));

            btotal =0f;
            for (JSONObject entry : entries) {
                if (!entry.getString("basic").equals(""))
                    btotal += Double.parseDouble(entry.getString("basic").replaceAll("[^-?0-9.]+",""));
            }
            btotaltv.setText(String.valueOf(btotal));

            etotal =0f;
            for (JSONObject entry : entries) {
                if (!entry.getString("exp").equals(""))
                    etotal += Double.parseDouble(entry.getString("exp").replaceAll("[^-?0-9.]+",""));
            }
            etotaltv.setText(String.valueOf(etotal));

            // The adapter receives the same entries list that createPDF later iterates, so the
            // screen and the printout show the same rows.
            BillDetailAdapter adapter = new BillDetailAdapter(this, entries);
            RecyclerView listRv = findViewById(R.id.billdetail);
            listRv.setLayoutManager(new LinearLayoutManager(this));
            listRv.setAdapter(adapter);

            Log.w("Bills",entries.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        // Returning true makes the print_menu items appear.
        getMenuInflater().inflate(R.menu.print_menu, menu);
        return true;
    }

    /**
     * Logout clears the session; the print item prints the bill.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            // Removes the company and token keys that BillsList reads to build its request,
            // committing each removal synchronously before the login screen starts.
            SharedPreferences prefs = getSharedPreferences("PelroTia", MODE_PRIVATE);
            prefs.edit().remove("company").commit();
            prefs.edit().remove("token").commit();
            Intent i = new Intent(this, LoginActivity.class);
            // CLEAR_TOP clears activities above an existing LoginActivity in the task, and finish
            // closes this screen as well.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        else if (item.getItemId() == R.id.print) {
            createPDF();
        }

        // Both handled items also fall through to the superclass, so the return value is whatever
        // it gives.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads entries and the totals computed in onCreate, so it must only run after onCreate has
     * filled them, as it does from the options menu.
     */
    public void createPDF() {
        StringBuilder html = new StringBuilder();
        html.append("<html>\n" +
                "            <head>\n" +
                "                <title>Bill PDF</title>\n" +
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
                "                <h4 style=\"float: left;\">"+name.getText().toString()+"</h4>\n" +
                "                <h4 style=\"float:right\">"+fromdt.getText().toString()+"</h4>\n" +
                "                <div style=\"clear: both;\"></div>\n" +
                "                <table style=\"width: 100%;\">\n" +
                "                    <tr style=\"border: 1px solid #6058a6; \">\n" +
                "                        <th>\n" +
                "                            Item\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Nug\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Kg\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Price\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Per\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Basic\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Exp\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                "                            Net Bal.\n" +
                "                        </th>\n" +
                "                    </tr>");

        // Each row string is built in full before append is called, so an entry missing any of its
        // eight keys is skipped whole instead of leaving a partial row.
        StringBuilder entryHtml = new StringBuilder();
        for(JSONObject entry : entries) {
            try {
                entryHtml.append("<tr >\n" +
                        "                <th>\n" +
                        "                    "+entry.getString("itm")+"\n" +
                        "                </th>\n" +
                        "                <th>\n" +
                        "                    "+entry.getString("nug")+"\n" +
                        "                </th>\n" +
                        "                <th>\n" +
                        "                    "+entry.getString("kg")+"\n" +
                        "                </th>\n" +
                        "                <th>\n" +
                        "                    \n" +entry.getString("price")+
                        "                </th>\n" +
                        "                <th>\n" +
                        "                    \n" +entry.getString("per")+
                        "                </th>\n" +
                        "                <th>\n" +
                        "                    "+entry.getString("basic")+"\n" +
                        "                </th>\n" +
                        "                <th>\n" +
                        "                    "+entry.getString("exp")+"\n" +
                        "                </th>\n" +
                        "                <th>\n" +
                        "                    "+entry.getString("netamt")+"\n" +
                        "                </th>\n" +
                        "            </tr>");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The totals row leaves the Price and Per cells empty, and the net column is divided by
        // 100 to match the on-screen total.
        html.append(entryHtml)
                .append("<tr style=\"border: 1px solid #6058a6; \">\n" +
                        "                        <th>\n" +
                        "                            Total\n" +
                        "                        </th>\n" +
                        "                        <th>\n" +
                        "                            "+ntotal+"\n" +
                        "                        </th>\n" +
                        "                        <th>\n" +
                        "                            "+ktotal+"\n" +
                        "                        </th>\n" +
                        "                        <th>\n" +
                        "\n" +
                        "                        </th>\n" +
                        "                        <th>\n" +
                        "\n" +
                        "                        </th>\n" +
                        "                        <th>\n" +
                        "                            "+btotal+"\n" +
                        "                        </th>\n" +
                        "                        <th>\n" +
                        "                            "+etotal+"\n" +
                        "                        </th>\n" +
                        "                        <th>\n" +
                        "                            "+(total/100)+"\n" +
                        "                        </th>\n" +
                        "                    </tr>\n" +
                        "                </table>\n" +
                        "            </body>\n" +
                        "        </html>");
        doWebViewPrint(html.toString());
    }

    /**
     * The WebView is created in code and never added to a layout; printing waits for
     * onPageFinished because the print adapter needs the loaded page.
     */
    private void doWebViewPrint(String html) {
        WebView wV = new WebView(this);
        wV.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle any navigation itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("Webview", "page finished loading " + url);
                // Stores the WebView that finished loading so printJob prints that view.
                mWebView = view;
                printJob();

            }
        });

        // A null base URL means the page loads no relative resources; all content is inline HTML.
        wV.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
        // Assigned at once as well, which keeps wV referenced while the page loads.
        mWebView = wV;
    }

    /**
     * Expects mWebView to hold a loaded page; it starts a print job named after the app string
     * followed by " Document", using default print attributes.
     */
    void printJob(){

        printJobs = new ArrayList<>();

        // Create a print job with name and adapter instance
        PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";
        PrintJob printJob = printManager.print( jobName, mWebView.createPrintDocumentAdapter(jobName),
                new PrintAttributes.Builder().build() );

        printJobs.add(printJob);
    }
}
