/*
 * Shows a client's past orders, fetched from the order server, and lets the user open one.
 * onCreate reads the client number from the launching intent and opens the local SQLite helper. It
 * then posts to the server synchronously and turns the JSON reply into a list whose row 0 is a
 * bold header, drawn by the inner adapter. Tapping a later row stores that order number in
 * str_glbprdnumber and starts the current-order view. When that screen returns RESULT_OK,
 * cm_updateorder posts a cancel or received status and deletes the order from the local database
 * through the helper opened in onCreate, which is closed on back or destroy.
 */
package com.cysaro.k_taleclassic;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtaleCorderHistoryActivity extends AppCompatActivity {
    /*
   Global accesible objects
    */
    public static final int CURRENTORDERLIST_VIEW_REQUESTCODE = 216;
    /**
     * Built by lz_opendatabase and used by cm_updateorder to delete local order records. It stays
     * null if the constructor threw, and is closed by lz_closedatabase.
     */
    private KtaleCSQLOpenHelper tmp_lzsqlopenHelper;
    /**
     * Base address that every server script name in this class is appended to; being static, all
     * instances share it.
     */
    static String str_specialfolder = "https://www.ordersvr.example/ktlphp/";
    /**
     * Schema version and file name handed to the helper. They are read only inside
     * lz_opendatabase, so changing them after onCreate does not affect the open helper.
     */
    public int int_cdxglobaldbsversion = 4;
    public String str_cdxglobaldbsname = "akatale.db";
    /**
     * Rows drawn by the adapter, header first. onCreate replaces the whole list once, and the
     * adapter reads this field on every call rather than keeping its own copy.
     */
    ArrayList<KtaleCOrderitem> strlistorderitems = new ArrayList<KtaleCOrderitem>();

    /**
     * Single slot for the current order or product number. The row click listener and
     * cm_createprdnumber write it; cm_searchcurrentprd and cm_updateprder read it.
     */
    String[] str_glbprdnumber = {""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Developer mode: log disk and network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build();
        // Replaces the thread policy with one whose only penalty is logging. The blocking HTTP
        // post made further down in onCreate therefore runs on the main thread and is reported in
        // the log instead of being stopped.
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        // Action bar window feature
        try {
            // A window feature must be requested before setContentView below; any exception is
            // swallowed so the screen still loads.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
        } catch (Exception e) {
        }
        setContentView(R.layout.ll_orderhistory);

        // Display custom Action Bar
        try {
            // color
            // display logo
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(KtaleCorderHistoryActivity.this.getString(R.string.app_actionbarstrbg))));
            // getSupportActionBar can return null when the theme has no action bar; the
            // surrounding catch then skips all styling.
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // A mask of DISPLAY_HOME_AS_UP with value 0 clears only that flag, so no up arrow is
            // shown next to the icon.
            getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
        } catch (Exception e) {
        }
        //fill fields
        String str_newclient = "";
        Intent orderhist_intent = getIntent();
        // getStringExtra returns null when the extra is absent; the list then stays empty and the
        // ListView shows zero rows.
        str_newclient = orderhist_intent.getStringExtra("CLT_NUMBER");
        // The database is opened even when no client number was given, because cm_updateorder
        // later needs the helper when the order screen returns.
        lz_opendatabase();
        if (str_newclient != null) {
            if (str_newclient.trim().length() > 0) {
                // The server call is synchronous, so onCreate does not finish until the post
                // returns or fails.
                strlistorderitems = cm_searchallsvrorders(str_newclient);
            }
        }
        // fill listview
        //=========================================================================//
        cm_smallorderadapter cm_prdorditems = new cm_smallorderadapter();

        ListView prd_listv = (ListView) findViewById(R.id.id_orderhistlistv);
        // Assign adapter to ListView
        prd_listv.setAdapter(cm_prdorditems);

        // Captures the list reference as it is now. Later reassignment of the field, such as
        // setting it to null on back, does not change what the listener indexes.
        final ArrayList<KtaleCOrderitem> finalStrlist_svrprders = strlistorderitems;
        AdapterView.OnItemClickListener prdlst_tipchildclklistner
                = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // row 0 is the header
                if (position > 0) {
                    // position maps straight to the list because the header occupies index 0. When
                    // the list holds only the "No Orders" placeholder at index 0, no row can open
                    // an order.
                    str_glbprdnumber[0] = finalStrlist_svrprders.get(position).getstr_no();
                    cm_displaynewormodify(false, str_glbprdnumber[0]);
                }
            }
        };
        prd_listv.setOnItemClickListener(prdlst_tipchildclklistner);
    }

    @Override
    public void onBackPressed() {

        // Releases fields and the database before the default back handling finishes the activity.
        cm_exitactivity();
        super.onBackPressed();
    }

    /**
     * Clears the shared fields and calls lz_closedatabase. Every exception is swallowed, so
     * leaving the screen cannot fail here.
     */
    private void cm_exitactivity() {
        try {
            str_glbprdnumber = null;
            tmp_lzsqlopenHelper = null;
            str_cdxglobaldbsname = null;
            strlistorderitems = null;
            lz_closedatabase();

        } catch (Exception e) {

        }
    }


    /**
     * Posts the client number to the order search script and builds display rows from the JSON
     * array reply: a header row, then one row per order. An empty reply or a failed post gives a
     * single placeholder row. A reply that is non-empty but not a JSON array, or an empty array,
     * gives an empty list. Errors are shown through cm_lzappmsg and never thrown.
     */
    private ArrayList<KtaleCOrderitem> cm_searchallsvrorders(String str_clientno) {
        ArrayList<KtaleCOrderitem> strlist_prderrecs = new ArrayList<KtaleCOrderitem>();
        KtaleCOrderitem str_prderrec = new KtaleCOrderitem();
        Intent tmp_intent = new Intent();
        Uri.Builder ordpostaddParams = new Uri.Builder();
        String cm_ordsvrdbsresult = "";
        JSONArray jordArray = new JSONArray();
        JSONObject json_orddata;
        // Format
        DecimalFormat tmp_deci2format = new DecimalFormat();
        // Default-locale pattern with grouping by three and at most two decimals, rounding
        // half-even. In an English locale 12345.678 becomes "12,345.68" and 1500.5 becomes
        // "1,500.5".
        tmp_deci2format.setGroupingSize(3)
        ;
        tmp_deci2format.setMaximumFractionDigits(2);
        try {


            if (strlist_prderrecs.size() > 0) {
                strlist_prderrecs.clear();
            }
            if (ordpostaddParams != null) {
                ordpostaddParams.clearQuery();
            } else {
                ordpostaddParams = new Uri.Builder();
            }
            // direct search

            try {

                // The client number is URL-encoded into a form-style query string, for example
                // clt_number=C001.
                ordpostaddParams.appendQueryParameter("clt_number", str_clientno);
                String cm_ordqueryparams = ordpostaddParams.build().getEncodedQuery();

                // If the post throws, the result stays "" and the else branch below adds the
                // placeholder row.
                cm_ordsvrdbsresult = KtaleCCustomHttpClient.executeHttpPost(KtaleCorderHistoryActivity.str_specialfolder
                        + "cmktaleordschmineclt.php", cm_ordqueryparams).toString();
            } catch (Exception e) {
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Order Retrieval Error ", e.toString());

            }
            // Only a reply of length zero gives the placeholder. Whitespace-only text passes this
            // test but fails the trim check inside, leaving the list empty.
            if (cm_ordsvrdbsresult.length() > 0) {
                //decode data
                try {
                    if (cm_ordsvrdbsresult != null) {
                        if (cm_ordsvrdbsresult.trim().length() != 0) {
                            //output is the server returned array
                            try {
                                // Unparseable text becomes an empty array, so no rows are added
                                // and no error is shown.
                                jordArray = new JSONArray(cm_ordsvrdbsresult);
                            } catch (Exception ge) {
                                jordArray = new JSONArray();
                            }


                            if (jordArray.length() > 0) {
                                // one row per order of the client
                                for (int i = 0; i < jordArray
                                        .length(); i++) {
                                    // getJSONObject throws on an element that is not an object;
                                    // the catch below then keeps the rows already added and drops
                                    // the rest.
                                    json_orddata = jordArray.getJSONObject(i);
                                    // make sure dbs fields and JSON same
                                    if (json_orddata != null) {
                                        // getString and getDouble throw JSONException when a key
                                        // is missing or, for ord_total, not numeric. Processing
                                        // stops at that order.
                                        String str_edtxtregordnumber = json_orddata.getString("ord_number");
                                        String str_edtxtregordcurrentstatus = json_orddata.getString("ord_currentstatus");
                                        String str_edtxtregprddate = json_orddata.getString("ord_date");
                                        double d_edtxtregprdtotal = json_orddata.getDouble("ord_total");
                                        String str_edtxtregprdtotal = String.valueOf(d_edtxtregprdtotal);
                                        // header row before the first order
                                        if (i == 0) {
                                            // The header is inserted only while handling element
                                            // 0, so it always sits at index 0 above the first
                                            // order.
                                            strlist_prderrecs.clear();
                                            str_prderrec = new KtaleCOrderitem();
                                            str_prderrec.setstr_no("No.");
                                            str_prderrec.setstr_date("Date");
                                            str_prderrec.setstr_total("Total");
                                            str_prderrec.setstr_currentstatus("Status");
                                            strlist_prderrecs.add(str_prderrec);
                                        }
                                        str_prderrec = new KtaleCOrderitem();
                                        str_prderrec.setstr_no(str_edtxtregordnumber);
                                        str_prderrec.setstr_date(str_edtxtregprddate);
                                        // The total shown is the formatted double, not the raw
                                        // string, so 2000 is displayed as "2,000" in an English
                                        // locale.
                                        str_prderrec.setstr_total(tmp_deci2format.format(d_edtxtregprdtotal));
                                        str_prderrec.setstr_currentstatus(str_edtxtregordcurrentstatus);
                                        strlist_prderrecs.add(str_prderrec);

                                    }
                                }
                            }
                        }
                    }
                    // JSON ends
                } catch (Exception e) {
                    KtaleCPageUtils.cm_lzappmsg(this, 2, "Order data ps Error", e.toString());
                }
            } else {

                // The message goes in the date column, which the adapter shows, and the row sits
                // at index 0, so it is drawn bold like a header.
                str_prderrec = new KtaleCOrderitem();
                str_prderrec.setstr_no("");
                str_prderrec.setstr_date("No Orders or No Internet");
                str_prderrec.setstr_total("");
                str_prderrec.setstr_currentstatus("");
                strlist_prderrecs.add(str_prderrec);
            }

        } catch (Exception e) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "Order data ps Error", e.toString());
        }
        return strlist_prderrecs;
    }

    /**
     * Creates the helper from the name and version fields and opens the database at once. Both
     * steps swallow their own exceptions.
     */
    private void lz_opendatabase() {
        String tmp_dbname = str_cdxglobaldbsname;
        int tmp_dbversion = int_cdxglobaldbsversion;
        SQLiteDatabase.CursorFactory tmp_cursorfactory = null;
        DatabaseErrorHandler tmp_dberrorHandler = null;
        try {
            // The two null arguments ask for the default cursor factory and the default corruption
            // handling.
            tmp_lzsqlopenHelper = new KtaleCSQLOpenHelper(this, tmp_dbname, tmp_cursorfactory, tmp_dbversion, tmp_dberrorHandler);
        } catch (Exception e) {

        }
        // getWritableDatabase opens the file now, so setup or upgrade work runs here rather than
        // on the first delete. If the constructor failed, this throws on null and is ignored.
        try {
            // Force a call on the local dbs
            tmp_lzsqlopenHelper.getWritableDatabase();
        } catch (Exception e) {

        }
    }


    /**
     * Starts the current-order screen for the given order number with NEWMOD set to false. The
     * answer comes back to onActivityResult under request code 216.
     */
    private void cm_displaynewormodify(boolean bln_orgnewprder
            , String str_ordnum
    ) {
        // direct modify
        Intent intnt_prdersetup = new Intent(getApplicationContext(), KtaleCCurrentOrderViewActivity.class);

        // pass the variables
        intnt_prdersetup.putExtra("NEWMOD", false);
        // find the order
        intnt_prdersetup.putExtra("ORD_NUMBER", str_ordnum);
        startActivityForResult(intnt_prdersetup, CURRENTORDERLIST_VIEW_REQUESTCODE);
    }


    /**
     * Works in one of two modes chosen by whether str_prderno is blank; the argument must not be
     * null, because trim is called on it. A non-blank argument looks up a product and returns an
     * intent with its fields, or null when nothing usable came back. A blank argument asks the
     * server for the last number and returns an intent with the next generated number and empty
     * fields.
     */
    private Intent cm_searchcurrentprd(String str_prderno) {
        Intent tmp_intent = new Intent();
        Uri.Builder itmpostParameters = new Uri.Builder();
        JSONArray jlstArray = new JSONArray();
        JSONObject jsonlst_data;

        // products in database
        Uri.Builder itmpostlstParameters = new Uri.Builder();
        JSONArray jprdlstArray = new JSONArray();
        JSONObject jsonprdlst_data;
        int int_lastprdernumber = 0;
        String cm_itmqueryparams, cm_itmsvrdbsresult;
        String
                str_edtxtregprdnumber = "",
                str_edtxtregprddate = "",
                str_edtxtregprddesc = "",
                str_edtxtregprdcategory = "",
                str_edtxtregprdtotal = "",
                str_edtxtregprdmeasure = "";
        itmpostParameters = new Uri.Builder();
        if (itmpostParameters != null) {
            itmpostParameters.clearQuery();
        }
        // search specific product
        if (str_prderno.trim().length() > 0) {
            try {

                // The query uses the shared slot str_glbprdnumber[0], not the str_prderno
                // argument, so the slot must hold the wanted number before this call.
                itmpostParameters.appendQueryParameter("prd_number", str_glbprdnumber[0]);
                cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();

                cm_itmsvrdbsresult = KtaleCCustomHttpClient.executeHttpPost(KtaleCorderHistoryActivity.str_specialfolder
                        + "cmktaleprdschone.php", cm_itmqueryparams).toString();
                try {
                    if (cm_itmsvrdbsresult != null) {
                        if (cm_itmsvrdbsresult.trim().length() != 0) {
                            //output is the server returned array
                            try {
                                jlstArray = new JSONArray(cm_itmsvrdbsresult);
                            } catch (Exception ge) {
                                jlstArray = new JSONArray();
                            }
                            if (jlstArray.length() > 0) {
                                for (int i = 0; i < jlstArray
                                        .length(); i++) {
                                    // When the array has several objects, each loop pass
                                    // overwrites the fields, so the last object's values are
                                    // returned.
                                    jsonlst_data = jlstArray.getJSONObject(i);
                                    str_edtxtregprdcategory = jsonlst_data.getString("prd_category");
                                    str_edtxtregprdtotal = jsonlst_data.getString("prd_total");
                                    str_edtxtregprdnumber = jsonlst_data.getString("ord_currentstatus");
                                    str_edtxtregprddate = jsonlst_data.getString("prd_date");
                                    str_edtxtregprddesc = jsonlst_data.getString("prd_desc");
                                    str_edtxtregprdmeasure = jsonlst_data.getString("prd_measure");
                                }

                            }

                        }
                    }
                } catch (Exception e) {
                    KtaleCPageUtils.cm_lzappmsg(this, 2, "Grocery data ps Error", e.toString());
                }
                // Search ends
            } catch (Exception e) {
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Grocery Sch Error", e.toString());

            }
            //no product
            if (str_edtxtregprdnumber != null) {
                // An empty value here, whether from a failed post, an empty array or a parse
                // error, makes the method return null instead of an intent.
                if (str_edtxtregprdnumber.length() > 0) {
                    tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
                    tmp_intent.putExtra("PRD_CATEGORY", str_edtxtregprdcategory);
                    tmp_intent.putExtra("PRD_PRICE", str_edtxtregprdtotal);
                    tmp_intent.putExtra("PRD_NAME", str_edtxtregprddate);
                    tmp_intent.putExtra("PRD_DESC", str_edtxtregprddesc);
                    tmp_intent.putExtra("PRD_MEASURE", str_edtxtregprdmeasure);
                } else {
                    tmp_intent = null;
                }
            } else {
                tmp_intent = null;
            }
        }
        // no product number given: create a new one from the last number
        if (str_prderno.trim().length() == 0) {
            //Number
            try {
                String cm_itmlstqueryparams = "";
                // The last-number script is posted with an empty query string.
                cm_itmsvrdbsresult = KtaleCCustomHttpClient.executeHttpPost(KtaleCorderHistoryActivity.str_specialfolder
                        + "cmktaleprdlstschone.php", cm_itmlstqueryparams).toString();
                try {
                    if (cm_itmsvrdbsresult != null) {
                        if (cm_itmsvrdbsresult.trim().length() != 0) {
                            //output is the server returned array
                            try {
                                jprdlstArray = new JSONArray(cm_itmsvrdbsresult);
                            } catch (Exception ge) {
                                jprdlstArray = new JSONArray();
                            }

                            if (jprdlstArray.length() > 0) {
                                for (int i = 0; i < jprdlstArray
                                        .length(); i++) {
                                    jsonprdlst_data = jprdlstArray.getJSONObject(i);
                                    // Keeps the lst_number of the last element; a missing or
                                    // non-integer key throws, is reported, and leaves the earlier
                                    // value.
                                    int_lastprdernumber = jsonprdlst_data.getInt("lst_number");
                                }


                            }

                        }
                    }
                } catch (Exception e) {
                    KtaleCPageUtils.cm_lzappmsg(this, 2, "Last Grocery data ps Error", e.toString());
                }
                // Number ends
            } catch (Exception e) {
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Last Grocery Sch Error", e.toString());

            }
            // last number
            if (int_lastprdernumber > 0) {
                str_edtxtregprdnumber = cm_createprdnumber(int_lastprdernumber);
            } else {
                str_edtxtregprdnumber = cm_createprdnumber(3);
            }
            // check
            if (int_lastprdernumber <= 0) {
                str_edtxtregprdnumber = cm_createprdnumber(3);
            }
            // In this mode the intent is never null; only the number is filled and the other
            // product fields are empty strings.
            tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
            tmp_intent.putExtra("PRD_CATEGORY", "");
            tmp_intent.putExtra("PRD_NAME", "");
            tmp_intent.putExtra("PRD_DESC", "");
            tmp_intent.putExtra("PRD_MEASURE", "");
            tmp_intent.putExtra("PRD_PRICE", "");
        }
        return tmp_intent;
    }

    // next number as "G" plus five zero-padded digits
    private String cm_createprdnumber(int int_orglastprdnumber) {
        // Increments the given number, left-pads it with zeros to five digits, prefixes "G", and
        // also stores the result in str_glbprdnumber[0]. For 41: 42 has two digits, substring(0,
        // 3) gives "000", and the result is "G00042".
        int int_glblastprdernumber = int_orglastprdnumber;
        int_glblastprdernumber++;
        String tmp_str;
        String tmp_prdnumber = "00000";
        tmp_str = String.valueOf(int_glblastprdernumber).trim();

        // The incremented value must have at most five digits. For 99999 the value 100000 has six,
        // the end index becomes -1, and substring throws StringIndexOutOfBoundsException.
        tmp_prdnumber = "G" + tmp_prdnumber.substring(0, (5 - tmp_str.length())) + tmp_str;
        str_glbprdnumber[0] = tmp_prdnumber;
        return tmp_prdnumber;
    }


    // Overide the return from the called intent
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored, as are results for other request codes; only
        // RESULT_OK under request code 216 reaches cm_updateorder.
        if (resultCode == RESULT_OK) {
            if (requestCode == CURRENTORDERLIST_VIEW_REQUESTCODE) {
                cm_updateorder(data);

            }
        }
    }

    /**
     * Sends product fields from a returned intent to the server. NEWMOD false updates the product
     * whose number is in str_glbprdnumber[0]. NEWMOD true inserts under the intent's PRD_NUMBER
     * and then bumps the server's last-number record.
     */
    private void cm_updateprder(Intent prd_intent) {
        boolean bln_prdnew;
        //with returned data from pro scr
        Intent tmp_prdintent = prd_intent;
        Uri.Builder grppostaddParams;
        // Vallus returned
        bln_prdnew = tmp_prdintent.getBooleanExtra("NEWMOD", false);
        String str_edtxtregprdnumber = tmp_prdintent.getStringExtra("PRD_NUMBER");
        String str_edtxtregprddate = tmp_prdintent.getStringExtra("PRD_NAME");
        String str_edtxtregprddesc = tmp_prdintent.getStringExtra("PRD_DESC");
        String str_edtxtregprdcategory = tmp_prdintent.getStringExtra("PRD_CATEGORY");
        String str_edtxtregprdtotal = tmp_prdintent.getStringExtra("PRD_PRICE");
        String str_edtxtregprdmeasure = tmp_prdintent.getStringExtra("PRD_MEASURE");

        grppostaddParams = new Uri.Builder();
        // A blank price is sent as "2000" and a missing price as "2001", so prd_total is never
        // empty or null.
        if (str_edtxtregprdtotal != null) {
            if (str_edtxtregprdtotal.trim().length() <= 0) {
                str_edtxtregprdtotal = "2000";
            }
        } else {
            str_edtxtregprdtotal = "2001";
        }
        // The category is always sent as "2", whatever PRD_CATEGORY held; prd_date is filled from
        // the PRD_NAME extra.
        grppostaddParams.appendQueryParameter("prd_category", "2");
        grppostaddParams.appendQueryParameter("prd_total", str_edtxtregprdtotal);
        grppostaddParams.appendQueryParameter("prd_date", str_edtxtregprddate);
        grppostaddParams.appendQueryParameter("prd_desc", str_edtxtregprddesc);
        grppostaddParams.appendQueryParameter("prd_measure", str_edtxtregprdmeasure);
        String cm_queryparams;
        // existing product
        if (!bln_prdnew                ) {
            // The update is keyed by the shared slot, not by the intent's PRD_NUMBER, so the slot
            // must still hold the selected number when this runs.
            try {
                // put map for svr sch
                grppostaddParams.appendQueryParameter("prd_number", str_glbprdnumber[0]);
                // encode to string
                cm_queryparams = grppostaddParams.build().getEncodedQuery();

                KtaleCCustomHttpClient.executeHttpPost(KtaleCorderHistoryActivity.str_specialfolder
                        + "cmktaleupdprdscript.php", cm_queryparams).toString();

            } catch (Exception e) {
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Grocery Svr Update Error !!", e.toString());
            }

        }
        // svr for new
        if (bln_prdnew) {
            //new
            try {
                // put map for svr sch
                grppostaddParams.appendQueryParameter("prd_number", str_edtxtregprdnumber);
                // encode to string
                cm_queryparams = grppostaddParams.build().getEncodedQuery();

                // The new product's number comes from the intent's PRD_NUMBER rather than the
                // shared slot.
                KtaleCCustomHttpClient.executeHttpPost(KtaleCorderHistoryActivity.str_specialfolder
                        + "cmktalenewprdscript.php", cm_queryparams).toString();
                try {
                    // Runs only when the insert post returned without throwing. A failure here is
                    // reported on its own and does not undo the insert.
                    KtaleCCustomHttpClient.executeHttpPost(KtaleCorderHistoryActivity.str_specialfolder
                            + "cmktaleupdprdlst.php", "").toString();
                } catch (Exception e) {
                    KtaleCPageUtils.cm_lzappmsg(this, 2, "Grocery Last number Update !!", e.toString());
                }
            } catch (Exception e) {
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Grocery Svr Insert Error !!", e.toString());
            }
        }

    }

    /**
     * Draws one list row per entry of strlistorderitems, reading the outer field on every call;
     * nothing is cached in the adapter.
     */
    class cm_smallorderadapter extends BaseAdapter {
        private LayoutInflater inflater;

        public cm_smallorderadapter() {
            // The inflater is tied to the activity context so row layouts pick up the activity
            // theme.
            inflater = LayoutInflater.from(KtaleCorderHistoryActivity.this);
        }

        @Override
        public int getCount() {
            // Throws NullPointerException if the list field has been set to null and the ListView
            // asks for its size again.
            return strlistorderitems.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return placeholders; the click listener reads the list
            // directly by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so each scroll
            // creates fresh views.
            View view = inflater
                    .inflate(R.layout.ll_customlistvieworderitem, parent, false);

            TextView strView;
            strView = (TextView) view.findViewById(R.id.id_customlistviewtextviewitem);
            // The item view and the number view both show the order number.
            strView.setText(strlistorderitems.get(position).getstr_no());

            strView = (TextView) view.findViewById(R.id.id_customlistviewtextviewno);
            strView.setText(strlistorderitems.get(position).getstr_no());
            strView = (TextView) view.findViewById(R.id.id_customlistviewtextviewdate);
            strView.setText(strlistorderitems.get(position).getstr_date());

            strView = (TextView) view.findViewById(R.id.id_customlistviewtextviewtotal);
            strView.setText(strlistorderitems.get(position).getstr_total());

            strView = (TextView) view.findViewById(R.id.id_customlistviewtextviewcurrentstatus);
            strView.setText(strlistorderitems.get(position).getstr_currentstatus());
            //bold header row
            if (position == 0) {
                // Only row 0 is bolded, which is the header, or the placeholder when no orders
                // were returned. The item view is never bolded.
                strView = (TextView) view.findViewById(R.id.id_customlistviewtextviewno);
                strView.setTypeface(Typeface.DEFAULT_BOLD);
                strView = (TextView) view.findViewById(R.id.id_customlistviewtextviewdate);
                strView.setTypeface(Typeface.DEFAULT_BOLD);

                strView = (TextView) view.findViewById(R.id.id_customlistviewtextviewtotal);
                strView.setTypeface(Typeface.DEFAULT_BOLD);
                strView = (TextView) view.findViewById(R.id.id_customlistviewtextviewcurrentstatus);
                strView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            return view;
        }
    }

    /**
     * Closes the helper when one exists; a failure is shown to the user with cm_lzappmsg rather
     * than thrown.
     */
    private void lz_closedatabase() {
        try {
            if (tmp_lzsqlopenHelper != null) {
                tmp_lzsqlopenHelper.close();
            }

        } catch (Exception e) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "Local dbs close Error", e.toString());

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Delegates to the default handling only; the list built in onCreate is not rebuilt here.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        try {
            str_glbprdnumber = null;
            str_cdxglobaldbsname = null;
            // The database is closed before the helper reference is dropped, and super.onDestroy
            // runs even if cleanup throws.
            lz_closedatabase();
            tmp_lzsqlopenHelper = null;

        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Applies the result returned by the current-order screen. With ORD_CONFIRM true and
     * ORD_ACTION "CANCEL" or "RECEIVED", it posts the full order with status "C" or "R" to the
     * order update script and deletes the order from the local database. Any other action, or no
     * confirmation, does nothing.
     */
    private void cm_updateorder(Intent ord_intent) {
        //with returned data from pro scr
        Intent tmp_ordintent = ord_intent;

        // Vallus returned
        boolean bln_ordconfirm = false;
        String str_ordaction = "";
        //for single category data
        String str_ordnumber = "";
        String str_orddate = "";
        String str_ordpaymethod = "";
        String str_ordpaystatus = "";
        String str_orddesc = "";
        String str_cltnumber = "";
        String str_mktnumber = "";
        String str_buynumber = "";
        String str_crynumber = "";
        String str_ordrcvcellphoneno = "";
        String str_ordrcvnames = "";
        String str_ordrcvresidence = "";
        String str_ordrcvlocality = "";
        String str_ordrcvlongitude = "";
        String str_ordrcvlatitude = "";
        int int_orditems = 0;
        double d_ordamount = 0;
        double d_ordservice = 0;
        double d_ordtotal = 0;

        String str_cleanstr = "";
        Uri.Builder ordpostaddParams = new Uri.Builder();
        String cm_queryparams;
        Uri.Builder fcpopostaddParams = new Uri.Builder();

        try {
            // decode values
            str_ordaction = tmp_ordintent.getStringExtra("ORD_ACTION");
            // A missing ORD_CONFIRM extra reads as false, which skips every server and database
            // step below.
            bln_ordconfirm = tmp_ordintent.getBooleanExtra("ORD_CONFIRM", false);
            tmp_ordintent.getBooleanExtra("NEWMOD", false);
            String.valueOf(tmp_ordintent.getIntExtra("ORD_CATEGORY", 0));
            tmp_ordintent.getStringExtra("ORD_LNAME");
            tmp_ordintent.getStringExtra("ORD_FNAME");
            // Each string field is passed through KtaleCPageUtils.cm_replacebadstring before it is
            // sent.
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_NUMBER"));
            // single category data
            str_ordnumber = str_cleanstr;
            str_orddate = tmp_ordintent.getStringExtra("ORD_DATE");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_orddate);
            // single category data
            str_orddate = str_cleanstr;
            str_ordpaymethod = tmp_ordintent.getStringExtra("ORD_PAYMETHOD");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordpaymethod);
            // single category data
            str_ordpaymethod = str_cleanstr;
            str_ordpaystatus = tmp_ordintent.getStringExtra("ORD_PAYSTATUS");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordpaystatus);
            // single category data
            str_ordpaystatus = str_cleanstr;
            str_orddesc = tmp_ordintent.getStringExtra("ORD_DESC");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_orddesc);
            // single category data
            str_orddesc = str_cleanstr;
            str_cltnumber = tmp_ordintent.getStringExtra("CLT_NUMBER");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cltnumber);
            // single category data
            str_cltnumber = str_cleanstr;
            // The market, buyer and carrier numbers are read and cleaned but then reset to "", so
            // the server always receives them empty.
            str_mktnumber = tmp_ordintent.getStringExtra("BUY_NUMBER");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_mktnumber);
            // empty category data
            str_mktnumber = "";

            str_buynumber = tmp_ordintent.getStringExtra("MKT_NUMBER");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_buynumber);
            // empty category data
            str_buynumber = "";
            str_crynumber = tmp_ordintent.getStringExtra("CRY_NUMBER");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_crynumber);

            // empty category data
            str_crynumber = "";

            str_ordrcvcellphoneno = tmp_ordintent.getStringExtra("ORD_RCVCELLPHONENO");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvcellphoneno);
            // single category data
            str_ordrcvcellphoneno = str_cleanstr;

            str_ordrcvnames = tmp_ordintent.getStringExtra("ORD_RCVNAMES");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvnames);
            // single category data
            str_ordrcvnames = str_cleanstr;
            // The residence is cleaned in one step, without the temporary variable used for the
            // other fields.
            str_ordrcvresidence = KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_RCVRESIDENCE"));

            str_ordrcvlocality = tmp_ordintent.getStringExtra("ORD_RCVLOCALITY");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvlocality);
            // single category data
            str_ordrcvlocality = str_cleanstr;
            str_ordrcvlongitude = tmp_ordintent.getStringExtra("ORD_RCVLONGITUDE");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvlongitude);
            // single category data
            str_ordrcvlongitude = str_cleanstr;
            str_ordrcvlatitude = tmp_ordintent.getStringExtra("ORD_RCVLATITUDE");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvlatitude);
            // single category data
            str_ordrcvlatitude = str_cleanstr;

            // Missing numeric extras read as 0. They are later sent through String.valueOf, so a
            // total of 1500 is posted as "1500.0", unlike the grouped format used for the list.
            int_orditems = tmp_ordintent.getIntExtra("ORD_ITEMS", 0);
            String str_edtxtregordnumber = String.valueOf(int_orditems);
            //number
            d_ordamount = tmp_ordintent.getDoubleExtra("ORD_AMOUNT", 0);
            String str_edtxtregordamount = String.valueOf(d_ordamount);
            //number
            d_ordservice = tmp_ordintent.getDoubleExtra("ORD_SERVICE", 0);
            String str_edtxtregordservice = String.valueOf(d_ordservice);
            //number
            d_ordtotal = tmp_ordintent.getDoubleExtra("ORD_TOTAL", 0);
            String str_edtxtregordtotal = String.valueOf(d_ordtotal);

            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_CURRENTSTATUS"));
        } catch (NumberFormatException e) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "cm_updateorderform: values proting Error ", e.toString());
        }
        // on pressing Confirmation button

        if (bln_ordconfirm) {
            try {
                //clicked cancel
                if (str_ordaction.trim().compareTo("CANCEL") == 0) {
                    // A null ORD_ACTION makes trim throw NullPointerException, which the outer
                    // catch reports, so nothing is posted or deleted.
                    if (ordpostaddParams != null) {
                        ordpostaddParams.clearQuery();
                    } else {
                        ordpostaddParams = new Uri.Builder();
                    }

                    try {

                        // put map for svr sch
                        ordpostaddParams.appendQueryParameter("ord_category", "2");
                        /// single category data

                        ordpostaddParams.appendQueryParameter("ord_number", str_ordnumber);
                        // save category data with their respective names
                        ordpostaddParams.appendQueryParameter("clt_number", str_cltnumber);
                        ordpostaddParams.appendQueryParameter("mkt_number", str_mktnumber);
                        ordpostaddParams.appendQueryParameter("buy_number", str_buynumber);
                        ordpostaddParams.appendQueryParameter("cry_number", str_crynumber);

                        /// single category data
                        ordpostaddParams.appendQueryParameter("ord_date", str_orddate);
                        ordpostaddParams.appendQueryParameter("ord_desc", str_orddesc);

                        ordpostaddParams.appendQueryParameter("ord_paymethod", str_ordpaymethod);

                        ordpostaddParams.appendQueryParameter("ord_paystatus", str_ordpaystatus);


                        ordpostaddParams.appendQueryParameter("ord_rcvnames", str_ordrcvnames);

                        ordpostaddParams.appendQueryParameter("ord_rcvcellphoneno", str_ordrcvcellphoneno);

                        ordpostaddParams.appendQueryParameter("ord_rcvlocality", str_ordrcvlocality);
                        ordpostaddParams.appendQueryParameter("ord_rcvresidence", str_ordrcvresidence);

                        ordpostaddParams.appendQueryParameter("ord_rcvlatitude", str_ordrcvlatitude);

                        ordpostaddParams.appendQueryParameter("ord_rcvlongitude", str_ordrcvlongitude);


                        ordpostaddParams.appendQueryParameter("ord_items", String.valueOf(int_orditems));

                        ordpostaddParams.appendQueryParameter("ord_amount", String.valueOf(d_ordamount));

                        ordpostaddParams.appendQueryParameter("ord_service", String.valueOf(d_ordservice));

                        ordpostaddParams.appendQueryParameter("ord_total", String.valueOf(d_ordtotal));

                        // Status "C" marks the order as cancelled on the server; every other field
                        // is sent as read from the intent.
                        ordpostaddParams.appendQueryParameter("ord_currentstatus", "C");

                        cm_queryparams = ordpostaddParams.build().getEncodedQuery();
                        // The script's reply is converted to a string and discarded, so a
                        // server-side refusal goes unnoticed here.
                        KtaleCCustomHttpClient.executeHttpPost(KtaleCorderHistoryActivity.str_specialfolder
                                + "cmktaleupdordscript.php", cm_queryparams).toString();

                        /// end of update/insert
                    } catch (Exception e) {
                        // A failed post is only reported; the local delete after this block still
                        // runs, so the order can leave the local file while the server is
                        // unchanged.
                        KtaleCPageUtils.cm_lzappmsg(this, 2, "Order Svr Insert Error !!", e.toString());
                    }

                    // delete from the order file
                    tmp_lzsqlopenHelper.deleteOrderRecord(tmp_lzsqlopenHelper.getWritableDatabase(), str_ordnumber);


                }

                //clicked received
                if (str_ordaction.trim().compareTo("RECEIVED") == 0) {
                    // Builds the same parameter set as the cancel branch; the two branches differ
                    // only in the status value and the error message.
                    if (ordpostaddParams != null) {
                        ordpostaddParams.clearQuery();
                    } else {
                        ordpostaddParams = new Uri.Builder();
                    }

                    try {

                        // put map for svr sch
                        ordpostaddParams.appendQueryParameter("ord_category", "2");
                        /// single category data

                        ordpostaddParams.appendQueryParameter("ord_number", str_ordnumber);
                        // save category data with their respective names
                        ordpostaddParams.appendQueryParameter("clt_number", str_cltnumber);
                        ordpostaddParams.appendQueryParameter("mkt_number", str_mktnumber);
                        ordpostaddParams.appendQueryParameter("buy_number", str_buynumber);
                        ordpostaddParams.appendQueryParameter("cry_number", str_crynumber);

                        /// single category data
                        ordpostaddParams.appendQueryParameter("ord_date", str_orddate);
                        ordpostaddParams.appendQueryParameter("ord_desc", str_orddesc);

                        ordpostaddParams.appendQueryParameter("ord_paymethod", str_ordpaymethod);

                        ordpostaddParams.appendQueryParameter("ord_paystatus", str_ordpaystatus);


                        ordpostaddParams.appendQueryParameter("ord_rcvnames", str_ordrcvnames);

                        ordpostaddParams.appendQueryParameter("ord_rcvcellphoneno", str_ordrcvcellphoneno);

                        ordpostaddParams.appendQueryParameter("ord_rcvlocality", str_ordrcvlocality);
                        ordpostaddParams.appendQueryParameter("ord_rcvresidence", str_ordrcvresidence);

                        ordpostaddParams.appendQueryParameter("ord_rcvlatitude", str_ordrcvlatitude);

                        ordpostaddParams.appendQueryParameter("ord_rcvlongitude", str_ordrcvlongitude);


                        ordpostaddParams.appendQueryParameter("ord_items", String.valueOf(int_orditems));

                        ordpostaddParams.appendQueryParameter("ord_amount", String.valueOf(d_ordamount));

                        ordpostaddParams.appendQueryParameter("ord_service", String.valueOf(d_ordservice));

                        ordpostaddParams.appendQueryParameter("ord_total", String.valueOf(d_ordtotal));

                        // Status "R" marks the order as received on the server.
                        ordpostaddParams.appendQueryParameter("ord_currentstatus", "R");


                        cm_queryparams = ordpostaddParams.build().getEncodedQuery();
                        KtaleCCustomHttpClient.executeHttpPost(KtaleCorderHistoryActivity.str_specialfolder
                                + "cmktaleupdordscript.php", cm_queryparams).toString();

                        /// end of update/insert
                    } catch (Exception e) {
                        // As in the cancel branch, the local delete still runs after a failed
                        // post.
                        KtaleCPageUtils.cm_lzappmsg(this, 2, "Order Svr Receive Error !!", e.toString());
                    }

                    // delete from the order file
                    tmp_lzsqlopenHelper.deleteOrderRecord(tmp_lzsqlopenHelper.getWritableDatabase(), str_ordnumber);


                }
                // end of confirm

            } catch (Exception e) {
                // Also catches a failure from the local delete itself, such as the helper being
                // null because it could not be created.
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Temp Order Insert/Update Error ", e.toString());

            }
        }

    }

}
