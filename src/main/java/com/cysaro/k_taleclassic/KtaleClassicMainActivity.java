/*
 * Drives the app's launch screen: it opens the local client database, then on first window focus
 * waits two seconds and presses Continue by itself. Continue checks whether a client row exists
 * locally; if none, it asks the server for the last client number and the market list and opens
 * registration with those as extras. A successful registration result is posted to the server,
 * stored locally under a generated client number, and Continue is pressed again, which now opens
 * grocery selection. Any later window focus schedules an automatic exit, and every exit path
 * closes the database before finishing. Runtime-permission helpers ask for storage access and send
 * the user to app settings when asking again is blocked.
 */
package com.cysaro.k_taleclassic;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtaleClassicMainActivity extends AppCompatActivity {
    /**
     * Request code matched in onActivityResult; only this code's results are handled, so results
     * for the grocery code are ignored.
     */
    public static final int CLIENT_UPDATE_REQUESTCODE = 11;
    public static final int GROCERY_SELECT_REQUESTCODE = 111;
    /**
     * Base address that each server script name is appended to before an HTTP post.
     */
    static String str_specialfolder = "https://www.appserver.example/ktlphp/";
    /**
     * False until the first window focus; it decides whether a focus gain starts the auto-continue
     * or the auto-exit.
     */
    boolean bln_appstarted = false;
    private KtaleCSQLOpenHelper tmp_lzsqlopenHelper;
    /**
     * Schema version passed to the local open helper along with the database name below.
     */
    public int int_cdxglobaldbsversion = 4;
    public String str_cdxglobaldbsname = "akatale.db";
    /**
     * Current client number: filled from the first local client row by cm_isclientnew, or from
     * cm_createcltnumber for a new client, and sent as clt_number to the server.
     */
    String str_glbcltnumber = "";
    /**
     * Read by cm_createcltnumber (last two characters) and sent for new clients; it stays empty in
     * the shown code, so the number prefix falls back to "01".
     */
    String str_glbcltimeino = "";
    /**
     * Running client counter: cm_searchcurrentclt loads it from the server, and cm_createcltnumber
     * increments it before formatting, so the search must run first.
     */
    int int_glblastclientnumber = 1;
    boolean bln_newclient = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the default thread policy with one that only logs, so disk and network access
        // on the UI thread (including the HTTP posts below) are written to the log instead of
        // throwing.
        StrictMode.ThreadPolicy policy =  new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the try keeps an AppCompat
        // refusal from stopping startup.
        try{requestWindowFeature(Window.FEATURE_ACTION_BAR);}catch(Exception e){}
        setContentView(R.layout.activity_ktale_classic_main);
        try {
            // Styling failures are swallowed so a missing action bar or an unparseable colour
            // string does not abort onCreate.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.app_actionbarstrbg))));// Setting color
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // With mask DISPLAY_HOME_AS_UP and value 0, only the up-arrow option is cleared; the
            // other display options set above are kept.
            getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
        }catch (Exception e){}
        // The boolean result is ignored; on Android M and later the answer arrives later in
        // onRequestPermissionsResult.
        if(!checkAndRequestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)){
        }
        // Must come before any click handler runs, because every database method here uses the
        // helper created by this call.
        lz_opendatabase();
        final Button btn_continue = (Button) findViewById(R.id.id_btncontinue);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides between registration and grocery selection by whether the local client
                // table has any row.
                if(cm_isclientnew()){
                    Intent intnt_clientsetup = new Intent(getApplicationContext(),
                            KtaleClientregActivity.class);
                    Intent tmp_sendrecs = new Intent();
                    // cm_searchcurrentclt("") fetches the last server client number and the market
                    // lists, and its extras seed the registration form.
                    intnt_clientsetup.putExtras(cm_searchcurrentclt("").getExtras());
                    // Marks the registration as a new client, which cm_updateclient reads back
                    // from the result to pick the insert path.
                    intnt_clientsetup.putExtra("NEWMOD", true);
                    startActivityForResult(intnt_clientsetup, CLIENT_UPDATE_REQUESTCODE);
                }else{
                    Intent intnt_setup = new Intent(getApplicationContext(),
                            KtaleCGrocerySelectActivity.class);
                    startActivityForResult(intnt_setup, GROCERY_SELECT_REQUESTCODE);
                }

            }

        });
        // The exit button is also pressed by cm_autoexitapp after its delay.
        final ImageButton btn_exitapp = (ImageButton )findViewById(R.id.id_btnexitapp);
        btn_exitapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cm_appexit();
            }
        });
        TextView txtvw_version = (TextView) findViewById(R.id.id_txtvappversion);
        txtvw_version.setText("Version 1.1.9");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed registrations fall through without any update, leaving the screen as
        // it was.
        if(resultCode == RESULT_OK) {
            if (requestCode == CLIENT_UPDATE_REQUESTCODE) {
                // Posts the form to the server and writes the local client row; the click that
                // follows depends on that row existing.
                cm_updateclient(data);
                final Button btn_continue = (Button) findViewById(R.id.id_btncontinue);
                // Re-runs the Continue logic: cm_isclientnew now finds the stored row and grocery
                // selection opens instead of registration.
                btn_continue.performClick();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the database before super.onBackPressed finishes the activity.
        cm_exitactivity();
        super.onBackPressed();
    }

    /**
     * Shared teardown for back and exit: after it runs the helper is null, so no database method
     * may be called until a new onCreate.
     */
    private void cm_exitactivity(){
        // close the database before the helper reference is dropped
        lz_closedatabase();
        str_cdxglobaldbsname = null;
        tmp_lzsqlopenHelper = null;
        str_glbcltnumber = null;
        str_glbcltimeino = null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Both checks read the flag before the second branch sets it, so the first focus gain only
        // starts the app and each later gain schedules an exit.
        if(hasWindowFocus() && bln_appstarted){
            cm_autoexitapp();
        }
        if(hasWindowFocus() && !bln_appstarted){
            bln_appstarted = true;
            cm_autostartapp();
        }
        super.onWindowFocusChanged(hasFocus);
    }// end of onWindowFocusChanged

    /**
     * Simulates a Continue press once the window is shown, so the user goes straight to
     * registration or grocery selection.
     */
    private void cm_autostartapp(){
        final Button btn_continue = (Button) findViewById(R.id.id_btncontinue);
        // post runs the Runnable on the UI thread after the view is attached, so the two-second
        // sleep delays the click on that same thread.
        btn_continue.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Toast.makeText(getApplicationContext(), "Sleep error: "+e.toString(),
                            Toast.LENGTH_LONG).show();
                }
                // Clicking the real button reuses the onCreate listener rather than duplicating
                // its branch logic.
                btn_continue.performClick();
            }
        });
    }

    /**
     * Called on any focus gain after the first (for example on returning from another screen); it
     * shows a closing notice and presses Exit after three seconds.
     */
    private void cm_autoexitapp(){
        final ImageButton btn_exitapp = (ImageButton)findViewById(R.id.id_btnexitapp);
        TextView txtvw_loadclose = (TextView) findViewById(R.id.id_txtvloadclose);
        // Text is set before posting so the notice is shown before the delay runs.
        txtvw_loadclose.setText("Closing Please Wait ...");
        btn_exitapp.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Toast.makeText(getApplicationContext(), "Sleep error: "+e.toString(),
                            Toast.LENGTH_LONG).show();
                }
                // Triggers cm_appexit through the exit button's listener.
                btn_exitapp.performClick();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Database is closed and references dropped first, then a farewell toast, then finish.
     */
    private void cm_appexit(){
        cm_exitactivity();
        Toast.makeText(this, getString(R.string.str_appexitmessage), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Returns true when the local client query yields zero rows; otherwise copies clt_number from
     * the first row into str_glbcltnumber and returns false.
     */
    private boolean cm_isclientnew(){
        boolean bln_clientnew = true;
        // Fetches the database per call because the helper may reopen it after cm_exitactivity
        // closed it.
        SQLiteDatabase tmp_secdb = tmp_lzsqlopenHelper.getWritableDatabase();
        Cursor tmp_secreccursor = tmp_lzsqlopenHelper.getAllClientsRecords( tmp_secdb, "name");
        int tmp_noofuserrecs = 0;
        tmp_noofuserrecs = tmp_secreccursor.getCount();
        // A count of zero also clears the stored client number, so later code never sees a number
        // left from another client.
        if(tmp_noofuserrecs <= 0){bln_clientnew = true;str_glbcltnumber="";}else{
            bln_clientnew = false;
            try {
                tmp_secreccursor.moveToFirst();
                String cm_cltgreet = tmp_secreccursor.getString( tmp_secreccursor.getColumnIndex("clt_fname")) +
                        ", welcome back to Akatale, \n" +
                        "your client number is " + tmp_secreccursor.getString( tmp_secreccursor.getColumnIndex("clt_number"));
                str_glbcltnumber =
                        tmp_secreccursor.getString( tmp_secreccursor.getColumnIndex("clt_number"));
            }catch (Exception e){}
        }
        // Closed on both branches so the cursor does not stay open between clicks.
        tmp_secreccursor.close();
    return bln_clientnew;
    }

    /**
     * Takes the registration result and, by its NEWMOD flag, either updates the existing client or
     * creates one, each time posting form-encoded fields to a server script and then writing the
     * local row.
     */
    private void cm_updateclient(Intent clt_intent){
        Intent tmp_cltintent = clt_intent;
        boolean bln_cltnew = tmp_cltintent.getBooleanExtra("NEWMOD", false);
        // Every extra is passed through KtaleCPageUtils.cm_replacebadstring before being sent.
        String str_edtxtregfname = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_FNAME"));
        String str_edtxtreglname = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_LNAME"));
        String str_edtxtregimeino = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_IMEINO"));
        String str_edtxtregphoneno = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_PHONE"));
        String str_edtxtregaltphoneno = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_ALTPHONE"));
        String str_edtxtregemail = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_EMAIL"));
        String str_edtxtreglcvillage = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_LCVILLAGE"));
        String str_edtxtregresidence = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_RESIDENCE"));
        String str_edtxtreglat = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_LAT"));
        String str_edtxtreglong = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_LONG"));
        String str_edtxtregrcvname = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_RCVNAME"));
        String str_edtxtregrcvlcvillage = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_RCVLCVILLAGE"));
        String str_edtxtregrcvresidence = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_RCVRESIDENCE"));
        String str_edtxtregrcvlat = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_RCVLAT"));
        String str_edtxtregrcvlong = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_RCVLONG"));
        String str_edtxtregrcvphone = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_RCVPHONE"));
        String str_edtxtregrcvmkt = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_MKT"));
        String str_edtxtregstatus = KtaleCPageUtils.cm_replacebadstring(tmp_cltintent.getStringExtra("CLT_STATUS"));
        if(bln_cltnew){str_edtxtregstatus = str_glbcltimeino;}

        // The builder is used only to produce an encoded query string of name=value pairs for the
        // POST body.
        Uri.Builder grppostaddParams = new Uri.Builder();
        // Category is fixed at "2" for every client posted from this screen.
        grppostaddParams.appendQueryParameter("clt_category", "2");
        grppostaddParams.appendQueryParameter("clt_fname",str_edtxtregfname);
        grppostaddParams.appendQueryParameter("clt_lname",str_edtxtreglname);
        grppostaddParams.appendQueryParameter("clt_cellphoneno",str_edtxtregphoneno);
        grppostaddParams.appendQueryParameter("clt_altcellphoneno",str_edtxtregaltphoneno);
        grppostaddParams.appendQueryParameter("clt_email",str_edtxtregemail);

        grppostaddParams.appendQueryParameter("clt_residence",str_edtxtregresidence);
        grppostaddParams.appendQueryParameter("clt_locality",str_edtxtreglcvillage);
        grppostaddParams.appendQueryParameter("clt_latitude",str_edtxtreglat);
        grppostaddParams.appendQueryParameter("clt_longitude",str_edtxtreglong);
        grppostaddParams.appendQueryParameter("mkt_number",str_edtxtregrcvmkt);
        grppostaddParams.appendQueryParameter("clt_rcvcellphoneno",str_edtxtregrcvphone);
        grppostaddParams.appendQueryParameter("clt_rcvnames",str_edtxtregrcvname);
        grppostaddParams.appendQueryParameter("clt_rcvresidence",str_edtxtregrcvresidence);
        grppostaddParams.appendQueryParameter("clt_rcvlocality",str_edtxtregrcvlcvillage);
        grppostaddParams.appendQueryParameter("clt_rcvlatitude",str_edtxtregrcvlat);
        grppostaddParams.appendQueryParameter("clt_rcvlongitude",str_edtxtregrcvlong);


        // Update path: keeps the client number already loaded from the local row.
        if(!bln_cltnew) {
            try {
                grppostaddParams.appendQueryParameter("clt_status", "A");
                grppostaddParams.appendQueryParameter("clt_number", str_glbcltnumber);
                String cm_queryparams = grppostaddParams.build().getEncodedQuery();
                String cm_svrdbsresult;
                int j=0;
                // up to three attempts until the server answers "true"
                for(j=0; j<3; j++){
                    cm_svrdbsresult = KtaleCCustomHttpClient.executeHttpPost
                        (str_specialfolder + "cmktaleupdcltscript.php", cm_queryparams).toString();
                    if (cm_svrdbsresult != null &&
                        cm_svrdbsresult.trim().length() > 0 &&
                        cm_svrdbsresult.contains("true")) {
                        break;
                    }
                }
                // The local row is updated after the loop whether or not the server reported
                // "true".
                cm_updatecltlocalrecs(str_glbcltnumber, str_edtxtregfname, str_edtxtreglname, str_edtxtregphoneno );
            } catch (Exception e) {
                // Any exception (network, encoding, database) is shown as a message instead of
                // crashing the result handler.
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Grp Svr Update Error !!", e.toString());
            }
        }
        // New-client path: a fresh number is generated, so cm_searchcurrentclt must have loaded
        // int_glblastclientnumber beforehand.
        if (bln_cltnew) {
            try {
                // Stored in the field so the Continue press after this result and later updates
                // use the same number.
                str_glbcltnumber = cm_createcltnumber();
                grppostaddParams.appendQueryParameter("clt_number", str_glbcltnumber);
                grppostaddParams.appendQueryParameter("clt_imeinumber", str_glbcltimeino);
                grppostaddParams.appendQueryParameter("clt_status", "A");
                String cm_queryparams = grppostaddParams.build().getEncodedQuery();
                String cm_svrdbsresult;
                int j=0;
                // Same up-to-three-tries pattern as the update path, ending as soon as the reply
                // contains "true".
                for(j=0; j<3; j++){
                    cm_svrdbsresult = KtaleCCustomHttpClient.executeHttpPost
                            (str_specialfolder + "cmktalenewcltscript.php", cm_queryparams).toString();
                    if (cm_svrdbsresult != null &&
                        cm_svrdbsresult.trim().length() > 0 &&
                        cm_svrdbsresult.contains("true")) {
                        break;
                    }
                }
                // The local row is written after the server loop regardless of the server's reply.
                cm_insertrecs(str_glbcltnumber, str_edtxtregfname, str_edtxtreglname, str_edtxtregphoneno );
                // The next script is posted with an empty body.
                cm_queryparams = "";
                j = 0;
                // Nested try so a failure of this second post shows its own message instead of the
                // outer insert error.
                try {
                    for (j = 0; j < 3; j++) {
                        cm_svrdbsresult = KtaleCCustomHttpClient.executeHttpPost
                                (str_specialfolder + "cmktaleupdcltlst.php", cm_queryparams).toString();
                        if (cm_svrdbsresult != null &&
                                cm_svrdbsresult.trim().length() > 0 &&
                                cm_svrdbsresult.contains("true")) {
                            break;
                        }
                    }
                    cm_insertrecs(str_glbcltnumber, str_edtxtregfname, str_edtxtreglname, str_edtxtregphoneno);
                    bln_newclient = false;
                } catch (Exception e) {
                    KtaleCPageUtils.cm_lzappmsg(this, 2, "Clt Svr upd lst Error", e.toString());
                }
                // Set on the outer path too, so it is false after the new-client branch even when
                // the inner post failed.
                bln_newclient = false;
            } catch (Exception e) {
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Grp Svr Insert Error", e.toString());
            }
        }
    }

    /**
     * Builds the extras that seed the registration form: every client field is empty, and the
     * market numbers and names come from the server; with an empty argument it also reloads the
     * last client number.
     */
    private Intent cm_searchcurrentclt(String str_clientno){
        Intent tmp_intent = new Intent();
        ArrayList<KtaleMarketitem> tmp_mktlist = new ArrayList<KtaleMarketitem>();
        ArrayList<String> tmp_mktnos = new ArrayList<String>();
        ArrayList<String> tmp_mktnames = new ArrayList<String>();
        Uri.Builder cltlstpostParameters = new Uri.Builder();
        JSONArray jcltlstArray = new JSONArray();
        JSONObject jsoncltlst_data = new JSONObject();
        Uri.Builder itmpostParameters = new Uri.Builder();
        JSONArray jArray = new JSONArray();
        JSONObject json_data = new JSONObject();
        String str_edtxtregfname = "";
        String str_edtxtreglname = "";
        String str_edtxtregimeino = "";
        String str_edtxtregphoneno = "";
        String str_edtxtregaltphoneno = "";
        String str_edtxtregemail = "";
        String str_edtxtreglcvillage = "";
        String str_edtxtregresidence = "";
        String str_edtxtreglat = "";
        String str_edtxtreglong = "";
        String str_edtxtregrcvname = "";
        String str_edtxtregrcvphone = "";
        String str_edtxtregrcvlcvillage = "";
        String str_edtxtregrcvresidence = "";
        String str_edtxtregrcvlat = "";
        String str_edtxtregrcvlong = "";
        String str_edtxtregrcvmkt = "";
        String str_edtxtregstatus = "";
        // Starts at 1 so a non-empty argument still leaves a counter; the empty-argument branch
        // below resets it to 0 first.
        int_glblastclientnumber = 1;
        itmpostParameters = new Uri.Builder();
        if(itmpostParameters!=null){itmpostParameters.clearQuery();}else{;}

        // determine last client number from the server
        if(str_clientno.trim().length()==0){
                cltlstpostParameters = new Uri.Builder();
                if(cltlstpostParameters!=null){cltlstpostParameters.clearQuery();}else{;}
                try {
                    // Reset to 0 before the request, so if the request or parsing fails the first
                    // generated number ends in 000001.
                    int_glblastclientnumber = 0;
                String cm_queryparams = cltlstpostParameters.build().getEncodedQuery();
                String cm_cltlstfromsvrresult;
                // Posts an empty body; the reply is expected to be a JSON array of objects with an
                // integer lst_number.
                cm_cltlstfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalecltlstschone.php", "").toString();
                try {
                    if(cm_cltlstfromsvrresult.trim().length()>0){
                        try {
                            // Unparseable text becomes an empty array, leaving the counter at 0
                            // instead of throwing.
                            jcltlstArray = new JSONArray(cm_cltlstfromsvrresult);
                        }catch (Exception e){
                            jcltlstArray = new JSONArray();
                        }
                        if(jcltlstArray.length()>0){
                            for (int i = 0; i < jcltlstArray.length(); i++) {
                                jsoncltlst_data = jcltlstArray.getJSONObject(i);
                                // Each object overwrites the counter, so the last element wins;
                                // for example [{"lst_number":5},{"lst_number":41}] leaves 41.
                                int_glblastclientnumber = jsoncltlst_data.getInt("lst_number");
                            }
                        }
                    }
                }  catch (Exception e) {
                    KtaleCPageUtils.cm_lzappmsg(this, 2, "Client data ps Error", e.toString());
                }
                }  catch (Exception e) {
                    KtaleCPageUtils.cm_lzappmsg(this, 2, "Client last num Sch Error", e.toString());
                }
        }
        tmp_intent.putExtra("CLT_FNAME",str_edtxtregfname);
        tmp_intent.putExtra("CLT_LNAME",str_edtxtreglname);
        tmp_intent.putExtra("CLT_IMEINO",str_edtxtregimeino);
        tmp_intent.putExtra("CLT_PHONE",str_edtxtregphoneno);
        tmp_intent.putExtra("CLT_ALTPHONE",str_edtxtregaltphoneno);
        tmp_intent.putExtra("CLT_EMAIL",str_edtxtregemail);
        tmp_intent.putExtra("CLT_LCVILLAGE",str_edtxtreglcvillage);
        tmp_intent.putExtra("CLT_RESIDENCE",str_edtxtregresidence);
        tmp_intent.putExtra("CLT_LAT",str_edtxtreglat);
        tmp_intent.putExtra("CLT_LONG",str_edtxtreglong);

        // The same key is put a second time with the same value, which leaves the extra unchanged.
        tmp_intent.putExtra("CLT_LCVILLAGE",str_edtxtreglcvillage);
        tmp_intent.putExtra("CLT_RCVNAME",str_edtxtregrcvname);
        tmp_intent.putExtra("CLT_RCVPHONE",str_edtxtregrcvphone);
        tmp_intent.putExtra("CLT_RCVLAT",str_edtxtregrcvlat);
        tmp_intent.putExtra("CLT_RCVLONG",str_edtxtregrcvlong);
        tmp_intent.putExtra("CLT_RCVLCVILLAGE",str_edtxtregrcvlcvillage);
        tmp_intent.putExtra("CLT_RCVRESIDENCE",str_edtxtregrcvresidence);
        tmp_intent.putExtra("CLT_MKT",str_edtxtregrcvmkt);
// STATUS
        tmp_intent.putExtra("CLT_STATUS",str_edtxtregstatus);

        if(tmp_intent!=null){
            // The lists are always non-null here, so these lines just clear them before filling.
            if(tmp_mktlist==null){tmp_mktlist = new ArrayList<KtaleMarketitem>();}else{tmp_mktlist.clear();}
            if(tmp_mktnos==null){tmp_mktnos = new ArrayList<String>();}else{tmp_mktnos.clear();}
            if(tmp_mktnames==null){tmp_mktnames = new ArrayList<String>();}else{tmp_mktnames.clear();}
            tmp_mktlist = cm_searchallmkters("");
            if(tmp_mktlist !=null){
                // entry 0 is the header row
                for(int i=0; i<tmp_mktlist.size(); i++) {
                    // Index 0 from cm_searchallmkters is the header row (or the single no-data
                    // row), so it is skipped; three server markets give a list of four and three
                    // numbers and names here.
                    if (i != 0) {
                        tmp_mktnos.add(tmp_mktlist.get(i).getstr_no());
                        tmp_mktnames.add(tmp_mktlist.get(i).getstr_name());
                    }
                }
            }
            // Passed as ArrayList<String> extras in matching order, so position i in both lists
            // describes the same market.
            tmp_intent.putExtra("BUY_MKTNOS",tmp_mktnos);
            tmp_intent.putExtra("BUY_MKTNAMES",tmp_mktnames);

        }

        return tmp_intent;
    }

    /**
     * Posts to the market-search script and turns each JSON object into a KtaleMarketitem row
     * after a leading "No./Name/Location/Grade" header; when nothing could be read it returns a
     * single placeholder row instead of an empty list.
     */
    private ArrayList<KtaleMarketitem> cm_searchallmkters(String str_mkterno){
        ArrayList<KtaleMarketitem> strlist_mkterrecs = new ArrayList<KtaleMarketitem>();
        Intent tmp_intent = new Intent();
        Uri.Builder itmpostParameters = new Uri.Builder();
        JSONArray jArray = new JSONArray();
        JSONObject json_data = new JSONObject();
        Uri.Builder ridepostParameters = new Uri.Builder();
        JSONArray jridforArray = new JSONArray();
        JSONObject jsonrid_data = new JSONObject();

        itmpostParameters = new Uri.Builder();
        if(itmpostParameters!=null){itmpostParameters.clearQuery();}else{;}
        // INTERNET is a normal permission granted at install, so on Android M and later this check
        // normally passes without a prompt.
        checkAndRequestPermissions(Manifest.permission.INTERNET);
        try {
            // This query string is built but the post below sends an empty body.
            itmpostParameters.appendQueryParameter("mkt_number", "0");
            String cm_queryparams = itmpostParameters.build().getEncodedQuery();
            String cm_tipsfromsvrresult;
            cm_tipsfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalemktschall.php", "").toString();

            try {
            if(cm_tipsfromsvrresult!=null && cm_tipsfromsvrresult.trim().length()>0){
            try {
                // A reply that is not a JSON array becomes an empty array, which leads to the
                // placeholder row below.
                jArray = new JSONArray(cm_tipsfromsvrresult);
            }catch (Exception e){
                jArray = new JSONArray();
            }
            if(jArray.length()>0){
                for (int i = 0; i < jArray.length(); i++) {
                    json_data = jArray.getJSONObject(i);
                    if (json_data != null) {
                        // getString throws when a key is missing; the exception leaves the loop
                        // and is caught below, so rows already added are kept.
                        String str_edtxtregmktcategory = json_data.getString("mkt_category");
                        String str_edtxtregmktname = json_data.getString("mkt_name");
                        if(str_edtxtregmktname==null){str_edtxtregmktname= "";}
                        String tmp_mktnum = json_data.getString("mkt_number");
                        if(tmp_mktnum==null){tmp_mktnum= "";}
                        String str_edtxtregmktlcvillage = json_data.getString("mkt_locality");
                        String str_edtxtregmktlat = json_data.getString("mkt_latitude");
                        String str_edtxtregmktlong = json_data.getString("mkt_longitude");
                        String str_edtxtregmktgrade = json_data.getString("mkt_grade");
                        // header row first
                        if(i==0){
                            strlist_mkterrecs .clear();
                            KtaleMarketitem str_mkterrec = new KtaleMarketitem();
                            str_mkterrec.setstr_no("No.");
                            str_mkterrec.setstr_name("Name");
                            str_mkterrec.setstr_location("Location");
                            str_mkterrec.setstr_grade("Grade");
                            strlist_mkterrecs.add(str_mkterrec);
                        }
                        {
                            KtaleMarketitem str_mkterrec = new KtaleMarketitem();
                            str_mkterrec.setstr_no(tmp_mktnum);
                            str_mkterrec.setstr_name(str_edtxtregmktname);
                            str_mkterrec.setstr_location(str_edtxtregmktlcvillage);
                            str_mkterrec.setstr_grade(str_edtxtregmktgrade);
                            strlist_mkterrecs.add(str_mkterrec);
                        }
                    }//end json data not null
                }// end of for i to
            }
            }
            }  catch (Exception e) {
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Market data ps Error", e.toString());
            }
        }  catch (Exception e) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "Market Sch Error", e.toString());
        }
        // insert NO INTERNET MESSAGE
        if(strlist_mkterrecs.size()==0){
            strlist_mkterrecs.clear();
            KtaleMarketitem str_mkterrec = new KtaleMarketitem();
            str_mkterrec.setstr_no("");
            str_mkterrec.setstr_name("No Martets Found or No Internet");
            str_mkterrec.setstr_location("");
            str_mkterrec.setstr_grade("");
            strlist_mkterrecs.add(str_mkterrec);
        }
        return strlist_mkterrecs;
    }

    /**
     * Writes one local client row through the helper's addClientRecord with the number, names and
     * phone; the two leading integers are passed unchanged.
     */
    private void cm_insertrecs(String str_newcltnumber, String str_newcltfname, String str_newcltlname, String str_newcltphoneno) {
        SQLiteDatabase tmp_secdb = tmp_lzsqlopenHelper.getWritableDatabase();
        tmp_lzsqlopenHelper.addClientRecord( tmp_secdb, 1, 1,
                str_newcltnumber, str_newcltfname, str_newcltlname, str_newcltphoneno);
    }

    /**
     * Same arguments as cm_insertrecs but through updateClientRecord, used when the client already
     * exists.
     */
    private void cm_updatecltlocalrecs(String str_newcltnumber, String str_newcltfname, String str_newcltlname, String str_newcltphoneno){
        SQLiteDatabase tmp_secdb = tmp_lzsqlopenHelper.getWritableDatabase();
        tmp_lzsqlopenHelper.updateClientRecord( tmp_secdb, 1, 1,
                str_newcltnumber, str_newcltfname, str_newcltlname, str_newcltphoneno);
    }

    // builds "yyyy-II-NNNNNN" from the year, the last two IMEI digits and the zero-padded client counter
    private String cm_createcltnumber(){
        // Example: with the counter at 41 and the stored string empty, the counter becomes 42,
        // pads to "000042", gets the prefix "01-" and then the four-digit current year in front.
        String tmp_cltnumber = "";
        int_glblastclientnumber += 1;
        String tmp_str = String.valueOf(int_glblastclientnumber).trim();
        tmp_cltnumber = "000000";
        // Left-pads to six digits by taking as many zeros as the number lacks: "42" keeps four
        // zeros to make "000042".
        tmp_cltnumber = tmp_cltnumber.substring(0, 6-tmp_str.length()) + tmp_str;
        // Only strings longer than two characters supply a prefix; shorter or empty ones use "01".
        if(str_glbcltimeino.length() > 2){
            tmp_cltnumber = str_glbcltimeino.substring(str_glbcltimeino.length()-2) + "-" + tmp_cltnumber;
        }else {
            tmp_cltnumber = "01-" + tmp_cltnumber;
        }
        Date cm_now = new Date();
        // DateFormat.format returns a CharSequence, cast here to String; "yyyy" gives the
        // four-digit year.
        String cm_dateyr = (String) DateFormat.format("yyyy", cm_now);
        if(cm_dateyr.length()>0) {
            tmp_cltnumber = cm_dateyr + "-" + tmp_cltnumber;
        }else{
            tmp_cltnumber = "2017-" + tmp_cltnumber;
        }
        return tmp_cltnumber;
    }

    /**
     * Creates the open helper from the name and version fields and opens the database once at
     * startup.
     */
    private void lz_opendatabase(){
        String tmp_dbname = str_cdxglobaldbsname;
        int tmp_dbversion = int_cdxglobaldbsversion;
        SQLiteDatabase.CursorFactory tmp_cursorfactory = null;
        DatabaseErrorHandler tmp_dberrorHandler = null;
        try{
            tmp_lzsqlopenHelper = new KtaleCSQLOpenHelper(this, tmp_dbname,
                    tmp_cursorfactory, tmp_dbversion, tmp_dberrorHandler);
        }catch(Exception e){
            KtaleCPageUtils.cm_lzappmsg(this,2,"Local dbs Open Error", e.toString());
        }
        try{
            // Opens the database now; any failure here is swallowed and will show at the first
            // real query.
            SQLiteDatabase tmp_secdb = tmp_lzsqlopenHelper.getWritableDatabase();
        }catch(Exception e){}
    }// END OF lz_opendatabase

    /**
     * Null check lets this run safely from both back and exit, and close errors are shown rather
     * than thrown.
     */
    private void lz_closedatabase(){
        try{
            if(tmp_lzsqlopenHelper != null){
                tmp_lzsqlopenHelper.close();
            }
        }catch (Exception e){
            KtaleCPageUtils.cm_lzappmsg(this,2,"Local dbs close Error", e.toString());
        }
    }

    //   START OF PERMISSIONS CODE
    protected boolean checkPermission(String str_permission) {
        // True only for PERMISSION_GRANTED; a denied or never-asked permission returns false.
        int result = ContextCompat.checkSelfPermission(this, str_permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the explanation dialog when the system says a rationale is due; otherwise asks
     * directly with request code 100 on Android M and later.
     */
    protected void cm_requestPermission(String str_permission){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, str_permission)){
            cm_permissioneducation(str_permission);
        }else{
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                requestPermissions(new String[]{str_permission},100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 is handled, the code used by both request paths in this class.
        switch (requestCode){
            case 100:
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                }else {
                    // A denial with no rationale due means the system will not ask again, so the
                    // user is sent to the app's settings page instead.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
                        cm_openapppermissionsettings();
                    }else{
                    Toast.makeText(this, "No Permission, Photos not Viewable", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true on versions before M, where permissions are granted at install; on M and later
     * it returns true only if the permission is granted when checked, possibly after starting a
     * request.
     */
    private boolean checkAndRequestPermissions(String str_requirepermission) {
        boolean bln_permissiongranted = false;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkPermission(str_requirepermission)) {
                bln_permissiongranted = true;
            } else {
                cm_requestPermission(str_requirepermission);
                // The request is answered asynchronously, so this second check reports the state
                // at this moment, before the user's answer.
                if (checkPermission(str_requirepermission)) {
                    bln_permissiongranted = true;
                }
            }
        }else{
            bln_permissiongranted = true;
        }
        return bln_permissiongranted;
    }

    /**
     * Non-cancellable dialog that, on YES, opens the system app-details screen for this package so
     * permissions can be turned on by hand; NO just dismisses it.
     */
    private void cm_openapppermissionsettings() {
        new AlertDialog.Builder(this).
                setTitle("Permissions Required").
                setMessage("You have not allowed some required permissions. Without these permissions, Akatale will not be able " +
                        " to function properly. " +
                        " To allow the permissions, click Yes now and click Permissions on the next " +
                        " (App info Settings) screen. Go to Next Screen to allow permissions?").
                setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).
                setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false)
                .create()
                .show();
    }

    /**
     * Explains why the permission is needed and, on YES, requests it again with code 100 so the
     * answer returns to onRequestPermissionsResult.
     */
    private boolean cm_permissioneducation(String str_permission) {
            // A one-element array is used because the anonymous click listeners can only change
            // final captured variables through their contents.
            final boolean[] bln_regrantpermissions = {true};
            new AlertDialog.Builder(this).
                    setTitle("Permissions Required").
                    setMessage("You have not allowed some required permissions. Without these permissions, Akatale will not be able " +
                            " to function properly. " +
                            " To allow the permissions, click Yes now and click Allow on the next " +
                            " (Permissions) screen. Go to Next Screen to allow permissions?").
                    setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bln_regrantpermissions[0] = true;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{str_permission}, 100);
                            }
                        }
                    }).
                    setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bln_regrantpermissions[0] = false;
                        }
                    }).setCancelable(false)
                    .create()
                    .show();
    return bln_regrantpermissions[0];
    }
}
