/*
 * Records a receipt against an account and can print it afterwards. On creation it reads the
 * stored company JSON to get a company id. It then fetches that company's accounts over HTTP with
 * Volley to fill the account spinner and a parallel id list, and shows today's date, which a date
 * picker can change. save() pushes a Rec to the Firebase Realtime Database under the company id
 * and then offers printing. Printing turns the form values into an HTML table, loads it into an
 * off-screen WebView and hands the loaded page to the system print service.
 */
package com.pelrotia;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the activity_receipt_new layout, which must supply the date, name, amt and disamt views;
 * save takes a View, matching the signature of a click handler.
 */
public class Receipt extends AppCompatActivity {
    /**
     * Starts as the stored company JSON text and, once parsed in onCreate, holds just its
     * companyid, which save uses as the root child of the database path.
     */
    String company;
    EditText date;
    EditText dis_amt;
    EditText rec_amt;
    Spinner spinner;
    /**
     * Account ids; null until the first accounts response arrives, and rebuilt from scratch on
     * each response.
     */
    ArrayList<String> ids;
    /**
     * The chosen receipt date; it starts at the current time and the picker changes only its year,
     * month and day.
     */
    Calendar myCalendar;
    /**
     * The WebView whose page is printed; it also keeps the print WebView referenced while its page
     * loads.
     */
    private WebView mWebView;
    /**
     * Recreated on each printJob call, so it holds only the latest job.
     */
    ArrayList<PrintJob> printJobs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_new);
        // The stored value is a JSON object; only its companyid is kept for this screen.
        company = getSharedPreferences("PelroTia", MODE_PRIVATE)
                .getString("company", null);
        try {
            JSONObject jsonObject = new JSONObject(company);
            company = jsonObject.getString("companyid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        date = findViewById(R.id.date);
        spinner = findViewById(R.id.name);
        rec_amt = findViewById(R.id.amt);
        dis_amt = findViewById(R.id.disamt);
        // Starts the asynchronous account fetch; the spinner stays empty until the response
        // arrives, so save returns early before then.
        try {
            getAccounts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myCalendar = Calendar.getInstance();
        // Fills the date field with today's date up front, so a receipt saved without opening the
        // picker carries the current day.
        updateLabel();
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the
                // label's MM pattern shows it one-based, so 2 is shown as 03.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        // The picker opens on the date currently held rather than today, so reopening it resumes
        // from the last choice.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Receipt.this, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps the digits fixed whatever the device language, and dd and MM pad to two
        // digits: day 7 of month index 0 gives 07/01 followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        date.setText(sdf.format(myCalendar.getTime()));
    }

    public void save(View v) {
        if (spinner.getSelectedItem() == null) return;
        DatabaseReference ledger = FirebaseDatabase.getInstance()
                .getReference(company).child("receiptApp");
        // ids is filled in the same order as the spinner names, so the selected position maps to
        // that account's id. Until accounts have loaded nothing is selected and nothing is saved.
        String account = ids.get(spinner.getSelectedItemPosition());
        // Every field is stored as the raw text of its view, so the amounts are strings and are
        // not parsed or checked here; name is the spinner's selected label.
        Rec rec = new Rec(date.getText().toString(), spinner
                .getSelectedItem().toString(), rec_amt.getText().toString(), dis_amt.getText().toString(), account);
        // push() adds a child under a newly generated key, so each save creates a separate record;
        // the dialog is shown without waiting for the write to finish.
        ledger.push().setValue(rec);
        // Tapping the button calls createPDF, which reads the form views again rather than the
        // saved Rec.
        new AlertDialog.Builder(this).setMessage("Saved!").setTitle("Success!").setPositiveButton("Print Receipt", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                createPDF();
            }
        }).create().show();
    }

    /**
     * Fetches the company's accounts from the database REST endpoint and fills the spinner and
     * ids; throws JSONException only when the stored company text can't be parsed, before any
     * request is sent.
     */
    void getAccounts() throws JSONException {
        // A new queue is made per call and stopped in both listeners, since it carries only this
        // one request.
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences sharedPreferences = getSharedPreferences("PelroTia",
                MODE_PRIVATE);
        String token = sharedPreferences.getString("token", null);
        String company = sharedPreferences.getString("company", null);
        JSONObject jsonObject = new JSONObject(company);
        // The base is the stored url or, when none is stored, a firebaseio.com address built from
        // the stored token; appending the company id and /accounts.json asks for that node as
        // JSON, e.g. a base ending in / plus id 7 gives .../7/accounts.json.
        final String url = sharedPreferences.getString("url", "https://" + token + ".firebaseio.com/") + jsonObject.getString("companyid") + "/accounts.json";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        Log.w("Response", url);
                        ArrayList<String> accountNames = new ArrayList<>();
                        ids = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The response is an object whose children are account objects; the
                            // spinner order follows keys() iteration order, with no sorting.
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                JSONObject account = jsonObject.getJSONObject(key);
                                accountNames.add(account.getString("accountname"));
                                ids.add(account.getString("accountid"));
                            }
                            // A new adapter replaces any earlier one on each response.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Receipt.this,
                                    android.R.layout.simple_spinner_item, accountNames);
                            dataAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(dataAdapter);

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
     * Builds the printable page from the current form values and sends it to printing; it reads
     * the spinner's selected item, so accounts must already be loaded.
     */
    public void createPDF(){
        // The leading spaces only indent the HTML source; HTML collapses whitespace, so they don't
        // move the printed text.
        String date_string = "                            " + date.getText().toString() + "\n";
        String name_string = "                            " + spinner.getSelectedItem().toString() + "\n";
        String amt_String = "                            " + rec_amt.getText().toString() + "\n";
        String dis_amt_String = "                            " + dis_amt.getText().toString() + "\n";
        // A four-row table, one row per field, with the label in the first cell and the value in
        // the second.
        String html = "<html>\n" +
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
                "                <div style=\"clear: both;\"></div>\n" +
                "                <table style=\"width: 100%;\">\n" +
                "                    <tr style=\"border: 1px solid #6058a6; \">\n" +
                "                        <th>\n" +
                "                            Date\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                            date_string +
                "                        </th>\n" +
                "                    </tr>" +
                        "<tr style=\"border: 1px solid #6058a6; \">" +
                "                        <th>\n" +
                "                            Name\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                name_string +
                "                        </th>\n" +
                "                    </tr>" +
                "<tr style=\"border: 1px solid #6058a6; \">" +
                "                        <th>\n" +
                "                            Receipt Amount\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                amt_String +
                "                        </th>\n" +
                "                    </tr>" +
                          "<tr style=\"border: 1px solid #6058a6; \">" +
                "                        <th>\n" +
                "                            Discount Amount\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                dis_amt_String +
                "                        </th>\n" +
                "                    </tr>";


        doWebViewPrint(html);
    }
    /**
     * Printing has to wait until the page has loaded, so the print job starts from onPageFinished
     * rather than right after loadDataWithBaseURL.
     */
    private void doWebViewPrint(String html) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(this);

        webView.setWebViewClient(new WebViewClient() {

            // Returning false lets this WebView load any navigation itself instead of handing it
            // to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("Webview", "page finished loading " + url);
                // Points mWebView at the view that finished loading, so printJob prints that page.
                mWebView = view;
                printJob();
            }


        });

        // Generate an HTML document on the fly:
        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
        // Keeps a reference to the new WebView while it loads, since the local variable goes out
        // of scope on return.
        mWebView = webView;
    }

    /**
     * Must run only after mWebView has finished loading; the adapter from
     * createPrintDocumentAdapter prints the page as it stands then.
     */
    void printJob() {
        printJobs = new ArrayList<>();
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // The app name plus " Document", used both for the adapter and for the print job.
        String jobName = getString(R.string.app_name) + " Document";

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        PrintJob printJob = printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
        // The returned job is kept so its status can be queried later.
        printJobs.add(printJob);
    }
    /**
     * The record written by save; the database stores its public fields by name, so the keys are
     * date, name, rec_amt, dis_amt and accoundid.
     */
    public static class Rec {
        public String date;
        public String name;
        public String rec_amt;
        public String dis_amt;
        public String accoundid;

        public Rec(String date,String name,String rec_amt,String dis_amt,String accountid){
            this.date = date;
            this.name = name;
            this.rec_amt = rec_amt;
            this.dis_amt = dis_amt;
            this.accoundid = accountid;
        }
    }
}
