/*
 * Records a crate receipt for one company. It loads that company's accounts and crate types from
 * Firebase Realtime Database REST endpoints with Volley, shows them in two spinners, lets the user
 * pick a date, and pushes a CrateRec under the company's crateReceiveApp node. The company id
 * comes from the "company" JSON stored in the "PelroTia" SharedPreferences. Each spinner position
 * indexes a parallel id list that is filled in the same order as the displayed names. After a
 * save, printing runs createPDF, then doWebViewPrint, then the WebView's onPageFinished, then
 * printJob.
 */
package com.pelrotia;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.print.PrintAttributes;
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

public class CrateReceive extends AppCompatActivity {
    Spinner spinner;
    Spinner typespinner;
    /**
     * Account ids, kept parallel to the account spinner's items, so index i of the spinner maps to
     * ids.get(i); null until the accounts response is parsed.
     */
    ArrayList<String> ids;
    /**
     * Crate type ids, parallel to typespinner's items in the same way; null until the crate type
     * response is parsed.
     */
    ArrayList<String> crateid;
    /**
     * Holds the chosen date: updateLabel formats it into the date field, and the picker dialog
     * opens on it.
     */
    Calendar myCalendar;
    EditText date;
    EditText qty;
    /**
     * The WebView whose content printJob prints; doWebViewPrint sets it, and onPageFinished sets
     * it again.
     */
    private WebView mWebView;
    /**
     * Recreated by each printJob call, so it holds only the most recent job.
     */
    ArrayList<PrintJob> printJobs;
    /**
     * After onCreate this holds the company id parsed from the stored company JSON; if parsing
     * fails it keeps the raw stored string, which save then uses as the database root key.
     */
    String company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crate_receive_new);

        // The stored company value is JSON text; only its companyid field is kept.
        SharedPreferences prefs = getSharedPreferences("PelroTia", MODE_PRIVATE);
        company = prefs.getString("company", null);
        try {
            JSONObject c = new JSONObject(company);
            company = c.getString("companyid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        date = findViewById(R.id.date);
        spinner = findViewById(R.id.name);
        typespinner = findViewById(R.id.type);
        qty = findViewById(R.id.qty);

        // Only queues two network requests; the spinners are filled later, when the responses
        // arrive.
        try {
            getAccounts();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Calendar.getInstance starts at the current moment, so the date field opens showing
        // today.
        myCalendar = Calendar.getInstance();
        updateLabel();
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based, matching Calendar.MONTH, so the values are
                // copied across unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date currently held in myCalendar, not always on today.
                new DatePickerDialog(CrateReceive.this, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
    /**
     * Writes myCalendar into the date field. The field's text is what save stores and what
     * createPDF prints.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps ASCII digits on any device locale. Day 5 of the third month becomes
        // "05/03/" followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        date.setText(sdf.format(myCalendar.getTime()));
    }


    /**
     * Click handler for the save button. It looks up ids by the selected positions, so it saves
     * nothing until both lists have loaded and both spinners have a selection.
     */
    public void save(View view) {
        if (spinner.getSelectedItem() == null || typespinner.getSelectedItem() == null) return;
        FirebaseDatabase mDB = FirebaseDatabase.getInstance();
        // Records go under <companyid>/crateReceiveApp in the default Firebase database.
        DatabaseReference database = mDB.getReference(company).child("crateReceiveApp");
        // Positions index straight into the parallel id lists. This depends on each adapter having
        // been built from a list filled in the same loop as its id list.
        String accountid = ids.get(spinner.getSelectedItemPosition());
        String cratetypeid = crateid.get(typespinner.getSelectedItemPosition());
        // All values are strings taken as displayed, so the quantity is saved exactly as typed; an
        // empty field saves an empty string.
        CrateRec c = new CrateRec(
                date.getText().toString(),
                spinner.getSelectedItem().toString(),
                typespinner.getSelectedItem().toString(),
                qty.getText().toString(),
                accountid,
                cratetypeid
        );
        // push() creates a child with a new generated key, so each save adds a record and never
        // overwrites an earlier one.
        DatabaseReference pushRef = database.push();
        pushRef.setValue(c);

        // The dialog is shown right after setValue is called; the write itself completes
        // asynchronously.
        new AlertDialog.Builder(this)
                .setMessage("Saved!")
                .setTitle("Success!")
                .setPositiveButton("Print", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // createPDF reads the widgets again at this moment, so it prints whatever
                        // they show when Print is tapped.
                        createPDF();
                    }
                }).create().show();
    }
    /**
     * Firebase maps the public fields to child keys of the same names, so each saved record has
     * date, name, type, qty, accountid and cratetypeid, all as strings.
     */
    static public class CrateRec{
        public String date;
        public String name;
        public String type;
        public String qty;
        public String accountid;
        public String cratetypeid;
        public CrateRec(String date, String name, String type, String qty, String accountid, String cratetypeid) {
            this.date = date;
            this.name = name;
            this.type = type;
            this.qty = qty;
            this.accountid = accountid;
            this.cratetypeid = cratetypeid;
        }
    }

    /**
     * Sends two independent GET requests, each on its own queue, so the account and crate type
     * responses can arrive in either order. It throws JSONException before sending anything if the
     * stored company value is not a JSON object with companyid.
     */
    void getAccounts() throws JSONException {
        // Captured because inside the listeners `this` refers to the anonymous listener, not the
        // activity.
        final Context ctx = this;
        RequestQueue queue = Volley.newRequestQueue(this);
        SharedPreferences prefs = this.getSharedPreferences("PelroTia", MODE_PRIVATE);
        String token = prefs.getString("token", null);

        String company = prefs.getString("company", null);
        JSONObject c = new JSONObject(company);
        company = c.getString("companyid");
        String url = prefs.getString("url", "https://" + token + ".firebaseio.com/") + company + "/accounts.json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This queue serves only this one request, so it is stopped once the
                        // request has finished.
                        queue.stop();
                        Log.w("Response", response);
                        ArrayList<String> accountNames = new ArrayList<>();
                        // Replaced on each response, so ids always matches the adapter built
                        // below.
                        ids = new ArrayList<>();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // The key iteration order sets the spinner order. Names and ids are
                            // added in the same pass, so positions stay aligned.
                            Iterator<String> iter = jObject.keys();
                            while(iter.hasNext()){
                                String key = iter.next();
                                // If a child is not an object or lacks accountname or accountid,
                                // the exception leaves the loop before setAdapter. The spinner
                                // then keeps no items while ids holds the entries read so far.
                                JSONObject jObj = jObject.getJSONObject(key);
                                accountNames.add(jObj.getString("accountname"));
                                ids.add(jObj.getString("accountid"));
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, accountNames);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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

        //cratetypes
        RequestQueue queue2 = Volley.newRequestQueue(this);
        // Same base URL and company as above, pointed at the cratetype node.
        String url2 = prefs.getString("url", "https://" + token + ".firebaseio.com/") + company + "/cratetype.json";

        StringRequest stringRequest2 = new StringRequest(Request.Method.GET, url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue2.stop();
                        Log.w("Response", response);
                        // Filled in the same pass as cratetypes, so typespinner positions index it
                        // directly.
                        crateid = new ArrayList<>();
                        ArrayList<String> cratetypes = new ArrayList<>();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            Iterator<String> iter = jObject.keys();
                            while(iter.hasNext()){
                                String key = iter.next();
                                JSONObject jObj = jObject.getJSONObject(key);
                                cratetypes.add(jObj.getString("cratetypename"));
                                crateid.add(jObj.getString("cratetypeid"));
                            }
                            ArrayAdapter<String> typeadapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, cratetypes);
                            typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            typespinner.setAdapter(typeadapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue2.stop();
                Log.e("Error", error.toString());
            }
        });
        // Add the request to the RequestQueue.
        queue2.add(stringRequest2);
    }

    /**
     * Only reached from the dialog in save, after its null checks, so both spinners have a
     * selection here. It builds an HTML table of four label/value rows from the current widget
     * values and passes it on for printing.
     */
    public void createPDF(){
        // The values are spliced into the markup as they are, each followed by a newline.
        String dateCell =
                "                            "+date.getText().toString() + "\n";
        String nameCell = "                            "+spinner.getSelectedItem().toString() + "\n";
        String typeCell = "                            "+typespinner.getSelectedItem().toString() + "\n";
        String qtyCell = "                            "+qty.getText().toString() + "\n";

        String htmlDocument = "<html>\n" +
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
                dateCell +
                "                        </th>\n" +
                "                    </tr>";
        // Appends the Name, Crate Type and Qty rows in that order. All cells use th, so labels and
        // values get the same header styling.
        htmlDocument = htmlDocument + "" +
                "<tr style=\"border: 1px solid #6058a6; \">" +
                "                        <th>\n" +
                "                            Name\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                nameCell +
                "                        </th>\n" +
                "                    </tr>" +
                "<tr style=\"border: 1px solid #6058a6; \">" +
                "                        <th>\n" +
                "                            Crate Type\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                typeCell +
                "                        </th>\n" +
                "                    </tr>" +

                "<tr style=\"border: 1px solid #6058a6; \">" +
                "                        <th>\n" +
                "                            Qty\n" +
                "                        </th>\n" +
                "                        <th>\n" +
                qtyCell +
                "                        </th>\n" +
                "                    </tr>";

        doWebViewPrint(htmlDocument);

    }
    /**
     * Printing has to wait until the HTML has loaded, so printJob is started from onPageFinished
     * rather than straight after the load call.
     */
    private void doWebViewPrint(String htmldoc) {
        WebView webView = new WebView(this);
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle any URL load itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("Webview", "page finished loading " + url);
                // Keeping the loaded view in a field keeps the WebView referenced while the print
                // job uses it.
                mWebView = view;
                printJob();
            }
        };

        webView.setWebViewClient(client);
        // A null base URL with UTF-8 HTML loads the string directly, with no network fetch.
        webView.loadDataWithBaseURL(null,htmldoc,"text/HTML",
                "UTF-8",null);
        mWebView = webView;
    }
    /**
     * Opens the system print flow for mWebView with default print attributes. The job name is the
     * app name followed by " Document".
     */
    void printJob(){
        printJobs = new ArrayList<>();
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);
        String jobName = this.getString(R.string.app_name) + " Document";

        PrintJob printJob = printManager.print(jobName, mWebView.createPrintDocumentAdapter(jobName),
                new PrintAttributes.Builder().build());

        printJobs.add(printJob);
    }
}
