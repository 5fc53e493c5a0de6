/*
 * Shows the grocery catalogue fetched from server scripts and lets the user set a quantity per
 * product and store it in a local SQLite cart, with drawer links to order, history, client and
 * balance screens. Most background work runs in AsyncTask subclasses that the caller starts and
 * then waits on with get() on the main thread, so each step finishes before the next begins.
 * tmp_lzsqlopenHelper is shared by every database step and has to be created by
 * cm_asyncopendatabase before any of them runs. strlistgroceryitems and strlistgroceryimages feed
 * cm_smallgroceryadapter, whose row 0 is a header. The cart button's text is a running item count
 * that cm_cartnumberupdate adjusts and onRestart reloads from the database.
 */
package com.cysaro.k_taleclassic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own drawer listener, so onNavigationItemSelected gets every tap on a drawer
 * menu item.
 */
public class KtaleCGrocerySelectActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    public static final int AKATALE_SHOPPING_ORDER = 15;          //Request code to start shopping for grocery list or  grocery search results
    /**
     * Request code for the client registration screen opened from the drawer; onActivityResult
     * passes its OK result to cm_updateclient.
     */
    public static final int CLIENT_UPDATE_REQUESTCODE = 11;
    /**
     * Request code for the quantity entry screen that cm_displaynewormodify starts;
     * onActivityResult passes its OK result to cm_updateprder.
     */
    public static final int GROCERY_ENTERQTY_REQUESTCODE = 20;
    /**
     * Request code for the royalty balance screen; onActivityResult takes no action for it.
     */
    public static final int CLIENT_ROYALTY_BALANCE = 33;
    /**
     * Base address put in front of every server script name this class posts to. It is static, so
     * all instances share it, and cm_exitactivity clears it for all of them at once.
     */
    static String str_specialfolder = "https://www.grocerystore.example/ktlphp/";
    /**
     * Request codes for the current-order and order-history screens opened from the drawer;
     * onActivityResult does not act on either.
     */
    static final int CURRENT_ORDERLIST_REQUESTCODE = 28;
    static final int ORDER_HIST_REQUESTCODE = 38;

    private KtaleCSQLOpenHelper tmp_lzsqlopenHelper;                 // A SQL Open helper to get at SQLDatabase

    /**
     * Name and schema version handed to KtaleCSQLOpenHelper by both cm_asyncopendatabase and
     * lz_opendatabase, so both helpers open the same database file.
     */
    public int int_cdxglobaldbsversion = 4;
    public String str_cdxglobaldbsname = "akatale.db";
    /**
     * Rows drawn by the grocery adapter. After loading, index 0 is the column header and real
     * products follow, or the list holds one placeholder row when nothing loaded.
     * cm_asyncsearchallprders.onPostExecute replaces the whole list.
     */
    ArrayList<KtaleCGroceryitem> strlistgroceryitems = new ArrayList<>();
    /**
     * Decoded product pictures filled by cm_asyncloadgrocerypics; getView matches each one to a
     * row by comparing its image number with the product number.
     */
    ArrayList<KtaleCGroceryPicitem> strlistgroceryimages = new ArrayList<>();
    cm_smallgroceryadapter cm_prdorditems = null;  //ListView adapter for the grocery items
    /**
     * One-element array so the anonymous click listeners can overwrite the selected product
     * number; cm_createprdnumber also writes the generated code here.
     */
    String[] str_glbprdnumber = {""};
    /**
     * While false, clicking a row no longer opens its quantity controls; onCreate sets it from
     * cm_searchincompleteorder.
     */
    boolean bln_mmpayok = true;

    String str_glbcltnumber = "";                 // Kept Client Number for all orders
    String str_glbcltimeino = "";                 // IMEI of the client device
    /**
     * Client sequence number that cm_createcltnumber increments before formatting.
     * cm_searchcurrentclt resets it to 1, and with an empty client number it replaces that value
     * with the last number the server reports.
     */
    int int_glblastclientnumber = 1;
    /**
     * Set by cm_asyncdisplaynewormodifym according to whether the local client table has any row.
     */
    boolean bln_newclient = true;

    ListView listView = null;

    /**
     * Service percentage taken from the launching intent and forwarded with every quantity-entry
     * request; it stays 0 when the activity is recreated from saved state.
     */
    double d_ordservicepct = 0;

    /**
     * Setup order matters. The helper has to exist before onCreatem, cm_getbillitems and
     * cm_searchincompleteorder run, because each of them reads through tmp_lzsqlopenHelper. Each
     * task is awaited with get(), so onCreate does not continue until that background work is
     * done. The catalogue and picture tasks finish their UI work later, on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // penaltyLog only writes a log entry for disk reads, disk writes and network calls made on
        // the main thread; nothing is blocked. The blocking get() calls and the menu handlers'
        // network posts are the kind of call it reports.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_navgrocerylist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Any failure while styling the action bar is ignored so the screen still opens, for
        // example a colour string that Color.parseColor cannot read.
        try {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.app_actionbarstrbg))));
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
        } catch (Exception ex) { }

        Intent newmodreg_intent = getIntent();
        // The extras are read only on first creation. After a state restore d_ordservicepct keeps
        // its default of 0.
        if (savedInstanceState==null) {
            d_ordservicepct = newmodreg_intent.getDoubleExtra("ORD_SERVICEPCT",0);
            newmodreg_intent.getIntExtra("ORD_BILLITEMS",0);
        }

        cm_asyncopendatabase tmp_asyncopendatabase = new cm_asyncopendatabase();
        try {
            // Constructing the helper runs on a worker thread; the get() below waits for it, so
            // tmp_lzsqlopenHelper is assigned, or left null on failure, before the next step uses
            // it.
            tmp_asyncopendatabase.execute(1, 2, 3);
        } catch (Exception e) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "Local dbs open error 0 ", e.toString());
        }
        try {
            tmp_asyncopendatabase.get();
        } catch (InterruptedException e) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "Local dbs open error1 ", e.toString());
        } catch (ExecutionException e) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "Local dbs open error2 ", e.toString());
        }

        // onCreatem loads the stored client number and asks for the phone-state permission.
        // finish() only schedules the close, so the rest of onCreate still runs after a false
        // result.
        if (onCreatem() == false) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "No Critical Permission", "Critical Permission Lacking");
            finish();
        }

        // Counts the cart rows stored for the fixed client number and shows that count on the cart
        // button; later changes adjust this text by one per change instead of recounting.
        int int_billitems = cm_getbillitems();                         //Bill breakdown
        // Copied into a final local so the anonymous listener below can read it.
        final double finalD_ordservicepct = d_ordservicepct;
        Button btn_ordsumdtltoggle = (Button)findViewById(R.id.id_btnorddtlsumtoggle);
        btn_ordsumdtltoggle.setText("" + int_billitems);
        btn_ordsumdtltoggle.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Opens the shopping screen with the current client number. Its result is not
                 // handled, but onRestart recounts the stored cart when this activity comes back.
                 Intent intnt_setup = new Intent(getApplicationContext(), KtaleCShoppingActivity.class);
                 intnt_setup.putExtra("CLT_NUMBER", str_glbcltnumber);
                 startActivityForResult(intnt_setup, AKATALE_SHOPPING_ORDER);
             }
        });
        final cm_asyncloadgrocerypics tmp_asyncloadpics = new cm_asyncloadgrocerypics();
        // Fetches the whole catalogue. The returned list is not kept here, because the task's
        // onPostExecute stores the result in strlistgroceryitems and rebinds the click handling.
        cm_searchallprders("");                                                                          //All  Grocery Menu Items
        // Starting the picture task from a posted Runnable moves it to a later turn of the main
        // thread, after onCreate returns. The task's onPostExecute refreshes the adapter once the
        // pictures have arrived.
        btn_ordsumdtltoggle.post(new Runnable() {                                                        //async picture loading
            @Override
            public void run() {
                tmp_asyncloadpics.execute(1, 2, 3);
            }
        });
        // The adapter reads the strlistgroceryitems field on every call, so it shows whichever
        // list later replaces the current one.
        cm_prdorditems = new cm_smallgroceryadapter();                                                  //Grocery items Listview
        ListView listView = (ListView) findViewById(R.id.id_grocerylistlistv);
        listView.setAdapter(cm_prdorditems);
        // If a stored order already has a description, quantity editing is switched off for every
        // row.
        bln_mmpayok = cm_searchincompleteorder();

        // This listener captures the list held right now. cm_setgrocerylistclick later installs an
        // equivalent listener bound to the list that the catalogue task loads.
        final ArrayList<KtaleCGroceryitem> finalStrlist_svrprders = strlistgroceryitems;
        AdapterView.OnItemClickListener prdlst_tipchildclklistner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) { // Row 0 is the header
                        // Stores the clicked product number and toggles that row's quantity
                        // controls, but only while editing is allowed. A list that holds only the
                        // placeholder row has nothing past position 0, so clicks on it do nothing.
                        str_glbprdnumber[0] = (finalStrlist_svrprders.get(position)).getstr_no();
                        if (bln_mmpayok == true) {
                            cm_showbillqtychgrow(view, true, finalD_ordservicepct, true );
                        }

                }
            }
        };
        listView.setOnItemClickListener(prdlst_tipchildclklistner);

        // Ties the drawer to the toolbar's navigation button; syncState draws the button to match
        // the drawer's current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }
    /**
     * Back first closes an open drawer; the activity is left only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each matching menu id starts its screen for a result. The checks are independent ifs, and
     * every item, matched or not, closes the drawer and returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intnt_setup;
        int id = item.getItemId();

        if (id == R.id.id_navmnktlcurrentorders_menuitem) {
                // The current-order screen receives no extras; its result is ignored.
                intnt_setup = new Intent(getApplicationContext(), KtaleCCurrentOrderListActivity.class);
                startActivityForResult(intnt_setup, CURRENT_ORDERLIST_REQUESTCODE);
        }

        if (id == R.id.id_navmnktlorderhistory_menuitem) {
                intnt_setup = new Intent(getApplicationContext(), KtaleCorderHistoryActivity.class);
                intnt_setup.putExtra("CLT_NUMBER", str_glbcltnumber);   // Speed up Transfer to next activity
                startActivityForResult(intnt_setup, ORDER_HIST_REQUESTCODE);
         }

        if (id == R.id.id_navmnktlregclient_menuitem) {
            Intent intnt_clientsetup = new Intent(getApplicationContext(), KtaleClientregActivity.class);
            Intent tmp_intent_clt= new Intent();
            tmp_intent_clt = cm_searchcurrentclt(str_glbcltnumber);                             // Lookup currentclient details
            intnt_clientsetup.putExtras(tmp_intent_clt.getExtras());                            // Insert all tmp_intent_clt data into intnt_clientsetup
            // NEWMOD false opens the registration screen in edit mode. When it returns OK,
            // cm_updateclient reads NEWMOD from the returned intent to choose between update and
            // insert.
            intnt_clientsetup.putExtra("NEWMOD", false);
            startActivityForResult(intnt_clientsetup, CLIENT_UPDATE_REQUESTCODE);
        }

        if (id == R.id.id_navmnktlclientroyaltybal_menuitem) {
            // The balance screen gets only the client number; its result is not handled.
            Intent intnt_clientsetup = new Intent(getApplicationContext(), KtaleCClientRoyaltyBalance.class);
            intnt_clientsetup.putExtra("CLT_NUMBER", str_glbcltnumber);   // Speed up Transfer to next activity
            startActivityForResult(intnt_clientsetup, CLIENT_ROYALTY_BALANCE);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Recounts the stored cart rows each time the activity returns from another screen, so the
     * button shows the database count rather than the running counter.
     */
    @Override
    protected void onRestart() {
        int int_billitems = cm_getbillitems();                                                     //Set total items in the Shopping/Order Basket
        final Button btn_ordsumdtltoggle = (Button)findViewById(R.id.id_btnorddtlsumtoggle);
        btn_ordsumdtltoggle.setText("" + int_billitems);
        super.onRestart();
    }
        /**
         * Drops the activity's references and closes the database helper, ignoring any exception.
         * str_specialfolder is static, so clearing it affects every instance of this class.
         */
        private void cm_exitactivity() {
           try {
                str_glbprdnumber = null;
                tmp_lzsqlopenHelper = null;
                str_specialfolder = null;
                str_cdxglobaldbsname = null;
                strlistgroceryitems = null;
                strlistgroceryimages = null;
                lz_closedatabase();
           }
           catch (Exception ex) {
           }
        }
    /**
     * Reattaches the adapter, plus a click listener bound to the list just loaded.
     * cm_asyncsearchallprders.onPostExecute calls this after it replaces strlistgroceryitems.
     */
    private void cm_setgrocerylistclick() {
        final ListView grocerylistlistv = (ListView)findViewById(R.id.id_grocerylistlistv);
        grocerylistlistv.setAdapter(cm_prdorditems);
        final double finalD_ordservicepct = d_ordservicepct;
        final ArrayList<KtaleCGroceryitem> finalStrlist_svrprders = strlistgroceryitems;
        AdapterView.OnItemClickListener prdlst_tipchildclklistner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) { // Row 0 is the header
                    str_glbprdnumber[0] = (finalStrlist_svrprders.get(position)).getstr_no();
                     if (bln_mmpayok == true)  { cm_showbillqtychgrow(view, true, finalD_ordservicepct , true); }
                }
            }
        };
        grocerylistlistv.setOnItemClickListener(prdlst_tipchildclklistner);

    }

    /**
     * Runs the catalogue task and waits for it. The result is an empty list if waiting is
     * interrupted or the task throws. The argument goes to the task, which fetches every product
     * whatever the value.
     */
    private ArrayList<KtaleCGroceryitem> cm_searchallprders(String str_prderno) {
        ArrayList<KtaleCGroceryitem> strlist_prderrecs = new ArrayList<KtaleCGroceryitem>();
        cm_asyncsearchallprders tmp_asyncsearchallprders = new cm_asyncsearchallprders();
        try { tmp_asyncsearchallprders.execute(str_prderno); } catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Number error 0 ", e.toString()); }
        try { strlist_prderrecs = tmp_asyncsearchallprders.get(); } catch (InterruptedException e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Number  error1 ",e.toString()); }
        catch (ExecutionException e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Number  error2 ",e.toString()); }
        return strlist_prderrecs;
    }
    /**
     * Creates a new helper with the activity as its context, replacing any earlier helper.
     * getWritableDatabase then opens, creates or upgrades the file right away. A failure to open
     * is ignored and the new helper is still kept.
     */
    private void lz_opendatabase() {
        String tmp_dbname = str_cdxglobaldbsname;
        int tmp_dbversion = int_cdxglobaldbsversion;
        SQLiteDatabase.CursorFactory tmp_cursorfactory = null;
        DatabaseErrorHandler tmp_dberrorHandler = null;
        try { tmp_lzsqlopenHelper = new KtaleCSQLOpenHelper(this, tmp_dbname,tmp_cursorfactory,tmp_dbversion,tmp_dberrorHandler); }
        catch (Exception ex) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Local dbs Open Error", ex.toString());   }
        try { tmp_lzsqlopenHelper.getWritableDatabase(); } catch (Exception e) {}
    }
    /**
     * Closes the helper's open database. SQLiteOpenHelper reopens it on the next
     * getWritableDatabase call, and later steps rely on that.
     */
    private void lz_closedatabase() {
        try { if (tmp_lzsqlopenHelper != null) { tmp_lzsqlopenHelper.close();  } }
        catch (Exception ex) {  KtaleCPageUtils.cm_lzappmsg(this, 2, "Local dbs close Error", ex.toString());   }
    }
    /**
     * Opens the quantity entry screen for an existing product (bln_orgnewprder false) or a new one
     * (true). Both use the same request code, and NEWMOD tells the screen which case applies.
     */
    private void cm_displaynewormodify(boolean bln_orgnewprder, double d_servicepct  ) {
        double d_tmpservicepct = d_servicepct;
        Intent intnt_prdersetup = new Intent(getApplicationContext(), KtaleCGroceryEnterqtyActivity.class);
        Intent tmp_data=new Intent();
        if(bln_orgnewprder==false) {
            // Keeps only the text before the first space, so "G00042 Sugar" becomes "G00042". A
            // first word of exactly "No" stops here and nothing opens.
            String tmp_str1 = str_glbprdnumber[0];  String tmp_str2 = tmp_str1;
            if (tmp_str1.length() > 0) {
                if (tmp_str1.contains(" ") == true) {  int tmp_chrdx = tmp_str1.indexOf(' ');  tmp_str2 = tmp_str1.substring(0, tmp_chrdx); }
             if (tmp_str2.compareTo("No") != 0) {
                str_glbprdnumber[0] = tmp_str2.trim();
                // str_glbprdnumber[0] is written first because cm_searchcurrentprd posts that
                // field, not its argument. A null result means the server returned no product.
                tmp_data = cm_searchcurrentprd(str_glbprdnumber[0],d_tmpservicepct);
                if (tmp_data != null) { intnt_prdersetup.putExtras(tmp_data.getExtras());  intnt_prdersetup.putExtra("NEWMOD", false); intnt_prdersetup.putExtra("ORD_SERVICEPCT",d_tmpservicepct);
                    startActivityForResult(intnt_prdersetup, GROCERY_ENTERQTY_REQUESTCODE); } else
                   {  KtaleCPageUtils.cm_lzappmsg(this, 2, "DEBUG", "old tmp_data null!"); }
                }
            }
        }
        if(bln_orgnewprder==true) {
            // An empty number sends cm_searchcurrentprd down its new-number branch, which also
            // stores the generated code in str_glbprdnumber[0].
            str_glbprdnumber[0] = "";
            tmp_data = cm_searchcurrentprd(str_glbprdnumber[0],d_tmpservicepct);
            if (tmp_data != null) { intnt_prdersetup.putExtras(tmp_data.getExtras());  intnt_prdersetup.putExtra("NEWMOD", true);  intnt_prdersetup.putExtra("ORD_SERVICEPCT",d_tmpservicepct);
                 startActivityForResult(intnt_prdersetup, GROCERY_ENTERQTY_REQUESTCODE); } else
                   {  KtaleCPageUtils.cm_lzappmsg(this, 2, "DEBUG", "new tmp_data null!"); }
        }
    }
    /**
     * Builds the extras for the quantity screen. With a product number it posts that number and
     * copies the fields of the last JSON object returned. With an empty number it asks the server
     * for the last product number and creates the next code. Only the first case can return null,
     * when no product number was read.
     */
    private Intent cm_searchcurrentprd(String str_prderno, double d_servicepct ) {
        Intent tmp_intent = new Intent();
        JSONArray jArray = new JSONArray();
        JSONObject json_data = new JSONObject();

        JSONArray jprdlstArray = new JSONArray();
        JSONObject jsonprdlst_data = new JSONObject();

        String str_edtxtregprdcategory = ""; String str_edtxtregprdnumber = ""; String str_edtxtregprdname = "";
        String str_edtxtregprddesc = ""; String str_edtxtregprdmeasure="";  double d_prdprice = 0;
        int int_lastprdernumber = 0;

        Uri.Builder itmpostParameters = new Uri.Builder();
        if (itmpostParameters != null) { itmpostParameters.clearQuery(); }

            if (str_prderno.trim().length() > 0) {
                try {
                    // Posts str_glbprdnumber[0]; both callers set it to the same text as
                    // str_prderno before calling.
                    itmpostParameters.appendQueryParameter("prd_number", str_glbprdnumber[0]);
                    String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
                    String cm_tipsfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleprdschone.php", cm_itmqueryparams).toString();
                                // An empty reply leaves every field at its empty default, which
                                // makes the method return null further down.
                                if(cm_tipsfromsvrresult.trim().length()==0) { } else {
                                            try { jArray = new JSONArray(cm_tipsfromsvrresult);
                                                  } catch (Exception e) { jArray = new JSONArray(); }
                                            try {  if (jArray.length() > 0) {
                                                                // When several objects come back, each one
                                                                // overwrites the values from the one before, so the
                                                                // last object wins.
                                                                for (int i = 0; i < jArray.length(); i++) {
                                                                      json_data = jArray.getJSONObject(i);
                                                                      str_edtxtregprdcategory = json_data.getString("prd_category"); str_edtxtregprdnumber = json_data.getString("prd_number");
                                                                      str_edtxtregprdname = json_data.getString("prd_name"); str_edtxtregprddesc = json_data.getString("prd_desc");
                                                                      str_edtxtregprdmeasure = json_data.getString("prd_measure"); d_prdprice = json_data.getDouble("prd_price");
                                                                      String str_invbacalcvalue = String.valueOf(d_prdprice);
                                                              }
                                                } }
                                            catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Grocery data ps Error", e.toString()); }
                                   }
                        }
                catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Grocery Sch Error", e.toString()); }


                // A product number still empty after the request means nothing usable came back.
                // Null is returned, and the caller shows a message instead of opening the screen.
                if(str_edtxtregprdnumber==null) { tmp_intent = null; } else {
                        if(str_edtxtregprdnumber.length()>0) {
                            tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
                            tmp_intent.putExtra("PRD_CATEGORY", str_edtxtregprdcategory);
                            tmp_intent.putExtra("PRD_PRICE", d_prdprice);
                            tmp_intent.putExtra("PRD_NAME", str_edtxtregprdname);
                            tmp_intent.putExtra("PRD_DESC", str_edtxtregprddesc);
                            tmp_intent.putExtra("ORD_SERVICEPCT",d_servicepct);
                            tmp_intent.putExtra("PRD_MEASURE", str_edtxtregprdmeasure);  } else { tmp_intent = null; }
                }
           }
          if (str_prderno.trim().length() == 0) {
              // The last-number script is posted with an empty body; no parameters are sent.
              try {  String cm_prdlstfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleprdlstschone.php", ""  ).toString();
                  if(cm_prdlstfromsvrresult.trim().length()==0) { } else {
                      try { jprdlstArray = new JSONArray(cm_prdlstfromsvrresult);
                      } catch (Exception e) {  jprdlstArray = new JSONArray(); }
                      try {  if (jprdlstArray.length() > 0) {
                                  // The lst_number of the last array element is kept. An empty or
                                  // unreadable reply leaves it at 0.
                                  for (int i = 0; i < jprdlstArray.length(); i++) {
                                          jsonprdlst_data = jprdlstArray.getJSONObject(i);
                                         int_lastprdernumber = jsonprdlst_data.getInt("lst_number");
                                  }
                                }
                      }
                      catch (Exception e) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Last Grocery data ps Error", e.toString());}
                  } }
              catch (Exception e) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Last Grocery Sch Error", e.toString()); }

                // A positive last number gives the code after it; 0 or less starts from 3, so the
                // first code is G00004. The check that follows repeats the same fallback.
                if (int_lastprdernumber>0) { str_edtxtregprdnumber = cm_createprdnumber(int_lastprdernumber); }
                        else           { str_edtxtregprdnumber = cm_createprdnumber(3); }
              if(int_lastprdernumber<=0) { str_edtxtregprdnumber = cm_createprdnumber(3); }
              // A new product carries only the generated number and the service percentage; the
              // other fields are empty strings or 0.
              tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
              tmp_intent.putExtra("PRD_CATEGORY", "");                  tmp_intent.putExtra("PRD_NAME", "");
              tmp_intent.putExtra("ORD_SERVICEPCT",d_servicepct);    tmp_intent.putExtra("PRD_DESC", "");
              tmp_intent.putExtra("PRD_MEASURE",""); tmp_intent.putExtra("PRD_PRICE", 0);
             }
          return  tmp_intent;
    }
    /**
     * Formats the last number plus one as "G" and five digits. For 41, the text "42" is padded
     * with "000" cut from "00000", giving "G00042". The code is also stored in
     * str_glbprdnumber[0]. A next number of six or more digits makes the substring end negative
     * and throws StringIndexOutOfBoundsException.
     */
    private String cm_createprdnumber(int int_orglastprdnumber) {
        String tmp_str = String.valueOf(int_orglastprdnumber+1).trim();
        String tmp_crdprddefcode = "00000";
        tmp_crdprddefcode = "G" + tmp_crdprddefcode.substring(0,5 - tmp_str.length()) + tmp_str;
        str_glbprdnumber[0] = tmp_crdprddefcode;
        return tmp_crdprddefcode;
    }
    /**
     * Acts only on RESULT_OK, and only for quantity entry and client update; every other request
     * code, and any cancelled result, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // Check which request we're responding to
         super.onActivityResult(requestCode, resultCode, data);
         if (resultCode == RESULT_OK) {
            if (requestCode == GROCERY_ENTERQTY_REQUESTCODE) {
                cm_updateprder(data);
             }
             if (requestCode == CLIENT_UPDATE_REQUESTCODE) {
                cm_updateclient(data);
             }
        }
    }
    /**
     * Stores the product returned by the quantity screen as a cart row. It opens a fresh helper,
     * adds the row under the fixed client number "0000001" with id 0, and closes the helper.
     * bln_ordnew stays true, so the add branch is the one that runs.
     */
    private void cm_updateprder(Intent prd_intent) {
        String akacltnum = "0000001";
        Intent tmp_prdordintent = prd_intent;
        boolean bln_ordnew = true;  String str_edtxtregprdname= "";
        String str_edtxtregprdcat = "";
        String str_edtxtregprdnumber = "";  int int_ordprdid = 0;  int int_prdqty = 0;   double d_prdprice = 0;
        try {  lz_opendatabase();  } catch (Exception ex) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Local dbs open error ", ex.toString()); }
        try {
            str_edtxtregprdname = tmp_prdordintent.getStringExtra("PRD_NAME");
            // Each text extra passes through cm_replacebadstring before it is stored.
            String str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_edtxtregprdname); str_edtxtregprdname = str_cleanstr;
            String str_edtxtregprddesc = tmp_prdordintent.getStringExtra("PRD_DESC");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_edtxtregprddesc); str_edtxtregprddesc = str_cleanstr;
            str_edtxtregprdnumber = tmp_prdordintent.getStringExtra("PRD_NUMBER");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_edtxtregprdnumber); str_edtxtregprdnumber = str_cleanstr;
            str_edtxtregprdcat = tmp_prdordintent.getStringExtra("PRD_CATEGORY");
            str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_edtxtregprdcat); str_edtxtregprdcat = str_cleanstr;
            d_prdprice = tmp_prdordintent.getDoubleExtra("PRD_PRICE",0);
            int_prdqty = tmp_prdordintent.getIntExtra("PRD_QTY",0);
        } catch(NumberFormatException e) {  KtaleCPageUtils.cm_lzappmsg(this, 2, "cm_updateorderform: values proting Error ", e.toString());  }
        try{
            if (bln_ordnew) {
                tmp_lzsqlopenHelper.addOrdprdRecord(tmp_lzsqlopenHelper.getWritableDatabase(), int_ordprdid, akacltnum, str_edtxtregprdnumber, str_edtxtregprdname, int_prdqty, d_prdprice);
            } else
            { tmp_lzsqlopenHelper.updateOrdprdRecord(tmp_lzsqlopenHelper.getWritableDatabase(), int_ordprdid, akacltnum, str_edtxtregprdnumber, str_edtxtregprdname, int_prdqty, d_prdprice); }
        } catch(Exception e) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Temp Order Grocery Insert/Update Error ", e.toString()); }
        // Closed right after the write; other methods reopen it through getWritableDatabase when
        // they next need it.
        try {  lz_closedatabase();  } catch (Exception ex) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Local dbs close error ", ex.toString()); }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
     }
    /**
     * Closes the database helper when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        lz_closedatabase();
        super.onDestroy();
    }

    /**
     * Finds its controls by child position, so it depends on the row layout. The row is a
     * LinearLayout whose first child is a TableLayout. Table row 1 holds number, name and price at
     * children 0, 2 and 4; table row 2 holds minus, quantity, plus and update at 2, 4, 6 and 8.
     * Any other layout makes a cast or index fail, and the empty catch hides it.
     */
    private void cm_showbillqtychgrow(final View v_org, boolean bln_hasfocus, double d_pct, boolean bln_new ) {
        try {
            LinearLayout ll_grocerylistview = (LinearLayout)v_org;
            final TableLayout tl_grocerylisttable = (TableLayout) ll_grocerylistview.getChildAt(0);

            TableRow tmptr_itemprcqty = (TableRow) tl_grocerylisttable.getChildAt(1);
            final TextView tmptxtv_itemprdno = (TextView) tmptr_itemprcqty.getChildAt(0);
            final TextView tmptxtv_itemname = (TextView) tmptr_itemprcqty.getChildAt(2);
            final TextView tmptxtv_itemprice = (TextView) tmptr_itemprcqty.getChildAt(4);

            final TableRow tmptr_plusminus = (TableRow) tl_grocerylisttable.getChildAt(2);
            Button btn_tmpminus = (Button) tmptr_plusminus.getChildAt(2);
            final TextView tmptxtv_itemqty = (TextView) tmptr_plusminus.getChildAt(4);
            Button btn_tmpplus = (Button) tmptr_plusminus.getChildAt(6);
            final Button btn_tmpcartupdate = (Button) tmptr_plusminus.getChildAt(8);

            // Listeners are set again on every row click; each call replaces the button's previous
            // listener, so no button ever holds more than one.
            btn_tmpminus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cm_decreseitemqty(tmptxtv_itemprice, tmptxtv_itemqty);
                } });
            btn_tmpplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cm_increaseitemqty(tmptxtv_itemprice, tmptxtv_itemqty);
                } });
            btn_tmpcartupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the row's shown quantity to the cart and hides the controls. The
                    // toast also appears for a zero quantity, which takes the delete path in
                    // cm_cartupdate.
                    cm_cartupdate(tmptxtv_itemprdno, tmptxtv_itemname, tmptxtv_itemqty,tmptxtv_itemprice, bln_new);
                    Toast.makeText(getApplicationContext(), "Added to Cart", Toast.LENGTH_LONG).show();
                    tmptr_plusminus.setVisibility(View.GONE);
                }});

            // Each click on the row flips the quantity controls between shown and hidden.
            if(tmptr_plusminus.getVisibility()==View.GONE) { tmptr_plusminus.setVisibility(View.VISIBLE); } else { tmptr_plusminus.setVisibility(View.GONE); }
           } catch(Exception ex) { }

    }
    /**
     * Lowers the shown quantity by one but never below 0, so "3" becomes "2" and "0" stays "0".
     * Commas are removed before parsing because prices are shown with grouping, so "12,500" parses
     * as 12500. Non-numeric text throws NumberFormatException into the click handler.
     */
    private void cm_decreseitemqty(TextView vprice, TextView vqty ) {
        DecimalFormat tmp_deci2format = new DecimalFormat();  tmp_deci2format.setGroupingSize(3);  tmp_deci2format.setMaximumFractionDigits(2);
        double d_qty =0; double d_price = 0; double d_amt = 0;
        d_qty = Double.parseDouble(vqty.getText().toString().replace(",",""));
        d_price = Double.parseDouble(vprice.getText().toString().replace(",",""));
        int int_qty = 0;
            if (d_qty >0) { d_qty=d_qty -1; int_qty = (int)d_qty; vqty.setText("" + int_qty);
                            d_amt = d_qty * d_price; String str_newamt = tmp_deci2format.format(d_amt);   }
     }
    /**
     * Raises the shown quantity by one up to 1000, so "999" becomes "1000" and "1000" stays.
     * Parsing removes commas the same way as cm_decreseitemqty.
     */
    private void cm_increaseitemqty(TextView vprice, TextView vqty ) {
        DecimalFormat tmp_deci2format = new DecimalFormat();  tmp_deci2format.setGroupingSize(3);  tmp_deci2format.setMaximumFractionDigits(2);
        double d_qty =0; double d_price = 0; double d_amt = 0;
        d_qty = Double.parseDouble(vqty.getText().toString().replace(",",""));
        d_price = Double.parseDouble(vprice.getText().toString().replace(",",""));
        int int_qty = 0;
            if (d_qty<1000) { d_qty=d_qty+1; int_qty = (int)d_qty; vqty.setText("" + int_qty);
                              d_amt = d_qty * d_price;  String str_newamt = tmp_deci2format.format(d_amt);  }
     }
    /**
     * Makes the local cart match one product's shown quantity, under the fixed client number
     * "0000001". A quantity of 0 or less deletes the product's row and lowers the counter. A
     * positive quantity inserts a row, or updates the quantity when the insert returns -1, and
     * raises the counter only when a new row was added.
     */
    private void cm_cartupdate(TextView vprdno, TextView vname, TextView vqty, TextView vprice, boolean bln_new)  {
         String str_edtxtregprdqty = "";
         int int_ordprdid = 1; int int_prdqty = 0;  String str_edtxtregprdpricen = ""; double d_prdprice = 0;
         String str_prdqty = vqty.getText().toString();
         str_prdqty = str_prdqty.trim(); str_prdqty = str_prdqty.replace(",",""); str_edtxtregprdqty = str_prdqty;

         String str_edtxtregprdprice = vprice.getText().toString(); str_edtxtregprdprice = str_edtxtregprdprice.trim();
                // The comma removal turns a displayed price such as "12,500.5" back into "12500.5"
                // before Double.parseDouble.
                str_edtxtregprdprice = str_edtxtregprdprice.replace(",",""); str_edtxtregprdpricen = str_edtxtregprdprice;

         String str_edtxtregprdnumber = vprdno.getText().toString().trim();
         String str_edtxtregprdname = vname.getText().toString().trim();
         String str_clientnumber = "0000001";

        // Blank text leaves the quantity at 0, which takes the delete path. Non-numeric text
        // throws from parseInt before any database call.
        if (str_edtxtregprdqty!= null&&str_edtxtregprdqty.trim().length()>0) { int_prdqty = Integer.parseInt(str_edtxtregprdqty); }
        if (str_edtxtregprdpricen == null) { d_prdprice = 0; } else { if (str_edtxtregprdpricen.trim().length()>0) { d_prdprice = Double.parseDouble(str_edtxtregprdpricen); } }

          int orzero_qty = int_prdqty;
         if (orzero_qty <= 0) {
             // The counter is lowered even when the product had no cart row; cm_cartnumberupdate
             // stops it at 0.
             try {  tmp_lzsqlopenHelper.deletecartOrdprdRecordbyprd(tmp_lzsqlopenHelper.getWritableDatabase(),str_edtxtregprdnumber);    cm_cartnumberupdate(false);
             } catch(Exception e) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Temp Order Grocery Insert/Update Error ", e.toString()); return; }
         }
         if (int_prdqty > 0) {
            try {
                  long lng_prdrec = tmp_lzsqlopenHelper.addOrdprdRecord(tmp_lzsqlopenHelper.getWritableDatabase(), int_ordprdid, str_clientnumber,
                                                                        str_edtxtregprdnumber, str_edtxtregprdname, int_prdqty, d_prdprice);
                  // Insert fails when the item is already in the cart, so update its quantity instead
                  if (lng_prdrec == -1) {  tmp_lzsqlopenHelper.updatecartOrdprdRecordbyprd(tmp_lzsqlopenHelper.getWritableDatabase(),
                                                                                                    str_edtxtregprdnumber, int_prdqty); }
                  else
                     {   cm_cartnumberupdate(true); }
            } catch(Exception e)  { }
        }
    }
    /**
     * Adjusts the cart button's number by one without querying the database, so "4" becomes "5" on
     * add and "0" stays "0" on remove. Empty text is written back as "0"; non-numeric text throws
     * from parseInt.
     */
    void cm_cartnumberupdate(boolean bln_add) {
        Button btn_cartgrocerycount = (Button)findViewById(R.id.id_btnorddtlsumtoggle);
        int int_cartitems = 0;
        String str_cartitems = btn_cartgrocerycount.getText().toString();
        if (str_cartitems != null && str_cartitems.length() > 0) {
            int_cartitems = Integer.parseInt(str_cartitems);
            if (bln_add == true) { int_cartitems++; }
                else              { int_cartitems--;
                                    if (int_cartitems < 0) { int_cartitems = 0; }
                                  }
        }
        btn_cartgrocerycount.setText("" + int_cartitems);
    }
    /**
     * Returns 0 when the count task throws or the wait is interrupted.
     */
    private int cm_getbillitems() {                                                             //Counts the items in the Shopping/Order Basket
        int pulled_billitems = 0;
        cm_asyncgetbillitems tmp_asyncgetbillitems = new cm_asyncgetbillitems();
        try { tmp_asyncgetbillitems.execute(1, 2, 3);   } catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Number error 0 ", e.toString()); }
        try { pulled_billitems = tmp_asyncgetbillitems.get(); } catch (InterruptedException e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Number  error1 ",e.toString()); }
        catch (ExecutionException e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Number  error2 ",e.toString()); }
        return pulled_billitems;
    }

    /**
     * Reads the order record fetched with argument 1. A non-blank ord_desc returns false, which
     * turns off quantity editing. No cursor, no row, or a read error such as a null ord_desc
     * returns true. The cursor is closed whenever one was returned.
     */
    private boolean cm_searchincompleteorder() {
        boolean int_ordstatus = true;
        Cursor tmp_secreccursor = null;
        try { tmp_secreccursor = tmp_lzsqlopenHelper.getOneOrderRecord(tmp_lzsqlopenHelper.getWritableDatabase(),1); } catch (Exception ex) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Order Retrieval Error ", ex.toString()); }
        if (tmp_secreccursor != null) { if (tmp_secreccursor.getCount()>0) { try { tmp_secreccursor.moveToFirst();
                                                                                  String str_orddesc = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_desc"));
                                                                                  if (str_orddesc.trim().length() > 0) { int_ordstatus = false; } else {  int_ordstatus = true; }
                                                                                  } catch (Exception ex) { KtaleCPageUtils.cm_lzappmsg(this, 2, "cm_searchincompleteorder: dbs 2 fields Error ", ex.toString()); }
                                            } tmp_secreccursor.close(); }
        return int_ordstatus;
    }
    /**
     * cm_checkandgetpermissions returns true on its granted path, its requested path and below API
     * 23, so this returns false only if that call throws. When the permission was only requested,
     * cmgetImei still runs here inside the try, and onRequestPermissionsResult reads the IMEI
     * again once it is granted.
     */
    protected boolean onCreatem() {                               // Loads the client and reads the IMEI
        boolean bln_permissionsok = false ;
        cm_displaynewormodifym();
                    try {
                             bln_permissionsok = cm_checkandgetpermissions("android.permission.READ_PHONE_STATE");
                             if (bln_permissionsok == true) { str_glbcltimeino = KtaleCPageUtils.cmgetImei(this); }
                    }
                    catch (Exception ex) {  KtaleCPageUtils.cm_lzappmsg(this, 2, "IMEI error",ex.toString()); }
        return bln_permissionsok;
    }
    /**
     * Builds the extras for the registration screen. With a client number it posts
     * str_glbcltnumber, not the argument, and copies the last client object returned. With an
     * empty number it only fetches the last client sequence number into int_glblastclientnumber.
     * In both cases the market numbers and names are added.
     */
    private Intent cm_searchcurrentclt(String str_clientno) {
        Intent tmp_intent = new Intent();
        ArrayList<KtaleMarketitem> tmp_mktlist = new ArrayList<KtaleMarketitem>();
        ArrayList<String> tmp_mktnos = new ArrayList<String>();
        ArrayList<String> tmp_mktnames = new ArrayList<String>();
        JSONArray jArray = new JSONArray();
        JSONObject json_data = new JSONObject();
        JSONArray jcltlstArray = new JSONArray();
        JSONObject jsoncltlst_data = new JSONObject();

        String str_edtxtregfname = "";  String str_edtxtreglname = ""; String str_edtxtregimeino = ""; String str_edtxtregphoneno = ""; String str_edtxtregmmphoneno = "";
        String str_edtxtregaltphoneno = "";  String str_edtxtregemail = "";  String str_edtxtreglcvillage = ""; String str_edtxtregresidence = "";
        String str_edtxtreglat = "";  String str_edtxtreglong = "";  String str_edtxtregrcvname = ""; String str_edtxtregrcvphone = ""; String str_edtxtregrcvlcvillage = ""; String str_edtxtregrcvresidence = "";
        String str_edtxtregrcvlat = "";  String str_edtxtregrcvlong = ""; String str_edtxtregrcvmkt = ""; String str_edtxtregstatus = "";
        // Reset before each lookup. Only the empty-number branch overwrites it: with the server's
        // last number, or with 0 when the reply has no rows.
        int_glblastclientnumber = 1;
        double d_cltroyaltybal = 0;
        Uri.Builder itmpostParameters = new Uri.Builder();
        if (itmpostParameters != null) { itmpostParameters.clearQuery(); }
           if (str_clientno.trim().length() > 0) {
            try {
                itmpostParameters.appendQueryParameter("clt_number", str_glbcltnumber);
                String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
                // The reply must be a JSON array of client objects; a missing key throws from
                // getString and leaves the remaining fields empty.
                String cm_tipsfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalecltschone.php", cm_itmqueryparams).toString();
                if(cm_tipsfromsvrresult.trim().length()==0) { } else {
                    try { jArray = new JSONArray(cm_tipsfromsvrresult);
                    } catch (Exception e) { jArray = new JSONArray(); }
                    try {  if (jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                json_data = jArray.getJSONObject(i);
                                String str_edtxtregcltyp = json_data.getString("clt_category"); str_edtxtregfname = json_data.getString("clt_fname"); str_edtxtreglname = json_data.getString("clt_lname");
                                str_edtxtregimeino = json_data.getString("clt_imeinumber"); str_edtxtregphoneno = json_data.getString("clt_cellphoneno");
                                str_edtxtregmmphoneno = json_data.getString("clt_mmoneyphone"); str_edtxtregaltphoneno = json_data.getString("clt_altcellphoneno");
                                str_edtxtregemail = json_data.getString("clt_email");  str_edtxtregresidence = json_data.getString("clt_residence");
                                str_edtxtreglcvillage = json_data.getString("clt_locality"); str_edtxtreglat = json_data.getString("clt_latitude");
                                str_edtxtreglong = json_data.getString("clt_longitude"); str_edtxtregrcvname = json_data.getString("clt_rcvnames");
                                str_edtxtregrcvphone = json_data.getString("clt_rcvcellphoneno"); str_edtxtregrcvmkt = json_data.getString("mkt_number");
                                str_edtxtregrcvlcvillage = json_data.getString("clt_rcvlocality"); str_edtxtregrcvlat = json_data.getString("clt_rcvlatitude");
                                str_edtxtregrcvlong = json_data.getString("clt_rcvlongitude"); str_edtxtregrcvresidence = json_data.getString("clt_rcvresidence");
                                d_cltroyaltybal = json_data.getDouble("clt_royaltybal");
                                str_edtxtregstatus = json_data.getString("clt_status");
                            }
                        } }
                    catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Client data ps Error", e.toString()); }
                   }
            }
            catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Client Sch Error", e.toString()); }
        }
        if (str_clientno.trim().length() == 0) {
            Uri.Builder cltlstpostParameters = new Uri.Builder();
            if (cltlstpostParameters != null) { cltlstpostParameters.clearQuery(); }
            try {  int_glblastclientnumber = 0;
                   cltlstpostParameters.build().getEncodedQuery();
                   String cm_cltlstfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalecltlstschone.php", ""  ).toString();
                   if(cm_cltlstfromsvrresult.trim().length()==0) { } else {
                        try { jcltlstArray = new JSONArray(cm_cltlstfromsvrresult);
                        } catch (Exception e) {  jcltlstArray = new JSONArray(); }
                        try {  if (jcltlstArray.length() > 0) {
                               for (int i = 0; i < jcltlstArray.length(); i++) {
                                      jsoncltlst_data = jcltlstArray.getJSONObject(i);
                                      // The lst_number of the last array element wins.
                                      int_glblastclientnumber = jsoncltlst_data.getInt("lst_number");
                                }
                            }
                        }
                        catch (Exception e) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Client data ps Error", e.toString());}
                    }
            }
            catch (Exception e) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Client last num Sch Error", e.toString()); }
        }
        // Fields default to empty strings and 0 when the lookup fails, so every key the
        // registration screen reads is always present.
        tmp_intent.putExtra("CLT_FNAME", str_edtxtregfname);    tmp_intent.putExtra("CLT_LNAME", str_edtxtreglname); tmp_intent.putExtra("CLT_IMEINO", str_edtxtregimeino);
        tmp_intent.putExtra("CLT_PHONE", str_edtxtregphoneno);  tmp_intent.putExtra("CLT_MMPHONE", str_edtxtregmmphoneno); tmp_intent.putExtra("CLT_ALTPHONE", str_edtxtregaltphoneno);
        tmp_intent.putExtra("CLT_EMAIL", str_edtxtregemail);    tmp_intent.putExtra("CLT_LCVILLAGE", str_edtxtreglcvillage);  tmp_intent.putExtra("CLT_RESIDENCE", str_edtxtregresidence);
        tmp_intent.putExtra("CLT_LAT", str_edtxtreglat);        tmp_intent.putExtra("CLT_LONG", str_edtxtreglong); tmp_intent.putExtra("CLT_LCVILLAGE", str_edtxtreglcvillage);
        tmp_intent.putExtra("CLT_RCVNAME", str_edtxtregrcvname);        tmp_intent.putExtra("CLT_RCVPHONE", str_edtxtregrcvphone);
        tmp_intent.putExtra("CLT_RCVLAT", str_edtxtregrcvlat);          tmp_intent.putExtra("CLT_RCVLONG", str_edtxtregrcvlong);
        tmp_intent.putExtra("CLT_RCVLCVILLAGE", str_edtxtregrcvlcvillage);         tmp_intent.putExtra("CLT_RCVRESIDENCE", str_edtxtregrcvresidence);
        tmp_intent.putExtra("CLT_MKT", str_edtxtregrcvmkt);
        tmp_intent.putExtra("CLT_ROYALTYBAL", d_cltroyaltybal);
        tmp_intent.putExtra("CLT_STATUS", str_edtxtregstatus);
        if (tmp_intent !=null) {
          if (tmp_mktlist == null) { tmp_mktlist = new ArrayList<KtaleMarketitem>(); } else { tmp_mktlist.clear(); }
          if (tmp_mktnos == null) {   tmp_mktnos = new ArrayList<String>(); }  else {      tmp_mktnos.clear();    }
          if (tmp_mktnames == null) {    tmp_mktnames = new ArrayList<String>();} else {  tmp_mktnames.clear(); }
          // Market lookup is another blocking network post made from the calling thread.
          tmp_mktlist = cm_searchallmkters("");
          // Index 0 is skipped. When markets were found it is the header row; when none were found
          // it is the placeholder, so both lists end up empty.
          if (tmp_mktlist!=null) { for (int i=0; i<tmp_mktlist.size(); i++)
                                          { if(i!=0) { tmp_mktnos.add(tmp_mktlist.get(i).getstr_no());  tmp_mktnames.add(tmp_mktlist.get(i).getstr_name());
                                                }
                                          }
                                }
             tmp_intent.putExtra("BUY_MKTNOS",tmp_mktnos);  tmp_intent.putExtra("BUY_MKTNAMES",tmp_mktnames);
            }
        return tmp_intent;
    }
    /**
     * Fetches every market with an empty post body. It returns a header row followed by one row
     * per market, or a single placeholder row when the reply is empty, unreadable or has no
     * objects.
     */
    private ArrayList<KtaleMarketitem> cm_searchallmkters(String str_mkterno) {
         ArrayList<KtaleMarketitem> strlist_mkterrecs = new ArrayList<KtaleMarketitem>();
         JSONArray jArray = new JSONArray();
         JSONObject json_data = new JSONObject();
         Uri.Builder itmpostParameters = new Uri.Builder();
         if (itmpostParameters != null) { itmpostParameters.clearQuery(); }
             try {   itmpostParameters.appendQueryParameter("mkt_number", "0");
                     String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
                     String cm_tipsfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalemktschall.php", "").toString();
                     if (cm_tipsfromsvrresult==null||cm_tipsfromsvrresult.trim().length()==0) { }
                     else
                     {
                         try {  jArray = new JSONArray(cm_tipsfromsvrresult); } catch (Exception e) { jArray = new JSONArray(); }
                         try { if (jArray.length() > 0) {
                                   for (int i = 0; i < jArray.length(); i++) {
                                        json_data = jArray.getJSONObject(i);
                                        if (json_data != null) {
                                                json_data.getString("mkt_category");
                                                String str_edtxtregmktname = json_data.getString("mkt_name"); if (str_edtxtregmktname == null) {str_edtxtregmktname = "";}
                                                String tmp_mktnum = json_data.getString("mkt_number");  if(tmp_mktnum == null) { tmp_mktnum = ""; }
                                                String str_edtxtregmktlcvillage = json_data.getString("mkt_locality");
                                                json_data.getString("mkt_latitude"); json_data.getString("mkt_longitude");
                                                String str_edtxtregmktgrade = json_data.getString("mkt_grade");
                                                // The header row is added just before the first
                                                // market, so it exists only when at least one market
                                                // object was read.
                                                if (i == 0) { strlist_mkterrecs.clear(); KtaleMarketitem str_mkterrec = new KtaleMarketitem();
                                                    str_mkterrec.setstr_no("No."); str_mkterrec.setstr_name("Name"); str_mkterrec.setstr_location("Location"); str_mkterrec.setstr_grade("Grade");
                                                    strlist_mkterrecs.add(str_mkterrec);
                                                }
                                                KtaleMarketitem str_mkterrec = new KtaleMarketitem();
                                                str_mkterrec.setstr_no(tmp_mktnum); str_mkterrec.setstr_name(str_edtxtregmktname);
                                                str_mkterrec.setstr_location(str_edtxtregmktlcvillage); str_mkterrec.setstr_grade(str_edtxtregmktgrade);
                                                strlist_mkterrecs.add(str_mkterrec);
                                        }
                                   }
                           }  }
                         catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Market data ps Error", e.toString()); }
                 }
              }
             catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Market Sch Error", e.toString()); }
         // A parse error partway through keeps the header and the rows already read; the
         // placeholder is added only when the list has no rows at all.
         if (strlist_mkterrecs.size() == 0) { strlist_mkterrecs.clear(); KtaleMarketitem str_mkterrec = new KtaleMarketitem();
             str_mkterrec.setstr_no(""); str_mkterrec.setstr_name("No Martets Found or No Internet"); str_mkterrec.setstr_location("");  str_mkterrec.setstr_grade("");
             strlist_mkterrecs.add(str_mkterrec);
         }
         return strlist_mkterrecs;
    }
    /**
     * Sends the client data returned by the registration screen to the server and mirrors it in
     * the local client table. NEWMOD false updates the current client number. NEWMOD true creates
     * a new number, inserts the client on the server and locally, and advances the server's
     * last-number counter.
     */
    private void cm_updateclient(Intent clt_intent) {
           Intent tmp_cltintent = clt_intent;
           boolean bln_cltnew = tmp_cltintent.getBooleanExtra("NEWMOD",false);
           String str_cleanstr = "";  String str_edtxtregfname= ""; String str_edtxtreglname= "";
           String str_edtxtregimeino= ""; String str_edtxtregphoneno= ""; String str_edtxtregmmphoneno= ""; String str_edtxtregaltphoneno= "";
           String str_edtxtregemail= "";  String str_edtxtreglcvillage= "";  String str_edtxtregresidence= ""; String str_edtxtregstatus;
           String str_edtxtreglat= "";     String str_edtxtreglong= "";
           String str_edtxtregrcvname= "";  String str_edtxtregrcvphone= "";  String str_edtxtregrcvmkt= "";
           String str_edtxtregrcvlcvillage= ""; String str_edtxtregrcvresidence= "";  String str_edtxtregrcvlat= "";  String str_edtxtregrcvlong= "";
           // Every text extra passes through cm_replacebadstring. The mobile-money extra is read
           // too, but its value is replaced further down by one derived from the main phone
           // number.
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_FNAME"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregfname = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_LNAME"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtreglname = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_IMEINO"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregimeino = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_PHONE"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregphoneno = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_MMPHONE"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr);
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_ALTPHONE"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregaltphoneno = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_EMAIL"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregemail = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_LCVILLAGE"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtreglcvillage = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_RESIDENCE"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregresidence = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_LAT"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtreglat = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_LONG"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtreglong = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_RCVNAME"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregrcvname = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_RCVLCVILLAGE"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregrcvlcvillage = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_RCVRESIDENCE"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregrcvresidence = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_RCVLAT"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregrcvlat = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_RCVLONG"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregrcvlong = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_RCVPHONE"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregrcvphone = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_MKT"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregrcvmkt = str_cleanstr;
           str_cleanstr = tmp_cltintent.getStringExtra("CLT_STATUS"); str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cleanstr); str_edtxtregstatus = str_cleanstr;

                // Fall back to the device IMEI when none was entered
                if(str_edtxtregimeino.trim().length()<=0) { if(str_glbcltimeino.trim().length()<=0) { str_glbcltimeino = KtaleCPageUtils.cmgetImei(this);} str_edtxtregimeino= str_glbcltimeino; }
                // Setup Parameters for client record saving
                Uri.Builder grppostaddParams = new Uri.Builder();
                // Category is fixed to "2" for every client sent from here.
                grppostaddParams.appendQueryParameter("clt_category", "2");
                grppostaddParams.appendQueryParameter("clt_fname", str_edtxtregfname);
                grppostaddParams.appendQueryParameter("clt_lname", str_edtxtreglname);
                grppostaddParams.appendQueryParameter("clt_cellphoneno", str_edtxtregphoneno);
                // The mobile-money number is derived from the main phone number, so "0712345678"
                // becomes "256712345678".
                str_edtxtregmmphoneno = cm_celltomobilemoneyphone(str_edtxtregphoneno);
                grppostaddParams.appendQueryParameter("clt_mmoneyphone", str_edtxtregmmphoneno);
                grppostaddParams.appendQueryParameter("clt_altcellphoneno", str_edtxtregaltphoneno);
                grppostaddParams.appendQueryParameter("clt_email", str_edtxtregemail);
                grppostaddParams.appendQueryParameter("clt_residence", str_edtxtregresidence);
                grppostaddParams.appendQueryParameter("clt_locality", str_edtxtreglcvillage);
                grppostaddParams.appendQueryParameter("clt_latitude", str_edtxtreglat);
                grppostaddParams.appendQueryParameter("clt_longitude", str_edtxtreglong);
                grppostaddParams.appendQueryParameter("mkt_number", str_edtxtregrcvmkt);
                grppostaddParams.appendQueryParameter("clt_rcvcellphoneno", str_edtxtregrcvphone);
                grppostaddParams.appendQueryParameter("clt_rcvnames", str_edtxtregrcvname);
                grppostaddParams.appendQueryParameter("clt_rcvresidence", str_edtxtregrcvresidence);
                grppostaddParams.appendQueryParameter("clt_rcvlocality", str_edtxtregrcvlcvillage);
                grppostaddParams.appendQueryParameter("clt_rcvlatitude", str_edtxtregrcvlat);
                grppostaddParams.appendQueryParameter("clt_rcvlongitude", str_edtxtregrcvlong);
             // Update path: the post is tried up to three times and stops at the first reply
             // containing "true". The local record is updated after the loop whether or not any
             // try succeeded.
             if (bln_cltnew == false) {
                 try { grppostaddParams.appendQueryParameter("clt_status", "A");
                       grppostaddParams.appendQueryParameter("clt_number", str_glbcltnumber);
                       grppostaddParams.appendQueryParameter("clt_imeinumber", str_edtxtregimeino);
                       String cm_queryparams = grppostaddParams.build().getEncodedQuery();                    // Add Parameters to the Query
                        for (int j = 0; j < 3; j++) {
                            String cm_svrdbsresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleupdcltscript.php", cm_queryparams).toString();
                            if (cm_svrdbsresult != null && cm_svrdbsresult.trim().length() > 0) {
                                if (cm_svrdbsresult.contains("true")) {
                                    break;
                                }
                            }
                        }
                        cm_updatecltlocalrecs(str_glbcltnumber, str_edtxtregfname, str_edtxtreglname, str_edtxtregphoneno);
                    } catch (Exception e) {
                        KtaleCPageUtils.cm_lzappmsg(this, 2, "Grp Svr Update Error !!", e.toString());
                    }
                }
                    if (bln_cltnew == true) {
                        try {
                                // cm_createcltnumber increments int_glblastclientnumber, so a
                                // correct number needs cm_searchcurrentclt with an empty client
                                // number to have loaded the server's last number first; otherwise
                                // it counts on from whatever value the field holds.
                                str_glbcltnumber = cm_createcltnumber();
                                grppostaddParams.appendQueryParameter("clt_number", str_glbcltnumber);
                                grppostaddParams.appendQueryParameter("clt_imeinumber", str_edtxtregimeino);
                                grppostaddParams.appendQueryParameter("clt_status", "A");
                                String cm_queryparams = grppostaddParams.build().getEncodedQuery();                    // Add Parameters to the Query
                                // Same rule of up to three tries as the update path, but posted to
                                // the new-client script.
                                for (int j = 0; j < 3; j++) {
                                    String cm_svrdbsresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalenewcltscript.php", cm_queryparams).toString();
                                    if (cm_svrdbsresult != null && cm_svrdbsresult.trim().length() > 0) {
                                        if (cm_svrdbsresult.contains("true")) {   break; } }   }
                                cm_insertrecs(str_glbcltnumber, str_edtxtregfname, str_edtxtreglname, str_edtxtregphoneno);
                                    // Update the last client number on the server
                                    try {
                                            // The last-number script is posted with no parameters,
                                            // with the same rule of up to three tries.
                                            String cltlstqueryparams = "";
                                            for (int j = 0; j < 3; j++) {
                                                String cltlstsvrdbsresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleupdcltlst.php", cltlstqueryparams).toString();
                                                if (cltlstsvrdbsresult != null && cltlstsvrdbsresult.trim().length() > 0) {
                                                    if (cltlstsvrdbsresult.contains("true")) {
                                                        break;
                                                    }
                                                }
                                            }
                                             cm_insertrecs(str_glbcltnumber, str_edtxtregfname, str_edtxtreglname, str_edtxtregphoneno);
                                            // The local client table now has a row, so the reload
                                            // sets str_glbcltnumber from it. The reload after this
                                            // inner try runs again even when the inner block
                                            // threw.
                                            bln_newclient = false;
                                             cm_displaynewormodifym();
                                        } catch (Exception e) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Clt Svr upd lst Error", e.toString()); } bln_newclient = false;
                                            cm_displaynewormodifym();
                            } catch (Exception e)
                          {  KtaleCPageUtils.cm_lzappmsg(this, 2, "Grp Svr Insert Error", e.toString()); }
                    }
    }
    /**
     * Rewrites the local client row through the helper, passing 1 and 1 with the given number,
     * names and phone.
     */
    private void cm_updatecltlocalrecs(String str_newcltnumber, String str_newcltfname, String str_newcltlname, String str_newcltphoneno) {
        tmp_lzsqlopenHelper.updateClientRecord(tmp_lzsqlopenHelper.getWritableDatabase(), 1, 1, str_newcltnumber, str_newcltfname, str_newcltlname, str_newcltphoneno);
    }
    /**
     * Increments the sequence and pads it to six digits, so 41 becomes 42 and then "000042". It
     * then adds the last two IMEI characters in front, or "01" when the IMEI has two or fewer
     * characters. Finally it adds the four-digit year in front, or a fixed year literal if
     * formatting yields nothing. A sequence of seven or more digits throws from substring.
     */
    private String cm_createcltnumber()
    {     // Builds a client number as year-IMEI suffix-sequence number
          int_glblastclientnumber++;
          String tmp_str = String.valueOf(int_glblastclientnumber).trim();
          String tmp_cltnumber = "000000";    tmp_cltnumber = tmp_cltnumber.substring(0,6 - tmp_str.length()) + tmp_str;
          if(str_glbcltimeino.length()>2) { tmp_cltnumber = str_glbcltimeino.substring(str_glbcltimeino.length() - 2) + "-" +  tmp_cltnumber;  } else
                                       { tmp_cltnumber =  "01" + "-" +  tmp_cltnumber; }
          Date cm_now = new Date();
          String cm_dateyr =  (String) DateFormat.format("yyyy",cm_now);
          if(cm_dateyr.length()>0) { tmp_cltnumber = cm_dateyr +  "-" + tmp_cltnumber;  } else
                                   { tmp_cltnumber =  "2017" + "-" + tmp_cltnumber;      }
          return tmp_cltnumber;
    }
    /**
     * Adds a local client row through the helper, passing 1 and 1 with the new number, names and
     * phone.
     */
    private void cm_insertrecs(String str_newcltnumber, String str_newcltfname, String str_newcltlname, String str_newcltphoneno) {
        tmp_lzsqlopenHelper.addClientRecord(tmp_lzsqlopenHelper.getWritableDatabase(), 1, 1, str_newcltnumber,str_newcltfname,str_newcltlname,str_newcltphoneno);
    }
    /**
     * Runs the local client lookup and waits for it, so str_glbcltnumber and bln_newclient are set
     * by the time this returns.
     */
    private void cm_displaynewormodifym() {
        cm_asyncdisplaynewormodifym tmp_asyncdisplaynewormodifym = new cm_asyncdisplaynewormodifym();
        try { tmp_asyncdisplaynewormodifym.execute(1, 2, 3); } catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Number error 0 ", e.toString()); }
        try { tmp_asyncdisplaynewormodifym.get();} catch (InterruptedException e) {KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Number  error1 ",e.toString()); }
        catch (ExecutionException e) { KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Number  error2 ", e.toString());  }
    }

    /**
     * True only when the permission is granted to the app at the moment of the call.
     */
    protected boolean checkPermission(String str_permission) {
                  int int_permissionResult = ContextCompat.checkSelfPermission(this, str_permission);
                   if (int_permissionResult == PackageManager.PERMISSION_GRANTED) {
                       return true;
                   } else { return false; }
    }
    /**
     * Shows the explanation dialog when Android reports that a rationale should be shown.
     * Otherwise, on API 23 and above, it asks directly with request code 100, which
     * onRequestPermissionsResult matches.
     */
    protected void cm_requestPermission(String str_permission) {
                      if (ActivityCompat.shouldShowRequestPermissionRationale(this, str_permission)) {
                            cm_permissioneducation(str_permission);
                      } else {
                           if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{str_permission}, 100);
                           }
                      }
    }
    /**
     * Handles request code 100 only. On a grant it reads the IMEI into str_glbcltimeino. After a
     * denial, shouldShowRequestPermissionRationale returns false once the user has chosen not to
     * be asked again; in that case the settings dialog opens, otherwise a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int int_requestmessagecode, String[] str_permissions, int[] int_grantResults) {
           switch (int_requestmessagecode) {
              case 100: {
                  if (int_grantResults.length > 0 && int_grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                      Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                      str_glbcltimeino = KtaleCPageUtils.cmgetImei(this);
                  } else {
                          boolean bln_denied = ActivityCompat.
                                               shouldShowRequestPermissionRationale(this, str_permissions[0] );
                            if (!bln_denied) {  cm_openapppermissionsettings(); }
                              else { Toast.makeText(this, "No Permission, Photos not Viewable", Toast.LENGTH_LONG).show(); }
                  }
                  break;
              }
          }
    }
     /**
      * Below API 23 permissions are granted at install, so true is returned without any check.
      */
     private boolean cm_checkandgetpermissions (String str_requirepermission) {
          boolean bln_permissiongranted =  false;
          if (Build.VERSION.SDK_INT >= 23){
              if (checkPermission(str_requirepermission)) { bln_permissiongranted = true; } else {
                                                     cm_requestPermission(str_requirepermission);
                                                     bln_permissiongranted = true;     // asked: the answer comes to onRequestPermissionsResult
              }
          } else                    { bln_permissiongranted = true; }
          return bln_permissiongranted;
    }
    /**
     * Asks before opening this app's details page in system settings. setCancelable(false) means a
     * tap outside does not close the dialog; NO just dismisses it.
     */
    private void cm_openapppermissionsettings()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions Required");
        builder.setMessage("You have not allowed some required permissions. " +
                "Without these permissions, Akatale will not be able  to function properly. " +
                " To allow the permissions, click Yes now and click Permissions on the next  (App info Settings) screen. Go to Next Screen to allow permissions?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                              // The package URI built from getPackageName points the settings
                              // screen at this app.
                              Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                      Uri.fromParts("package", getPackageName(), null));
                              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                              startActivity(intent);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
    /**
     * Explains the permission and, on YES, asks again with request code 100. show() does not wait
     * for a button, so the value returned is the array's initial true; the array exists only so
     * the listeners can write to it.
     */
    private boolean  cm_permissioneducation(String str_permission) {
                     final boolean[] bln_regrantpermissions = {true};
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle("Permissions Required");
                                    builder.setMessage("You have not allowed some required permissions. Without these permissions, Akatale will not be able  to function properly.  To allow the permissions, click Yes now and click Allow on the next  (Permissions) screen. Go to Next Screen to allow permissions?")
                                          .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int id) {
                                                         bln_regrantpermissions[0] = true;
                                                         if (Build.VERSION.SDK_INT >= 23) {
                                                                requestPermissions(new String[]{str_permission}, 100);
                                                         }
                                                  }})
                                          .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int id) {
                                                      bln_regrantpermissions[0] = false;
                                              }})
                                          .setCancelable(false).create().show();
                      return bln_regrantpermissions[0];
    }
    /**
     * Converts a phone number of at least 10 characters, counted after trimming, to a digits-only
     * form. A leading "+" is dropped and a leading "0" is replaced by "256", so "+256712345678"
     * and "0712345678" both give "256712345678". Shorter input returns an empty string. The first
     * character is read before trimming, so leading spaces bypass both rules.
     */
    private String cm_celltomobilemoneyphone(String str_enteredphonenumber) {
            String tmp_enteredphonenumber = str_enteredphonenumber;
            String str_firstcharacter =""; String str_resultmmphone = "";
            if (tmp_enteredphonenumber.trim().length()>=10) {
                str_firstcharacter = tmp_enteredphonenumber.substring(0, 1);
                if (str_firstcharacter.compareTo("+") == 0) {
                    tmp_enteredphonenumber = tmp_enteredphonenumber.substring(1, tmp_enteredphonenumber.length());
                }
                if (str_firstcharacter.compareTo("0") == 0) {
                    tmp_enteredphonenumber = tmp_enteredphonenumber.substring(1, tmp_enteredphonenumber.length());
                    tmp_enteredphonenumber = "256" + tmp_enteredphonenumber;
                }
                str_resultmmphone =tmp_enteredphonenumber.trim();
            }
            return str_resultmmphone;
    }

    /**
     * Loads the client number from the local client table on a worker thread. Callers wait with
     * get() on the main thread, so the progress bar shown in onPreExecute cannot be drawn until
     * the main thread is free, and onPostExecute hides it afterwards.
     */
    private class cm_asyncdisplaynewormodifym extends AsyncTask<Integer, Integer, Integer> {
          @Override
          protected void onPreExecute() {
              ProgressBar tmp_progressBar = (ProgressBar)findViewById(R.id.id_processwaitprogressbar);
              tmp_progressBar.setVisibility(View.VISIBLE);
              super.onPreExecute();
          }
          @Override
          protected Integer doInBackground(Integer... params) {

              // Only the first row is read. An empty table marks the device as a new client with
              // an empty number.
              Cursor tmp_secreccursor = tmp_lzsqlopenHelper.getAllClientsRecords(tmp_lzsqlopenHelper.getWritableDatabase(), "name");
              int int_records = tmp_secreccursor.getCount();
              if (int_records <= 0) {
                  bln_newclient = true; str_glbcltnumber = "";
              } else {
                      bln_newclient = false;
                      try {
                          tmp_secreccursor.moveToFirst();
                          str_glbcltnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("clt_number"));
                      } catch (Exception ex) {
                      }
              }
              tmp_secreccursor.close();

              return 1;
          }
          @Override
          protected void onProgressUpdate(Integer... values) {
              super.onProgressUpdate(values);
          }

          @Override
          protected void onPostExecute(Integer result) {
              ProgressBar tmp_progressBar = (ProgressBar)findViewById(R.id.id_processwaitprogressbar);
              tmp_progressBar.setVisibility(View.GONE);
              super.onPostExecute(result);
          }
    }

    /**
     * Counts cart rows for the fixed client number "0000001"; a null cursor counts as 0.
     */
    private class cm_asyncgetbillitems extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            ProgressBar tmp_progressBar = (ProgressBar)findViewById(R.id.id_processwaitprogressbar);
            tmp_progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(Integer... params) {
            int int_ordprds = 0;
            String akacltnum = "0000001";
            Cursor tmp_secorditemcursor = tmp_lzsqlopenHelper.searchAllOrdprdsRecords(tmp_lzsqlopenHelper.getWritableDatabase(), akacltnum);
            if (tmp_secorditemcursor != null) { int_ordprds = tmp_secorditemcursor.getCount(); tmp_secorditemcursor.close(); }
            return int_ordprds;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            ProgressBar tmp_progressBar = (ProgressBar)findViewById(R.id.id_processwaitprogressbar);
            tmp_progressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the database helper off the main thread. Constructing an SQLiteOpenHelper does not
     * open the file; that happens on the first getWritableDatabase call. A constructor failure is
     * ignored and leaves tmp_lzsqlopenHelper null.
     */
    private class cm_asyncopendatabase extends AsyncTask<Integer, Integer, Integer> {
    final Context tmp_context = getApplicationContext();   //Required to pass into SQLite Dbs creater as its constructor
        @Override
        protected void onPreExecute() {
            ProgressBar tmp_progressBar = (ProgressBar)findViewById(R.id.id_processwaitprogressbar);
            tmp_progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(Integer... params) {
            String tmp_dbname = str_cdxglobaldbsname;
            int tmp_dbversion = int_cdxglobaldbsversion;
            SQLiteDatabase.CursorFactory tmp_cursorfactory = null;
            DatabaseErrorHandler tmp_dberrorHandler = null;
            try { tmp_lzsqlopenHelper = new KtaleCSQLOpenHelper(tmp_context, tmp_dbname,tmp_cursorfactory,tmp_dbversion,tmp_dberrorHandler); }
            catch (Exception ex) { }
            return 1;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Integer result) {
            ProgressBar tmp_progressBar = (ProgressBar)findViewById(R.id.id_processwaitprogressbar);
            tmp_progressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads product pictures and stores each one, decoded from Base64, in
     * strlistgroceryimages. It stops on an empty reply, unreadable JSON, an empty array or any
     * exception, and keeps every picture already added.
     */
    private class cm_asyncloadgrocerypics extends AsyncTask<Integer, Integer, Integer> {
           @Override
           protected void onPreExecute() {
               super.onPreExecute();
           }
           @Override
           protected Integer doInBackground(Integer... params) {

               String cm_picqueryparams = "";
               String cm_picsvrdbsresult = "";  String str_imgnumber = "";
               Uri.Builder picpostaddParams = new Uri.Builder();
               JSONArray jpicArray = new JSONArray();   JSONObject jsonpic_data = new JSONObject();

               // Each run starts from an empty list.
               if (strlistgroceryimages == null) {    strlistgroceryimages = new ArrayList<KtaleCGroceryPicitem>();}
                             else                {    strlistgroceryimages.clear();                                 }

               String str_tmpimgnumber = "0000";
               // Requests the images page by page, starting after the last image number received
               while (true) {
                    if (picpostaddParams != null) { picpostaddParams.clearQuery(); } else {  picpostaddParams = new Uri.Builder(); }
                   picpostaddParams.appendQueryParameter("img_number", str_tmpimgnumber);
                   cm_picqueryparams = picpostaddParams.build().getEncodedQuery();
                   try {  cm_picsvrdbsresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleimgschthree.php", cm_picqueryparams ).toString();
                            if (cm_picsvrdbsresult.trim().length()!=0) {
                                    try {
                                         jpicArray = new JSONArray(cm_picsvrdbsresult);
                                         } catch (Exception e) { jpicArray = new JSONArray(); }
                                         if (jpicArray.length() > 0) {
                                            for (int j = 0; j < jpicArray.length(); j++) {
                                                jsonpic_data = jpicArray.getJSONObject(j);
                                                str_imgnumber = jsonpic_data.getString("img_number");
                                                String str_imgimage = jsonpic_data.getString("img_image");
                                                // Base64.DEFAULT accepts the standard alphabet with
                                                // line breaks; text it cannot decode throws, and the
                                                // outer catch ends the loop.
                                                byte[] byt_imgimage = Base64.decode(str_imgimage, Base64.DEFAULT);
                                                KtaleCGroceryPicitem tmp_grocerypicitem = new KtaleCGroceryPicitem();
                                                tmp_grocerypicitem.setstr_imgno(str_imgnumber);
                                                tmp_grocerypicitem.setbyt_image(byt_imgimage);
                                                strlistgroceryimages.add(tmp_grocerypicitem);
                                                publishProgress(j);
                                            }
                                            // The next request asks for images after the last
                                            // number in this page, so each page continues where
                                            // the previous one ended.
                                            str_tmpimgnumber = str_imgnumber;
                                            // continue is the only way to send another request;
                                            // every other path reaches the return null below.
                                            continue;
                                         }
                           }
                  }
                  catch (Exception ex)   {}
                  return null;
               }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            cm_prdorditems.notifyDataSetChanged();
        }
    }

  /**
   * Adapter over strlistgroceryitems. It reads the field directly, so a replaced list appears
   * after notifyDataSetChanged. getItem and getItemId return fixed values, so rows are identified
   * only by position.
   */
  class cm_smallgroceryadapter extends BaseAdapter {
    private LayoutInflater inflater;
    public cm_smallgroceryadapter() {
        inflater = LayoutInflater.from(KtaleCGrocerySelectActivity.this);
     }

    @Override
    public int getCount() {
        return strlistgroceryitems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArrayList<KtaleCGroceryPicitem> tmp_groceryimages = new ArrayList<KtaleCGroceryPicitem>();
        tmp_groceryimages = strlistgroceryimages;
        convertView = inflater.inflate(R.layout.ll_customlistviewgroceryitem, parent, false);
        TextView txtv_ordertotlabel = (TextView) convertView.findViewById(R.id.id_customlistviewtextviewitem);
        // Both the item label and the number field show the product number.
        txtv_ordertotlabel.setText(strlistgroceryitems.get(position).getstr_no());
        TextView txtv_prdno = (TextView) convertView.findViewById(R.id.id_customlistviewtextviewno);
        txtv_prdno.setText(strlistgroceryitems.get(position).getstr_no());
        TextView txtv_prdname = (TextView) convertView.findViewById(R.id.id_customlistviewtextviewname);
        txtv_prdname.setText(strlistgroceryitems.get(position).getstr_name());
        TextView txtv_prdmeasure = (TextView) convertView.findViewById(R.id.id_customlistviewtextviewmeasure);
        txtv_prdmeasure.setText(strlistgroceryitems.get(position).getstr_measure());
        TextView txtv_prdprice = (TextView) convertView.findViewById(R.id.id_customlistviewtextviewprice);
        txtv_prdprice.setText(strlistgroceryitems.get(position).getstr_price());
        if (position != 0) {
            ImageView img_grcerypic = (ImageView) convertView.findViewById(R.id.id_imgvgrocerypic);
            img_grcerypic.setImageResource(R.mipmap.ic_grocerysamplepic);
            String tmp_grocerynumber = strlistgroceryitems.get(position).getstr_no();
            int int_images = tmp_groceryimages.size();
            String tmp_imagenumber = "";
            Bitmap tmp_bitmap = null;
            byte[] tmp_imgbyt = null;
            for (int i = 0; i < int_images; i++) {
                tmp_imagenumber = tmp_groceryimages.get(i).getstr_imgno();
                // compareTo equal to 0 means the two strings match exactly; the first match is
                // used.
                if (tmp_grocerynumber.compareTo(tmp_imagenumber) == 0) {
                    tmp_imgbyt = tmp_groceryimages.get(i).getbyt_image();
                    break;
                }
            }
            if (tmp_imgbyt != null) {
                tmp_bitmap = KtaleCPageUtils.cm_bytetobm(tmp_imgbyt);
                img_grcerypic.setImageBitmap(tmp_bitmap);
            } else {
                img_grcerypic.setImageResource(R.mipmap.ic_grocerysamplepic);
            }
        } else {
            // Header row
            txtv_prdno.setTypeface(Typeface.DEFAULT_BOLD);
            txtv_prdname.setTypeface(Typeface.DEFAULT_BOLD);
            txtv_prdmeasure.setTypeface(Typeface.DEFAULT_BOLD);
            txtv_prdprice.setTypeface(Typeface.DEFAULT_BOLD);

            ImageView img_grcerypic = (ImageView) convertView.findViewById(R.id.id_imgvgrocerypic);
            // With real products present, the header's image is cleared. A list holding only the
            // placeholder row shows the sample picture at row 0 instead.
            if (strlistgroceryitems.size() > 1) {
                img_grcerypic.setImageBitmap(null);  img_grcerypic.setImageURI(null);  img_grcerypic.setImageDrawable(null);
            } else {
                img_grcerypic.setImageResource(R.mipmap.ic_grocerysamplepic);
            }
        }
        return convertView;
    }
}
    /**
     * Fetches the whole catalogue and turns it into display rows: a header row, then one row per
     * product with its price formatted with grouping and at most two decimals. An empty,
     * unreadable or row-less reply gives a single placeholder row instead.
     */
    private class cm_asyncsearchallprders extends AsyncTask<String, Integer, ArrayList<KtaleCGroceryitem>> {
        @Override
        protected void onPreExecute() {
            // Show the loading logo and progress bar
            ProgressBar tmp_pgsaveprogressbar = (ProgressBar) findViewById(R.id.id_processwaitprogressbar);
            // The loading views shown here stay visible until onPostExecute hides them.
            tmp_pgsaveprogressbar.setVisibility(View.VISIBLE);
            ImageView tmp_logoimageview = (ImageView) findViewById(R.id.id_imgvtsllogo);
            tmp_logoimageview.setVisibility(View.VISIBLE);
            TextView tmp_loadtxtview = (TextView) findViewById(R.id.id_txtvloadgroceries);
            tmp_loadtxtview.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected ArrayList<KtaleCGroceryitem> doInBackground(String... params) {
            // The argument is read, but the request sent is the same for every value.
            String str_prderno = params[0];
            ArrayList<KtaleCGroceryitem> strlist_prderrecs = new ArrayList<KtaleCGroceryitem>();

            JSONArray jArray = new JSONArray();
            JSONObject json_data = new JSONObject();

            double d_edtxtregprdprice = 0;
            DecimalFormat tmp_deci2format = new DecimalFormat();
            tmp_deci2format.setGroupingSize(3);
            tmp_deci2format.setMaximumFractionDigits(2);
            Uri.Builder itmpostParameters = new Uri.Builder();
            if (itmpostParameters != null) {
                itmpostParameters.clearQuery();
            }
            strlist_prderrecs.clear();
            try {
                strlist_prderrecs.clear();
                itmpostParameters.appendQueryParameter("prd_number", "0");
                String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
                // Posted with an empty body to fetch every product.
                String cm_tipsfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleprdschall.php", "").toString();
                if (cm_tipsfromsvrresult == null) {
                } else {
                    if (cm_tipsfromsvrresult.trim().length() == 0) {
                    } else {
                        try {
                            jArray = new JSONArray(cm_tipsfromsvrresult);
                        } catch (Exception e) {
                            jArray = new JSONArray();
                        }
                        try {
                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    json_data = jArray.getJSONObject(i);
                                    if (json_data != null) {
                                        json_data.getString("prd_category");
                                        String str_edtxtregprdname = json_data.getString("prd_name");
                                        if (str_edtxtregprdname == null) {
                                            str_edtxtregprdname = "";
                                        }
                                        json_data.getString("prd_measure");
                                        String str_edtxtregprdnumber = json_data.getString("prd_number");
                                        if (str_edtxtregprdnumber == null) {
                                            str_edtxtregprdnumber = "";
                                        }
                                        json_data.getString("prd_desc");
                                        String str_edtxtregprdprice = json_data.getString("prd_price");
                                        String str_edtxtregprdmeasure = json_data.getString("prd_measure");
                                        if (str_edtxtregprdprice != null && str_edtxtregprdprice.trim().length() != 0) {
                                            // Prices arrive as strings and are parsed here. A
                                            // non-numeric price throws, and the catch ends parsing
                                            // while keeping the rows already added.
                                            d_edtxtregprdprice = Double.parseDouble(str_edtxtregprdprice);
                                        }

                                        if (i == 0) {
                                            strlist_prderrecs.clear();
                                            KtaleCGroceryitem str_prderrec = new KtaleCGroceryitem();
                                            str_prderrec.setstr_no("No.");
                                            str_prderrec.setstr_name("Item");
                                            str_prderrec.setstr_measure("Measure");
                                            str_prderrec.setstr_price("Price");
                                            strlist_prderrecs.add(str_prderrec);
                                        }
                                        KtaleCGroceryitem str_prderrec = new KtaleCGroceryitem();
                                        str_prderrec.setstr_no(str_edtxtregprdnumber);
                                        str_prderrec.setstr_name(str_edtxtregprdname);
                                        str_prderrec.setstr_measure(str_edtxtregprdmeasure);
                                        // Formats 12500.5 as "12,500.5" in an English locale;
                                        // cm_decreseitemqty, cm_increaseitemqty and cm_cartupdate
                                        // strip the commas back out before parsing.
                                        str_prderrec.setstr_price(tmp_deci2format.format(d_edtxtregprdprice));
                                        strlist_prderrecs.add(str_prderrec);

                                    }

                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // Nothing was added, so a single placeholder row stands in; its empty number makes
            // getView draw it like a product row with the sample image.
            if (strlist_prderrecs.size() == 0) {
                KtaleCGroceryitem str_prderrec = new KtaleCGroceryitem();
                str_prderrec.setstr_no("");
                str_prderrec.setstr_name("No Groceries Found or No Internet");
                str_prderrec.setstr_measure("");
                str_prderrec.setstr_price("");
                strlist_prderrecs.add(str_prderrec);
            }
            return strlist_prderrecs;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Sets the progress bar to the value passed to publishProgress.
            int int_progresspct = values[0];
            ProgressBar tmp_pgsaveprogressbar = (ProgressBar) findViewById(R.id.id_processwaitprogressbar);
            tmp_pgsaveprogressbar.setProgress(int_progresspct);
            tmp_pgsaveprogressbar.postInvalidate();
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<KtaleCGroceryitem> result) {
            ProgressBar tmp_pgsaveprogressbar = (ProgressBar) findViewById(R.id.id_processwaitprogressbar);
            tmp_pgsaveprogressbar.setVisibility(View.GONE);
            ImageView tmp_logoimageview = (ImageView) findViewById(R.id.id_imgvtsllogo);
            tmp_logoimageview.setVisibility(View.GONE);
            TextView tmp_loadtxtview = (TextView) findViewById(R.id.id_txtvloadgroceries);
            tmp_loadtxtview.setVisibility(View.GONE);
            strlistgroceryitems = result;
            cm_setgrocerylistclick();
            cm_prdorditems.notifyDataSetChanged();
            super.onPostExecute(result);
        }

    }

}
