/*
 * Runs the shopping-cart screen. Grocery lines and an in-progress order header are kept in a local
 * SQLite database under one placeholder order number and shown as a bill list. When the buyer
 * confirms, they are sent to server scripts through KtaleCCustomHttpClient. onCreate blocks until
 * the database helper exists, then posts cm_initializeform, which loads any saved local order,
 * fills the form and wires the buttons. The update, confirm and cancel buttons go through
 * cm_ordsumdtlsupdate into cm_updateorder, which saves, deletes or starts payment;
 * cm_updateorderpayment submits an accepted order. The adapter reads the shared strlistbillitems
 * field directly, so each database change is followed by cm_reloadlistview.
 */
package com.cysaro.k_taleclassic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtaleCShoppingActivity extends AppCompatActivity {

	//CUSTOM CLASS VARIABLES
	public int int_cdxglobaldbsversion = 4;
	/**
	 * Database file name used by both open paths. cm_exit, onDestroy and cm_exitactivity set it to
	 * null, so any reopen after that passes a null name to the helper.
	 */
	public String str_cdxglobaldbsname = "akatale.db";
	/**
	 * Shared database helper. The background opener assigns it and lz_opendatabase replaces it.
	 * The query methods dereference it without a null check, which is why onCreate waits for the
	 * opener before the form is built.
	 */
	private KtaleCSQLOpenHelper tmp_lzsqlopenHelper;
	/**
	 * Prefix for every server request: each call appends a script name and posts form-encoded
	 * parameters to the result. The field is static, so clearing it in cm_exitactivity affects
	 * every instance in the process.
	 */
	static String str_specialfolder = "https://www.shop-server.example/ktlphp/";
	/**
	 * One-element holder for a selected row text. cm_displaynewormodify trims element 0 down to
	 * its first word, the product number, and cm_searchsvrcurrentprd sends that element to the
	 * server.
	 */
	String[] str_glbprdnumber = {""};
	ArrayList<String> strlist_svrprders = new ArrayList<String>();;
	/**
	 * Rows of the bill list: a header row, one row per grocery line, then Subtotal, Service Fee,
	 * Loyalty and Total rows. With N lines the list holds N + 5 rows, which is why the grocery
	 * count is computed as size() - 5 throughout. An empty cart yields one No Groceries row.
	 */
	ArrayList<KtaleCbillitem> strlistbillitems = new ArrayList<>()	;
	cm_smalltxtadapter cm_prdorditems = null;
	/**
	 * Client number taken from the launching intent; cm_searchincompleteorder overwrites it with
	 * the client number stored on a saved local order.
	 */
	String str_glbcltnumber = "";
	/**
	 * Last client number read from the server by cm_searchcurrentclt when no client number is
	 * known; it is reset to 1 at the start of each lookup.
	 */
	int int_glblastclientnumber = 1;
	ListView billlistView = null;
	/**
	 * True while a mobile money payment for the current order is unresolved; while it is set, taps
	 * on grocery rows do not open the quantity controls. cm_updateorderform sets it from whether
	 * the order description is non-empty, and cm_paymobilemoney sets it from the payment reply.
	 */
	boolean bln_unresolvedmmpay = false;

	/**
	 * Request code for the quantity-entry screen; a RESULT_OK reply under it is written to the
	 * database through cm_updateprder before the bill is rebuilt.
	 */
	static final int GROCERY_ENTERQTY_REQUESTCODE = 19;
	/**
	 * Request code whose RESULT_OK reply onActivityResultm routes to cm_updateorder, which saves
	 * the returned order header.
	 */
	public static final int ORDER_UPDATE_REQUESTCODE = 22;

	/**
	 * Sets the thread policy, lays out the screen, opens the database and defers form setup. The
	 * order matters: the helper must exist before cm_initializeform runs, because that method
	 * queries the database straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Detects disk reads, disk writes and network access on this thread and reports them to
		// the log. This class runs database work and blocking HTTP posts on the main thread, so
		// those accesses show up there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView. Any exception it throws is
		// swallowed so the layout still gets set.
		try {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		} catch (Exception e) {}
		setContentView(R.layout.ll_veryneworder);

		try {
			// Styles the support action bar. If the theme provides no action bar,
			// getSupportActionBar returns null and the resulting exception is ignored.
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.app_actionbarstrbg))));
			getSupportActionBar().setIcon(R.mipmap.ic_launcher);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// A zero value with the DISPLAY_HOME_AS_UP mask clears only the up-arrow flag and
			// leaves the other display options as they were.
			getSupportActionBar().setDisplayOptions(0, android.app.ActionBar.DISPLAY_HOME_AS_UP);
		} catch (Exception e) {}
		final Intent newmodreg_intent = getIntent();

		// Only a fresh start reads the launcher's client number. A missing extra becomes an empty
		// string, which cm_searchcurrentclt treats as no client; it then fetches the last client
		// number instead.
		if (savedInstanceState == null) {
			str_glbcltnumber = newmodreg_intent.getStringExtra("CLT_NUMBER");
			if (str_glbcltnumber == null) {str_glbcltnumber = "";}
		}

		//open the database
		cm_asyncopendatabase tmp_asyncopendatabase = new cm_asyncopendatabase();
		try {
			// execute runs onPreExecute on this thread, which shows the progress bar, and then
			// creates the helper on a background thread.
			tmp_asyncopendatabase.execute(1, 2, 3);
		}  catch(Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Local dbs open error 0 ", e.toString());
		}
		try {
			// get() blocks the main thread until doInBackground returns, so tmp_lzsqlopenHelper is
			// assigned before any query below. If the wait is interrupted or the task failed, a
			// message is shown and start-up continues with whatever the field holds.
			tmp_asyncopendatabase.get();
		}  catch(InterruptedException e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Local dbs open error1 ", e.toString());
		}catch(ExecutionException e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Local dbs open error2 ", e.toString());
		}
		Button btn_ordsumdtltoggle =  (Button)findViewById(R.id.id_btnorddtlsumtoggle);
		// Posting to a view runs cm_initializeform on the UI thread after onCreate has returned
		// and the view is attached, so the layout's widgets are in place when the form is filled
		// and the buttons are wired.
		btn_ordsumdtltoggle.post(new Runnable() {
			@Override
			public void run() {
				cm_initializeform(newmodreg_intent, savedInstanceState);
			}
		});
	}



	/**
	 * Builds the screen state from the saved local order and the launch intent, then wires the
	 * buttons. newmodreg_intent is the activity's own intent, so merging extras into it also
	 * changes what getIntent returns later. One example is the ORD_ROYALTYBAL that
	 * cm_ordsumdtlsupdate reads.
	 */
	private void cm_initializeform(Intent newmodreg_intent, Bundle savedInstanceState) {
		boolean bln_neworder = true;
		double d_ordservicepct = 0;
		double d_ordroyaltybal = 0;
		Intent tmp_newmodreg_intent = newmodreg_intent;
		// cm_searchincompleteorder returns an Intent on every path. It carries the saved order's
		// fields, the client's loyalty balance and the company's service settings, or defaults
		// when none were found.
		Intent tmp_data = cm_searchincompleteorder();
		if (tmp_data != null) {
			d_ordroyaltybal = tmp_data.getDoubleExtra("ORD_ROYALTYBAL", 0);
		}
		// putExtras copies every key found onto the launch intent and replaces same-named extras,
		// so values from a saved order win over those the screen was started with.
		tmp_newmodreg_intent.putExtras(tmp_data.getExtras());
		double d_ordminmvalue =  tmp_newmodreg_intent.getDoubleExtra("COY_ORDERMINMVAL", 0);

		// Only a fresh start fills the form. On restore the defaults stay in force: the order is
		// treated as new and the service percentage passed on is 0.
		if (savedInstanceState == null) {

			bln_neworder = tmp_newmodreg_intent.getBooleanExtra("NEWMOD", true);
			d_ordservicepct = tmp_newmodreg_intent.getDoubleExtra("ORD_SERVICEPCT", 0);
			d_ordminmvalue =  tmp_newmodreg_intent.getDoubleExtra("COY_ORDERMINMVAL", 0);
			cm_updateorderform(tmp_newmodreg_intent);

		}

		// The bill rows are built into the field before the adapter is created, because the
		// adapter reads strlistbillitems on every getCount and getView.
		strlistbillitems = cm_searchallordprders("", d_ordservicepct, d_ordroyaltybal);
		cm_prdorditems	=	new cm_smalltxtadapter();
		try {
			ArrayAdapter<String> prdadapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, strlist_svrprders);
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2," Bad Grocery local Recs", e.toString() );
		}
		// The same list view later receives the row-tap listener from cm_resetselectionlisteners.
		billlistView = (ListView) findViewById(R.id.id_neworderlistv);
		billlistView.setAdapter(cm_prdorditems);

		View.OnFocusChangeListener billprdlst_billprdfocuschglistner =
				new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
					}
				};
		final double finalD_ordservicepct = d_ordservicepct;
		billlistView.setOnFocusChangeListener(billprdlst_billprdfocuschglistner);
		TextView txtv_grocerycount = (TextView)findViewById(R.id.id_txtxvorddtlsumtoggle0);
		final Button btn_ordsumdtltoggle =  (Button)findViewById(R.id.id_btnorddtlsumtoggle);
		btn_ordsumdtltoggle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				cm_toggleordsumdtls(v);
			}
		});
		// Captured once: whether this screen started a new order decides add versus update for
		// every later save made from these buttons.
		final boolean finalBln_neworder = bln_neworder;
		Button btn_ordsumdtlupdate =  (Button)findViewById(R.id.id_btnordsumupdate);
		btn_ordsumdtlupdate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Saves the current form as the in-progress order without confirming it.
				cm_ordsumdtlsupdate(finalBln_neworder, false, "UPDATE", finalD_ordservicepct);
			}
		});
		Button btn_oktoconfirm =  (Button)findViewById(R.id.id_btnoktoconfirm);
		btn_oktoconfirm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Hides the confirm-and-pay button first; cm_toggleordsumonly and
				// cm_updateorderform are the only places that make it visible again.
				v.setVisibility(View.INVISIBLE);
				cm_ordsumdtlsupdate(finalBln_neworder, true, "CONFIRM", finalD_ordservicepct);
			}
		});
	   final double finalD_ordminmvalue =  d_ordminmvalue;
		Button btn_ordconfirm =  (Button)findViewById(R.id.id_btnordconfirm);
		btn_ordconfirm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Switches to the summary view; the captured minimum order value decides whether
				// confirming is offered.
				cm_toggleordsumonly(v, finalD_ordminmvalue);
			}
		});
		Button btn_ordcancel =  (Button)findViewById(R.id.id_btnordcancel);
		btn_ordcancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				 // CANCEL must travel with the confirm flag set, because cm_updateorder checks the
				 // action only inside its confirm branch. With the flag clear, the form would
				 // simply be saved.
				 cm_ordsumdtlsupdate(finalBln_neworder, true, "CANCEL", finalD_ordservicepct);
			}
		});
		Button btn_gocerylist =  (Button)findViewById(R.id.id_btnordselectgrocery);
		btn_gocerylist.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Returns to the grocery list by closing the database and finishing this activity.
				cm_exit();
			}
		});

		final double finalD_ordroyaltybal = d_ordroyaltybal;
		// Deferred so it runs after the wiring above. It installs the row-tap listener and, for a
		// new order, writes a header straight away through cm_updateorder. It then clicks the
		// toggle button so the detail panel and cart count are shown.
		btn_gocerylist.post(new Runnable() {
			@Override
			public  void run() {
				cm_resetselectionlisteners(finalD_ordservicepct, finalD_ordroyaltybal);
				if (finalBln_neworder) {cm_ordsumdtlsupdate(finalBln_neworder, false, "UPDATE", finalD_ordservicepct);}
				btn_ordsumdtltoggle.performClick();
			}
		});
		// Loaded after cm_updateorderform has filled the pay-method box, because the spinner's
		// initial selection is taken from that box's text.
		cm_loadmktspinner();
		return;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    /**
     * cm_exitactivity closes all the custom class instant variables and hence saves memory
     */
    private void cm_exitactivity() {
        try {
            str_glbprdnumber = null;
            tmp_lzsqlopenHelper = null;
            // str_specialfolder is static, so this assignment clears the request prefix for every
            // instance of this activity in the process, not just this one.
            str_specialfolder = null;
            str_cdxglobaldbsname = null;
            strlist_svrprders = null;
            strlistbillitems = null;
            cm_prdorditems = null;
            str_glbcltnumber = null;
            billlistView = null;
            lz_closedatabase();
        } catch (Exception lz) {

        }
    }

	/**
	 * Installs the row-tap handler for the bill list. The grocery count is captured when the
	 * listener is built, so cm_reloadlistview calls this again after every rebuild to keep the
	 * tappable range in step with the list.
	 */
	void cm_resetselectionlisteners(double d_ordservicepct, double d_ordroyaltybal) {
		ListView tmp_lstview = billlistView;
		// Example: three grocery lines give 8 rows, so the count is 3 and rows 1 to 3 respond
		// while the four trailer rows do not. The single No Groceries row gives 1 - 5 = -4, which
		// is clamped to 0, so no row responds.
		int int_noofselectedgroceries = strlistbillitems.size() - 5;
		if (int_noofselectedgroceries < 0) {int_noofselectedgroceries = 0;}
		final int finalInt_noofselectedgroceries = int_noofselectedgroceries;
		AdapterView.OnItemClickListener prdlst_tipchildclklistner =
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						// row 0 is the header; only grocery rows can be edited
						if (position > 0 &&
							position <= finalInt_noofselectedgroceries && !bln_unresolvedmmpay) {
							// Opens or closes the plus, minus and update controls inside the
							// tapped row. The rates passed along are used for the bill rebuild
							// after an update.
							cm_showbillqtychgrow(view, true, d_ordservicepct, d_ordroyaltybal);
						}
					}
				};
		// Rebinds the grocery-list button to the same exit action that cm_initializeform set.
		Button btn_gocerylist =  (Button)findViewById(R.id.id_btnordselectgrocery);
		btn_gocerylist.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				cm_exit();
			}
		});
		// setOnItemClickListener replaces the previous listener, so only the latest captured count
		// applies.
		tmp_lstview.setOnItemClickListener(prdlst_tipchildclklistner);
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Closes the database and drops references before the superclass tears the activity down. Any
	 * exception is ignored so that super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			str_glbprdnumber = null;
			strlistbillitems = null;
			str_cdxglobaldbsname = null;
			lz_closedatabase();
			tmp_lzsqlopenHelper = null;
			cm_prdorditems = null;
		} catch (Exception e) {}
			super.onDestroy();
	}



	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * Handles returns from started screens. Every RESULT_OK rebuilds the bill; a reply under
	 * GROCERY_ENTERQTY_REQUESTCODE is first written to the database so the rebuild includes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK){
			if (requestCode == GROCERY_ENTERQTY_REQUESTCODE) {
				cm_updateprder(data);
			}
				// The service percentage and balance for the rebuild come from the reply's extras
				// under ORD_SERVICEPCT and ORD_ROYALTYBALT, and fall back to 0 when absent.
				double d_ordservicepct =data.getDoubleExtra("ORD_SERVICEPCT", 0);
				double d_ordroyaltybal =data.getDoubleExtra("ORD_ROYALTYBALT", 0);
				double d_ordminmvalue =data.getDoubleExtra("ORD_MINMVAL", 0);
				cm_reloadlistview(d_ordservicepct, d_ordroyaltybal);
		}
			// Runs for every result, not only RESULT_OK; onActivityResultm checks the result code
			// itself.
			onActivityResultm(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the bill from the database into the shared field. notifyDataSetChanged is enough to
	 * show the new list because the adapter reads the field on each call instead of holding its
	 * own copy.
	 */
	void cm_reloadlistview(double d_servicepct, double d_ordroyaltybal) {
		strlistbillitems = cm_searchallordprders("", d_servicepct, d_ordroyaltybal);
		cm_prdorditems.notifyDataSetChanged();
		cm_cartnumberupdate();
		// Re-creates the row listener so its captured grocery count matches the rebuilt list.
		cm_resetselectionlisteners(d_servicepct, d_ordroyaltybal);
	}


	/**
	 * Shows the grocery count on both the label and the toggle button. For example, 2 lines give 7
	 * rows and display 2; an empty cart displays 0.
	 */
	void cm_cartnumberupdate() {
		TextView txtv_grocerycount = (TextView)findViewById(R.id.id_txtxvorddtlsumtoggle0);
		Button btn_cartgrocerycount =  (Button)findViewById(R.id.id_btnorddtlsumtoggle);
		if (strlistbillitems.size() > 5) {
			txtv_grocerycount.setText( "" + (strlistbillitems.size() - 5));
			btn_cartgrocerycount.setText( "" + (strlistbillitems.size() - 5));
		} else {
			txtv_grocerycount.setText( "0");
			btn_cartgrocerycount.setText( "0");
		}
	}


	/**
	 * Copies the form into an Intent using the keys that cm_updateorder reads, hands it over, and
	 * refreshes the bill. Fields the form does not hold, such as item count, amount and service
	 * fee, are sent as 0 or empty; cm_updateorder recomputes count, amount and fee from the stored
	 * lines.
	 */
	void cm_ordsumdtlsupdate(boolean bln_ordnewmod, boolean bln_ordconfirm, String str_action, double d_servicerate) {
		Intent tmp_updateordintent =new Intent();
		int int_ordcategory = 0;
		String str_ordnumber = "";
		String str_ordlname = "";
		String str_ordfname = "";
		String str_orddate = KtaleCPageUtils.cmgetDate();
		String str_ordpaymethod = "M";
		String str_ordpaystatus = "";
		String str_orddesc = "";
		String str_cltnumber = "";
		String str_buynumber = "";
		String str_mktnumber = "";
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
		double d_ordservicepct = 0;
		double d_ordtotal = 0;
		// The loyalty balance comes from the activity's intent, into which cm_initializeform
		// merged the client's balance.
		double d_ordroyaltybal = getIntent().getDoubleExtra("ORD_ROYALTYBAL", 0);
		double d_ordusedroyaltyamt = 0;
		String str_ordcurrentstatus = "";
		final EditText edtxtordstatus = (EditText)findViewById(R.id.id_edtxtordstatus);
		final EditText tmp_edtxtordcltnumber = (EditText)findViewById(R.id.id_edtxtordcltnumber);
		final EditText tmp_edtxtordfname = (EditText)findViewById(R.id.id_edtxtregfname);
		final EditText tmp_edtxtordlname = (EditText)findViewById(R.id.id_edtxtreglname);
		final EditText tmp_edtxtordnumber = (EditText)findViewById(R.id.id_edtxtordnumber);
		final EditText tmp_edtxtorddate = (EditText)findViewById(R.id.id_edtxtorddate);
		final EditText tmp_edtxtorddesc = (EditText)findViewById(R.id.id_edtxtorddesc);
		final EditText tmp_edtxtordpaymethod = (EditText)findViewById(R.id.id_edtxtordpaymethod);
		final EditText tmp_edtxtvordpaystatus = (EditText)findViewById(R.id.id_edtxtvordpaystatus);
		final EditText tmp_edtxtvordroyaltyused = (EditText)findViewById(R.id.id_edtxtvordroyaltyused);
		final EditText edtxtorddelvaddress = (EditText)findViewById(R.id.id_edtxtorddelvaddress);
		final EditText tmp_edtxtordrcvname = (EditText)findViewById(R.id.id_edtxtordrcvname);
		final EditText tmp_edtxtordrcvphone = (EditText)findViewById(R.id.id_edtxtordrcvphone);
		final EditText tmp_edtxtordrcvlcvillage = (EditText)findViewById(R.id.id_edtxtordrcvlcvillage);
		final EditText edtxtvordrcvphyaddr = (EditText)findViewById(R.id.id_edtxtvordrcvphyaddr);
		final EditText tmp_edtxtordrcvlat = (EditText)findViewById(R.id.id_edtxtordrcvlat);
		final EditText tmp_edtxtordrcvlong = (EditText)findViewById(R.id.id_edtxtordrcvlong);

		// An exception part way through leaves the later values at their defaults. For instance,
		// non-numeric text in the loyalty box throws before the service rate is copied, so 0 is
		// sent and cm_updateorder substitutes its default percentage.
		try {
			str_cltnumber = tmp_edtxtordcltnumber.getText().toString();
			str_ordlname = tmp_edtxtordlname.getText().toString();
			str_ordfname = tmp_edtxtordfname.getText().toString();
			str_ordnumber = tmp_edtxtordnumber.getText().toString();
			str_orddate = tmp_edtxtorddate.getText().toString();
			str_orddesc = tmp_edtxtorddesc.getText().toString();
			// A blank pay method is sent as M, matching the spinner's default selection.
			str_ordpaymethod = tmp_edtxtordpaymethod.getText().toString();
			if (str_ordpaymethod == null) {
				str_ordpaymethod = "M";
			} else {
				if (str_ordpaymethod.trim().length() <= 0) { str_ordpaymethod = "M";}
			}
			str_ordpaystatus = tmp_edtxtvordpaystatus.getText().toString();
			str_ordrcvnames = tmp_edtxtordrcvname.getText().toString();
			str_ordrcvcellphoneno = tmp_edtxtordrcvphone.getText().toString();
			str_ordrcvlocality =  tmp_edtxtordrcvlcvillage.getText().toString();
			str_ordrcvlatitude =  tmp_edtxtordrcvlat.getText().toString();
			str_ordrcvlongitude =  tmp_edtxtordrcvlong.getText().toString();
			// An empty loyalty box means no loyalty is used, so 0 is sent.
			String str_ordusedroyaltyamt =  tmp_edtxtvordroyaltyused.getText().toString().trim();
			if (str_ordusedroyaltyamt.length() > 0) {
				d_ordusedroyaltyamt = Double.parseDouble(str_ordusedroyaltyamt);
			}
			d_ordservicepct = d_servicerate;
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"cm_updateorderform: txt 2 form Error ", e.toString());
		}

		try {

				// NEWMOD selects add versus update in cm_updateorder. ORD_CONFIRM selects saving
				// versus cancelling or submitting. ORD_ACTION tells cancelling apart from
				// submitting.
				if (bln_ordnewmod) {
					tmp_updateordintent.putExtra("NEWMOD", true);
				} else {
					tmp_updateordintent.putExtra("NEWMOD", false);
				}
				if (bln_ordconfirm) {
					tmp_updateordintent.putExtra("ORD_CONFIRM", true);
				} else {
					tmp_updateordintent.putExtra("ORD_CONFIRM", false);
				}
				tmp_updateordintent.putExtra("ORD_ACTION", str_action);
				tmp_updateordintent.putExtra("ORD_CATEGORY", int_ordcategory);
				tmp_updateordintent.putExtra("ORD_NUMBER", str_ordnumber);
				tmp_updateordintent.putExtra("ORD_LNAME", str_ordlname);
				tmp_updateordintent.putExtra("ORD_FNAME", str_ordfname);
				tmp_updateordintent.putExtra("ORD_DATE", str_orddate);
				tmp_updateordintent.putExtra("ORD_PAYMETHOD", str_ordpaymethod);
				tmp_updateordintent.putExtra("ORD_PAYSTATUS", str_ordpaystatus);
				tmp_updateordintent.putExtra("ORD_DESC", str_orddesc);
				tmp_updateordintent.putExtra("CLT_NUMBER", str_cltnumber);
				tmp_updateordintent.putExtra("BUY_NUMBER", str_buynumber);
				tmp_updateordintent.putExtra("MKT_NUMBER", str_mktnumber);
				tmp_updateordintent.putExtra("CRY_NUMBER", str_crynumber);
				tmp_updateordintent.putExtra("ORD_RCVCELLPHONENO", str_ordrcvcellphoneno);
				tmp_updateordintent.putExtra("ORD_RCVNAMES", str_ordrcvnames);
				tmp_updateordintent.putExtra("ORD_RCVRESIDENCE", str_ordrcvresidence);
				tmp_updateordintent.putExtra("ORD_RCVLOCALITY", str_ordrcvlocality);
				tmp_updateordintent.putExtra("ORD_RCVLONGITUDE", str_ordrcvlongitude);
				tmp_updateordintent.putExtra("ORD_RCVLATITUDE", str_ordrcvlatitude);
				tmp_updateordintent.putExtra("ORD_ITEMS", int_orditems);
				tmp_updateordintent.putExtra("ORD_AMOUNT", d_ordamount);
				tmp_updateordintent.putExtra("ORD_SERVICE", d_ordservice);
				tmp_updateordintent.putExtra("ORD_SERVICEPCT", d_ordservicepct);
				tmp_updateordintent.putExtra("ORD_TOTAL", d_ordtotal);
				tmp_updateordintent.putExtra("ORD_ROYALTYBAL", d_ordroyaltybal);
				tmp_updateordintent.putExtra("ORD_ROYALTYUSED", d_ordusedroyaltyamt);
				tmp_updateordintent.putExtra("ORD_CURRENTSTATUS", str_ordcurrentstatus);


		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"cm_searchincompleteorder: Pre-form Error ", e.toString());
		}

		// cm_updateorder may delete the order, or submit it and clear the basket, so the bill is
		// rebuilt from the database afterwards.
		cm_updateorder(tmp_updateordintent);
		cm_reloadlistview(d_ordservicepct, d_ordroyaltybal);
		cm_cartnumberupdate();
		return;
	}


	/**
	 * Shows the order details panel, hides the summary, and refreshes the count on the tapped
	 * button and the label using the size() - 5 rule.
	 */
	void cm_toggleordsumdtls(View v) {
		Button tmp_togglebtn = (Button) v;
		Button btn_confirm =  (Button)findViewById(R.id.id_btnordconfirm);
		TextView txtv_grocerycount = (TextView)findViewById(R.id.id_txtxvorddtlsumtoggle0);
		TextView txtv_grocerycountsum = (TextView)findViewById(R.id.id_txtvordsummary);
		LinearLayout ll_ordsummary = (LinearLayout) findViewById(R.id.id_llytordsummary);
		LinearLayout ll_orddetails = (LinearLayout) findViewById(R.id.id_llytorddetails);
		// The button that opens the summary is made visible again whenever the details are shown.
		btn_confirm.setVisibility(View.VISIBLE);
		txtv_grocerycountsum.setVisibility(View.INVISIBLE);
		ll_ordsummary.setVisibility(View.GONE);
		ll_orddetails.setVisibility(View.VISIBLE);
		if (strlistbillitems.size() > 5) {
			tmp_togglebtn.setText("" + (strlistbillitems.size() - 5));
			txtv_grocerycount.setText("" + (strlistbillitems.size() - 5));

		} else {
			tmp_togglebtn.setText("0");
			txtv_grocerycount.setText( "0");
		}

		return;
	}


	/**
	 * Shows the summary panel with item count and total, and decides whether confirm-and-pay is
	 * offered. It is offered only when there are grocery lines, the Total row exceeds the minimum
	 * order value, and the description is empty.
	 */
	void cm_toggleordsumonly(View v, double d_ordminval) {
		Button tmp_confirmbtn = (Button) v;
		String str_totalmoney = "0";
		double dtmp_ordminval = d_ordminval;
		TextView txtv_grocerycountsum = (TextView)findViewById(R.id.id_txtvordsummary);
		Button btn_update =  (Button)findViewById(R.id.id_btnordsumupdate);
		Button btn_oktoconfirm =  (Button)findViewById(R.id.id_btnoktoconfirm);
		EditText tmp_edtxtorddesc = (EditText)findViewById(R.id.id_edtxtorddesc);
		LinearLayout ll_ordsummary = (LinearLayout) findViewById(R.id.id_llytordsummary);
		LinearLayout ll_orddetails = (LinearLayout) findViewById(R.id.id_llytorddetails);

		tmp_confirmbtn.setVisibility(View.INVISIBLE);
		btn_update.setVisibility(View.GONE);
		ll_ordsummary.setVisibility(View.VISIBLE);
		ll_orddetails.setVisibility(View.GONE);
		int int_totalitems = strlistbillitems.size() - 5;
		if (int_totalitems > 0) {
			// The last row is the Total row when lines exist. Its amount carries grouping commas,
			// which are stripped before parsing: 45,000 becomes 45000, which beats a minimum of
			// 30000. A total equal to the minimum does not.
			str_totalmoney = strlistbillitems.get(strlistbillitems.size() - 1).getstr_amount();
			if (Double.parseDouble(str_totalmoney.trim().replace(",", "")) > dtmp_ordminval) {
				btn_oktoconfirm.setVisibility(View.VISIBLE);
			} else {btn_oktoconfirm.setVisibility(View.INVISIBLE);}
		} else {int_totalitems = 0; btn_oktoconfirm.setVisibility(View.INVISIBLE);}

		// A non-empty description means an earlier payment has not settled, so confirming is
		// withheld regardless of the totals.
		if (tmp_edtxtorddesc.getText().toString().trim().length() > 0) {
			btn_oktoconfirm.setVisibility(View.INVISIBLE);
		}
		txtv_grocerycountsum.setText(" item(s): " + int_totalitems + ", total cost: UGX " + str_totalmoney);
		txtv_grocerycountsum.setVisibility(View.VISIBLE);

		return;
	}



	/**
	 * Fills the form from an order Intent and attaches the loyalty check to the loyalty box. When
	 * the description holds a reference, it asks the server whether that payment has completed; a
	 * completed payment submits the order at once.
	 */
	private void cm_updateorderform(Intent ord_intent) {
		Intent tmp_ordintent =ord_intent;
		int int_ordcategory = 0;
		String str_ordnumber = "";
		String str_ordlname = "";
		String str_ordfname = "";

		String str_orddate = KtaleCPageUtils.cmgetDate();
		String str_ordpaymethod = "M";
		String str_ordpaystatus = "";
		String str_orddesc = "";
		String str_cltnumber = "";
		String str_ordrcvcellphoneno = "";
		String str_ordrcvnames = "";
		String str_ordrcvlocality = "";
		String str_ordrcvlongitude = "";
		String str_ordrcvlatitude = "";
		int int_orditems = 0;
		double d_ordamount = 0;
		double d_ordservice = 0;
		double d_ordservicepct = 0;
		double d_ordtotal = 0;
		double d_ordroyaltybal = 0;
		String str_ordcurrentstatus = "";

		try {
			boolean bln_tmpnewmod = tmp_ordintent.getBooleanExtra("NEWMOD", false);

			int_ordcategory = tmp_ordintent.getIntExtra("ORD_CATEGORY", 0);
			String str_ordcategory = String.valueOf(int_ordcategory);
			// the in-progress order always uses the local placeholder number
			str_ordnumber ="0000001";

			str_orddate = tmp_ordintent.getStringExtra("ORD_DATE");
			str_ordpaymethod = tmp_ordintent.getStringExtra("ORD_PAYMETHOD");
			if (str_ordpaymethod == null) {
				str_ordpaymethod = "M";
			} else {
				if (str_ordpaymethod.trim().length() <= 0) { str_ordpaymethod = "M";}
			}
            str_ordpaystatus = tmp_ordintent.getStringExtra("ORD_PAYSTATUS");
			str_orddesc = tmp_ordintent.getStringExtra("ORD_DESC");
			str_cltnumber = tmp_ordintent.getStringExtra("CLT_NUMBER");

			str_ordlname = tmp_ordintent.getStringExtra("ORD_LNAME");
			str_ordfname = tmp_ordintent.getStringExtra("ORD_FNAME");


			String str_buynumber = tmp_ordintent.getStringExtra("BUY_NUMBER");
			String str_mktnumber = tmp_ordintent.getStringExtra("MKT_NUMBER");
			String str_crynumber = tmp_ordintent.getStringExtra("CRY_NUMBER");

			str_ordrcvcellphoneno = tmp_ordintent.getStringExtra("ORD_RCVCELLPHONENO");
			str_ordrcvnames = tmp_ordintent.getStringExtra("ORD_RCVNAMES");
			String str_ordrcvresidence  = tmp_ordintent.getStringExtra("ORD_RCVRESIDENCE");
			str_ordrcvlocality  = tmp_ordintent.getStringExtra("ORD_RCVLOCALITY");
			str_ordrcvlongitude = tmp_ordintent.getStringExtra("ORD_RCVLONGITUDE");
			str_ordrcvlatitude = tmp_ordintent.getStringExtra("ORD_RCVLATITUDE");
			int_orditems = tmp_ordintent.getIntExtra("ORD_ITEMS", 0);
							String str_orditems = String.valueOf(int_orditems);
			d_ordamount = tmp_ordintent.getDoubleExtra("ORD_AMOUNT", 0);
							String str_ordamount = String.valueOf(d_ordamount);

			d_ordservice = tmp_ordintent.getDoubleExtra("ORD_SERVICE", 0);
							String str_ordservice = String.valueOf(d_ordservice);
			d_ordservicepct = tmp_ordintent.getDoubleExtra("ORD_SERVICEPCT", 0);
							String str_ordservicepct = String.valueOf(d_ordservicepct);
			d_ordtotal = tmp_ordintent.getDoubleExtra("ORD_TOTAL", 0);
							String str_ordtotal = String.valueOf(d_ordtotal);
			d_ordroyaltybal = tmp_ordintent.getDoubleExtra("ORD_ROYALTYBAL", 0);
							String str_ordroyaltybaly= String.valueOf(d_ordroyaltybal);
			str_ordcurrentstatus  = tmp_ordintent.getStringExtra("ORD_CURRENTSTATUS");


		} catch(NumberFormatException e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"cm_updateorderform: values proting Error ", e.toString());
		}
		EditText tmp_edtxtordstatus = (EditText)findViewById(R.id.id_edtxtordstatus);
		EditText tmp_edtxtordcltnumber = (EditText)findViewById(R.id.id_edtxtordcltnumber);
		EditText tmp_edtxtregfname = (EditText)findViewById(R.id.id_edtxtregfname);
		EditText tmp_edtxtreglname = (EditText)findViewById(R.id.id_edtxtreglname);
		EditText tmp_edtxtordnumber = (EditText)findViewById(R.id.id_edtxtordnumber);
		EditText tmp_edtxtorddate = (EditText)findViewById(R.id.id_edtxtorddate);
		EditText tmp_edtxtorddesc = (EditText)findViewById(R.id.id_edtxtorddesc);
		EditText tmp_edtxtordpaymethod = (EditText)findViewById(R.id.id_edtxtordpaymethod);
		EditText tmp_edtxtvordpaystatus = (EditText)findViewById(R.id.id_edtxtvordpaystatus);
		EditText tmp_edtxtvordroyaltyused = (EditText)findViewById(R.id.id_edtxtvordroyaltyused);
		EditText edtxtorddelvaddress = (EditText)findViewById(R.id.id_edtxtorddelvaddress);
		EditText tmp_edtxtordrcvname = (EditText)findViewById(R.id.id_edtxtordrcvname);
		EditText tmp_edtxtordrcvphone = (EditText)findViewById(R.id.id_edtxtordrcvphone);
		EditText tmp_edtxtordrcvlcvillage = (EditText)findViewById(R.id.id_edtxtordrcvlcvillage);
		EditText edtxtvordrcvphyaddr = (EditText)findViewById(R.id.id_edtxtvordrcvphyaddr);
		EditText tmp_edtxtordrcvlat = (EditText)findViewById(R.id.id_edtxtordrcvlat);
		EditText tmp_edtxtordrcvlong = (EditText)findViewById(R.id.id_edtxtordrcvlong);

		//Order Header 2 text boxes
		try {
			// The stored status code is turned into display text by
			// KtaleCPageUtils.cmktaleorderstatus.
			tmp_edtxtordstatus.setText(KtaleCPageUtils.cmktaleorderstatus(str_ordcurrentstatus));
			tmp_edtxtordcltnumber.setText(str_cltnumber);
			tmp_edtxtregfname.setText(str_ordfname);
			tmp_edtxtreglname.setText(str_ordlname);
			tmp_edtxtordnumber.setText(str_ordnumber);
			tmp_edtxtorddate.setText(str_orddate);
			tmp_edtxtorddesc.setText(str_orddesc);
			tmp_edtxtordpaymethod.setText(str_ordpaymethod);
			tmp_edtxtvordpaystatus.setText(str_ordpaystatus);
			// The loyalty-used box is prefilled with the whole balance as plain double text, for
			// example 2500.0; cm_checkroyalybal clamps later edits to that balance.
			tmp_edtxtvordroyaltyused.setText("" + d_ordroyaltybal);
			tmp_edtxtordrcvname.setText(str_ordrcvnames);
			tmp_edtxtordrcvphone.setText(str_ordrcvcellphoneno);
			tmp_edtxtordrcvlcvillage.setText(str_ordrcvlocality);
			tmp_edtxtordrcvlat.setText(str_ordrcvlatitude);
			tmp_edtxtordrcvlong.setText(str_ordrcvlongitude);
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"cm_updateorderform: txt 2 form Error ", e.toString());
		}
		final double finalD_ordroyaltybal = d_ordroyaltybal;
		final double finalD_ordservicepct = d_ordservicepct;
		// The balance and rate are captured as they stand now. The check runs on every focus
		// change, both when focus is gained and when it is lost.
		tmp_edtxtvordroyaltyused.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus) {
						cm_checkroyalybal(v, hasFocus, finalD_ordroyaltybal, finalD_ordservicepct);

					}
				}
		);

		// the description holds a pending mobile money reference
		if (str_orddesc.trim().length() > 0) {
			bln_unresolvedmmpay = true;
			// The flag briefly holds the server's answer, with true meaning the payment completed.
			// The block below resets it from the description.
			bln_unresolvedmmpay = cm_resolvemmpay(str_orddesc);
			if (bln_unresolvedmmpay) {
				// The intent still carries the reference under ORD_DESC, so cm_updateorderpayment
				// posts it with the order header before the box is cleared.
				cm_updateorderpayment(tmp_ordintent);
				str_orddesc = "";
				tmp_edtxtorddesc.setText(str_orddesc);
			}

		}

		Button btn_oktoconfirm =  (Button)findViewById(R.id.id_btnoktoconfirm);
		// Whatever remains in the description decides the state. Text keeps the payment unresolved
		// and hides confirm-and-pay; an empty box clears the flag and shows the button.
		if (str_orddesc.trim().length() > 0) {
			bln_unresolvedmmpay = true;
			btn_oktoconfirm.setVisibility(View.INVISIBLE);
		} else {
			bln_unresolvedmmpay = false;
			btn_oktoconfirm.setVisibility(View.VISIBLE);
		}
		return;
	}


	/**
	 * Keeps the loyalty amount within the client's balance and refreshes the summary. Example with
	 * a balance of 5000: typing 8000 rewrites the box to 5000.0 without rebuilding the bill.
	 * Typing 3000 rebuilds the bill with 3000, so the Loyalty row shows the smaller of 3000 and
	 * the order total.
	 */
	private void cm_checkroyalybal(View v, boolean hasFocus, double d_ordroyaltybal, double d_svcpct) {
		EditText tmp_edttxt= null;
		tmp_edttxt = (EditText) v;
		String tmp_str = "";
		double d_tmproyalty = 0;
		tmp_str = tmp_edttxt.getText().toString().trim();
		if (tmp_str.length() > 0) {d_tmproyalty = Double.parseDouble(tmp_str);}
		if (d_tmproyalty > d_ordroyaltybal) {
			d_tmproyalty = d_ordroyaltybal;
			tmp_edttxt.setText("" + d_tmproyalty);
		} else {cm_reloadlistview(d_svcpct, d_tmproyalty);}
		// Items summary
		String str_totalmoney = "0";
		TextView txtv_grocerycountsum = (TextView)findViewById(R.id.id_txtvordsummary);
		// Item count and Total amount are read back from the current list, in the same form that
		// cm_toggleordsumonly shows.
		int int_totalitems = strlistbillitems.size() - 5;
		if (int_totalitems > 0) {
			str_totalmoney = strlistbillitems.get(strlistbillitems.size() - 1).getstr_amount();
		} else {int_totalitems = 0;}
		txtv_grocerycountsum.setText(" item(s): " + int_totalitems + ", total cost: UGX " + str_totalmoney);
		return;
	}


	/**
	 * Opens the quantity-entry screen for an existing line. Only the text up to the first space of
	 * str_glbprdnumber[0] is used as the product number; a row reading No Groceries yields No and
	 * is skipped. The screen is started for a result only when the line is found.
	 */
	private void cm_displaynewormodify(boolean bln_orgnewprder, double d_rate) {
		Intent intnt_prdersetup = new Intent(getApplicationContext(), KtaleCGroceryEnterqtyActivity.class);
		Intent tmp_data=new Intent();
		if ((bln_orgnewprder != true) && str_glbprdnumber[0].length() > 0) {
			String tmp_str1 = str_glbprdnumber[0], tmp_str2 = "";
			if (tmp_str1.contains(" ")) {
				tmp_str2 = tmp_str1.substring(0, tmp_str1.indexOf(' '));

			} else {tmp_str2 = tmp_str1;}
			if ( tmp_str2.compareTo("No") != 0 ) {
				str_glbprdnumber[0] = tmp_str2.trim();
				tmp_data = cm_searchcurrentprd(str_glbprdnumber[0]);
				if (tmp_data != null) {
					intnt_prdersetup.putExtras(tmp_data.getExtras());
					intnt_prdersetup.putExtra("NEWMOD", false);
					intnt_prdersetup.putExtra("ORD_SERVICEPCT", d_rate);

					startActivityForResult(intnt_prdersetup, GROCERY_ENTERQTY_REQUESTCODE);
				} else {
					KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2, "DEBUG", "old tmp_data null!");
				}
			}
		}
		return;
	}


	/**
	 * Builds an Intent for one stored grocery line, overlaid with the server's current price,
	 * description and measure. It returns null when no stored line matches, and an Intent without
	 * extras when the number is blank.
	 */
	private Intent cm_searchcurrentprd(String str_prderno) {
		Intent tmp_intent =new Intent();
		Intent tmp_svrintent =new Intent();
		String str_edtxtregordnumber = "";
		String str_edtxtregprdnumber = "";
		String str_edtxtregprdname = "";
		String str_edtxtregprdprice = "";
		String str_edtxtregprdqty = "";
		double d_edtxtregprdprice = 0;
		int int_edtxtregprdqty = 0;


		if (str_prderno.trim().length() > 0) {

			Cursor tmp_secreccursor;
			try {
				// Reads the first stored line whose product number matches.
				tmp_secreccursor = tmp_lzsqlopenHelper.getOneOrdprdRecordbyprdno(tmp_lzsqlopenHelper.getWritableDatabase(), str_prderno);
				if (tmp_secreccursor.getCount() > 0) {
					try {
						tmp_secreccursor.moveToFirst();
						str_edtxtregordnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_number"));
						str_edtxtregprdnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("prd_number"));
						str_edtxtregprdname = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("prd_name"));
						int_edtxtregprdqty = tmp_secreccursor.getInt(tmp_secreccursor.getColumnIndex("prd_qty"));
						d_edtxtregprdprice = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("prd_price"));
						str_edtxtregprdqty = String.valueOf(int_edtxtregprdqty);
						str_edtxtregprdprice = String.valueOf(d_edtxtregprdprice);
						// The server lookup is made while reading the row. cm_searchsvrcurrentprd
						// catches its own errors and returns null when the server has no such
						// product.
						tmp_svrintent = cm_searchsvrcurrentprd(str_edtxtregprdnumber);
					} catch (Exception e) {
					}
				}
				tmp_secreccursor.close();
			} catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Grocery data ps Error", e.toString());
			}
			if (str_edtxtregprdnumber == null) {
				tmp_intent = null;
			} else {
				if (str_edtxtregprdnumber.length() > 0) {
					tmp_intent.putExtra("PRD_NUMBER", str_edtxtregordnumber);
					tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
					tmp_intent.putExtra("PRD_NAME", str_edtxtregprdname);
					// Price and quantity make a round trip through their string forms, so the
					// values put are the ones read from the cursor.
					if (str_edtxtregprdprice != null) {
						if (str_edtxtregprdprice.trim().length() > 0) {
							d_edtxtregprdprice = Double.parseDouble(str_edtxtregprdprice);
						}
					}
					tmp_intent.putExtra("PRD_PRICE", d_edtxtregprdprice);
					if (str_edtxtregprdqty != null) {
						if (str_edtxtregprdqty.trim().length() > 0) {
							int_edtxtregprdqty = Integer.parseInt(str_edtxtregprdqty);
						}
					}
					tmp_intent.putExtra("PRD_QTY", int_edtxtregprdqty);
					// When the server knows the product, its price replaces the stored one, and
					// its description and measure are added.
					if (tmp_svrintent != null) {
						tmp_intent.putExtra("PRD_PRICE", tmp_svrintent.getDoubleExtra("PRD_PRICE", 0));
						tmp_intent.putExtra("PRD_DESC", tmp_svrintent.getStringExtra("PRD_DESC"));
						tmp_intent.putExtra("PRD_MEASURE", tmp_svrintent.getStringExtra("PRD_MEASURE"));
					}
				} else {
					tmp_intent = null;
				}
			}
		}


		return tmp_intent;
	}

	/**
	 * Fetches one product's catalogue record from the server. The request sends
	 * str_glbprdnumber[0], not the argument, which only decides whether a request is made. With
	 * several records the last one wins. No record or a failed request gives null, and a blank
	 * argument gives an Intent without extras.
	 */
	private Intent cm_searchsvrcurrentprd(String str_prderno) {
		Intent tmp_intent =new Intent();

		Uri.Builder itmpostParameters = new Uri.Builder();
		JSONArray itmjArray = new JSONArray();
		JSONObject itmjson_data = new JSONObject();

		Uri.Builder tipspostParameters = new Uri.Builder();
		JSONArray jArray = new JSONArray();
		JSONObject json_data = new JSONObject();

		String str_edtxtregprdnumber = "";
		String str_edtxtregprdname = "";
		String str_edtxtregprddesc = "";
		String str_edtxtregprdcategory = "";
		String str_edtxtregprdmeasure = "";
		double d_prdprice = 0;


		itmpostParameters = new Uri.Builder();
		if(itmpostParameters != null) { itmpostParameters.clearQuery(); }


		if (str_prderno.trim().length() > 0) {

			try {
				itmpostParameters.appendQueryParameter("prd_number", str_glbprdnumber[0]);
				String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
				// The reply is read as a JSON array of product objects; text that does not parse
				// as an array is treated as an empty array.
				String cm_tipsfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleprdschone.php", cm_itmqueryparams).toString();
				if (cm_tipsfromsvrresult != null) {
					try {
						if (cm_tipsfromsvrresult.trim().length() > 0) {
							try {
								jArray = new JSONArray(cm_tipsfromsvrresult);
							} catch (Exception e) {jArray = new JSONArray();}
							if (jArray.length() > 0) {
								for(int i=0;i<jArray.length();i++){
									json_data = jArray.getJSONObject(i);
									str_edtxtregprdcategory =  json_data.getString("prd_category");
									str_edtxtregprdnumber =  json_data.getString("prd_number");
									str_edtxtregprdname =  json_data.getString("prd_name");
									str_edtxtregprddesc =  json_data.getString("prd_desc");
									str_edtxtregprdmeasure =  json_data.getString("prd_measure");
									// getString and getDouble throw when a key is missing, which
									// abandons the loop and keeps the fields read so far.
									d_prdprice =  json_data.getDouble("prd_price");
									String str_edtxtregprdprice =  String.valueOf(d_prdprice);
								}
							}

						}
					} catch (Exception e) {
						KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Grocery data ps Error", e.toString());
					}
				}
			} catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Grocery Sch Error", e.toString());
			}
			if (str_edtxtregprdnumber == null) {
				tmp_intent = null;
			} else {
				if (str_edtxtregprdnumber.length() > 0) {
					tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
					tmp_intent.putExtra("PRD_CATEGORY", str_edtxtregprdcategory);
					tmp_intent.putExtra("PRD_PRICE", d_prdprice);
					tmp_intent.putExtra("PRD_NAME", str_edtxtregprdname);
					tmp_intent.putExtra("PRD_DESC", str_edtxtregprddesc);
					tmp_intent.putExtra("PRD_MEASURE", str_edtxtregprdmeasure);
				} else {tmp_intent = null;}
			}
		}


		return tmp_intent;
	}


		/**
		 * Replaces the shared helper with a new one. The old helper is closed first so its
		 * connection is released. getWritableDatabase is called at once, so the database is opened
		 * now rather than at the first query.
		 */
		private void lz_opendatabase() {
			String tmp_dbname = str_cdxglobaldbsname;
			int tmp_dbversion = int_cdxglobaldbsversion;
			SQLiteDatabase.CursorFactory tmp_cursorfactory = null;
			DatabaseErrorHandler tmp_dberrorHandler = null;
			lz_closedatabase();
			try {
				tmp_lzsqlopenHelper =
						new KtaleCSQLOpenHelper(KtaleCShoppingActivity.this, tmp_dbname, tmp_cursorfactory, tmp_dbversion, tmp_dberrorHandler);
			} catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2, "Local dbs Open Error", e.toString());
			}
			try {
				tmp_lzsqlopenHelper.getWritableDatabase();
			} catch (Exception e) {}
		}


	/**
	 * Closes the helper if one exists but leaves the field set; callers that want the reference
	 * gone null it themselves, as cm_exit does.
	 */
	private void lz_closedatabase() {
		try {
			if (tmp_lzsqlopenHelper != null) {tmp_lzsqlopenHelper.close();}
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Local dbs close Error", e.toString());
		}

	}


	/**
	 * Builds the bill rows from the stored lines of the in-progress order. Amounts are formatted
	 * with grouping and at most two decimals, and the trailer rows come from the running subtotal.
	 * A database failure yields an empty list, which the adapter shows as no rows.
	 */
	private ArrayList<KtaleCbillitem> cm_searchallordprders(String str_prderno, double d_servicepct, double d_royaltybal) {
		ArrayList<KtaleCbillitem> strlist_prderrecs = new ArrayList<>();
		KtaleCbillitem str_prderrec =new KtaleCbillitem();
		Intent tmp_intent =new Intent();
		Uri.Builder ordpostParameters = new Uri.Builder();
		JSONArray tmp_orderArray = new JSONArray();
		JSONObject tmp_orderjson_data = new JSONObject();
		Uri.Builder itmpostParameters = new Uri.Builder();
		JSONArray itmjArray = new JSONArray();
		JSONObject itmjson_data = new JSONObject();


		int int_edtxtregprdqty = 0;
		double d_edtxtregprdprice = 0;
		double d_subtotal = 0;

		// DecimalFormat uses the default locale's symbols. With comma grouping, 12500.5 becomes
		// 12,500.5, which is why code that reads these strings strips commas before parsing.
		DecimalFormat tmp_deci2format = new DecimalFormat();
		tmp_deci2format.setGroupingSize(3);
		tmp_deci2format.setMaximumFractionDigits(2);

			try {
				String str_edtxtregordnumber = "";
				String str_edtxtregprdnumber = "";
				String str_edtxtregprdname = "";
				String str_edtxtregprdprice = "";
				String str_edtxtregprdqty = "";
				String str_edtxtregprddesc = "";
				if (strlist_prderrecs.size() > 0) {strlist_prderrecs.clear();}
				//Local Recs
				Cursor tmp_secreccursor;
				// Reads all lines stored under the placeholder order number, in the order the
				// helper returns them.
				tmp_secreccursor = tmp_lzsqlopenHelper.searchAllOrdprdsRecords(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
				if (tmp_secreccursor.getCount() > 0) {
					int int_norecs = tmp_secreccursor.getCount();
					try {
						tmp_secreccursor.moveToFirst();
						for (int i = 0; i < tmp_secreccursor.getCount(); i++) {
							str_edtxtregordnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_number"));
							str_edtxtregprdnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("prd_number"));
							str_edtxtregprdname = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("prd_name"));
							int_edtxtregprdqty = tmp_secreccursor.getInt(tmp_secreccursor.getColumnIndex("prd_qty"));
							d_edtxtregprdprice = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("prd_price"));
							str_edtxtregprdqty = String.valueOf(int_edtxtregprdqty);
							str_edtxtregprdprice = String.valueOf(d_edtxtregprdprice);
							// The header row is added together with the first line, so it exists
							// only when there is at least one line.
							if (i == 0) {
								strlist_prderrecs.clear();
								str_prderrec = new KtaleCbillitem();
								str_prderrec.setstr_no("No.");
								str_prderrec.setstr_name("Item");
								str_prderrec.setstr_price("Price");
								str_prderrec.setstr_quantity("Qty");
								str_prderrec.setstr_amount("Amount");
								strlist_prderrecs.add(str_prderrec);
							}
							// The line amount is price times quantity: 3 at 2500 gives 7,500 and
							// adds 7500 to the subtotal.
							double d_amount = d_edtxtregprdprice * int_edtxtregprdqty;
							d_subtotal += d_amount;
							str_prderrec = new KtaleCbillitem();
							str_prderrec.setstr_no(str_edtxtregprdnumber);
							str_prderrec.setstr_name(str_edtxtregprdname);
							str_prderrec.setstr_price(tmp_deci2format.format(d_edtxtregprdprice));
							str_prderrec.setstr_quantity(tmp_deci2format.format(int_edtxtregprdqty));
							str_prderrec.setstr_amount(tmp_deci2format.format(d_amount));
							strlist_prderrecs.add(str_prderrec);
							tmp_secreccursor.moveToNext();
						}
						str_prderrec = new KtaleCbillitem();
						str_prderrec.setstr_no("");
						str_prderrec.setstr_name("Subtotal ");
						str_prderrec.setstr_price("");
						str_prderrec.setstr_quantity("");
						str_prderrec.setstr_amount(tmp_deci2format.format(d_subtotal));
						strlist_prderrecs.add(str_prderrec);
						// The fee depends only on the subtotal, through the bands in
						// cm_getservicefee.
						double d_servicefee =  cm_getservicefee(d_subtotal);
						str_prderrec = new KtaleCbillitem();
						str_prderrec.setstr_no("");
						str_prderrec.setstr_name("Service Fee ");
						str_prderrec.setstr_price("");
						str_prderrec.setstr_quantity("");
						str_prderrec.setstr_amount(tmp_deci2format.format(d_servicefee));
						strlist_prderrecs.add(str_prderrec);
						// Worked example: lines of 7500 and 12000 give a subtotal of 19500 and a
						// fee of 11000, so Total shows 30,500. The Total row is subtotal plus fee;
						// the loyalty figure sits on its own row and is not subtracted.
						double d_total = d_subtotal + d_servicefee;
						double tmp_ordroyaltybal = d_royaltybal;
						// The Loyalty row never exceeds the total: a balance of 40000 against a
						// total of 30500 shows 30,500.
						if (d_royaltybal > d_total) {tmp_ordroyaltybal = d_total;}
						str_prderrec = new KtaleCbillitem();
						str_prderrec.setstr_no("");
						str_prderrec.setstr_name("Loyalty ");
						str_prderrec.setstr_price("");
						str_prderrec.setstr_quantity("");
						str_prderrec.setstr_amount(tmp_deci2format.format(tmp_ordroyaltybal));
						strlist_prderrecs.add(str_prderrec);
						str_prderrec = new KtaleCbillitem();
						str_prderrec.setstr_no("");
						str_prderrec.setstr_name("Total ");
						str_prderrec.setstr_price("");
						str_prderrec.setstr_quantity("");
						str_prderrec.setstr_amount(tmp_deci2format.format(d_total));
						strlist_prderrecs.add(str_prderrec);
					} catch (Exception e) {
						KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2, "Loading selected groceries Error ", e.toString());
					}
				} else {
					// An empty cart gives a single No Groceries row with no header, so the size()
					// - 5 rule yields no grocery rows.
					str_prderrec =new KtaleCbillitem();
					str_prderrec.setstr_no("");
					str_prderrec.setstr_name("No Groceries");
					str_prderrec.setstr_price("");
					str_prderrec.setstr_quantity("");
					str_prderrec.setstr_amount("");
					strlist_prderrecs.add(str_prderrec);
				}
				tmp_secreccursor.close();
			} catch(Exception e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Grocery data ps Error", e.toString());
			}

			return strlist_prderrecs;
	}


	/**
	 * Writes a line returned by the quantity-entry screen into the placeholder order, using a
	 * newly created helper for the write and closing it afterwards.
	 */
	private void cm_updateprder(Intent prd_intent) {
		Intent tmp_prdordintent =prd_intent;
		String str_edtxtregordnumber = "";
		String str_edtxtregprdnumber = "";
		String str_edtxtregprdname = "";
		String str_edtxtregprdcategory = "";
		String str_edtxtregprdprice = "";
		String str_edtxtregprdqty = "";
		String str_edtxtregprddesc = "";
		String str_edtxtregprdstatus = "";
		int int_ordprdid = 0;
		int int_prdqty = 0;
		double d_prdprice = 0;
		String str_cleanstr;

			try {
				// lz_opendatabase closes the current helper and installs a new one, so the write
				// below goes through a freshly opened database.
				lz_opendatabase();
			}catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2, "Local dbs open error ", e.toString());
			}

			try {
				// The name and number pass through KtaleCPageUtils.cm_replacebadstring before they
				// are stored.
				str_edtxtregprdname = tmp_prdordintent.getStringExtra("PRD_NAME");
				str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_edtxtregprdname);
				str_edtxtregprdname = str_cleanstr;
				str_cleanstr = KtaleCPageUtils.cm_replacebadstring( tmp_prdordintent.getStringExtra("PRD_DESC"));
				str_edtxtregprdnumber =  tmp_prdordintent.getStringExtra("PRD_NUMBER");
				str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_edtxtregprdnumber);
				str_edtxtregprdnumber = str_cleanstr;
				str_cleanstr = KtaleCPageUtils.cm_replacebadstring( tmp_prdordintent.getStringExtra("PRD_CATEGORY"));
				// Absent price or quantity extras become 0 rather than failing.
				d_prdprice = tmp_prdordintent.getDoubleExtra("PRD_PRICE", 0);
				str_edtxtregprdprice = String.valueOf(d_prdprice);
				int_prdqty = tmp_prdordintent.getIntExtra("PRD_QTY", 0);
				str_edtxtregprdqty = String.valueOf(int_prdqty);
			} catch (NumberFormatException e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2, "cm_updateorderform: values proting Error ", e.toString());
			}
			try {
				// The line is written with id 0 under the placeholder order number, identified by
				// its product number.
				tmp_lzsqlopenHelper.updateOrdprdRecordbyprd(tmp_lzsqlopenHelper.getWritableDatabase(), int_ordprdid, "0000001", str_edtxtregprdnumber, str_edtxtregprdname, int_prdqty, d_prdprice);
			} catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Temp Order Grocery Insert/Update Error ", e.toString());
			}

				try {
					// Closes the helper used for the write; the field still refers to it
					// afterwards.
					lz_closedatabase();
				}catch (Exception e) {
					KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2, "Local dbs close error ", e.toString());
				}

					return;
	}

	/**
	 * Fills the pay-method spinner with Cash and MobileMoney and keeps the pay-method text box in
	 * step with it. The code list and the name list are index-aligned, so position 0 means C and
	 * position 1 means M.
	 */
	private  void cm_loadmktspinner() {
		ArrayList<String> tmp_mktnos = new ArrayList<>();
		ArrayList<String> tmp_mktnames = new ArrayList<>();
		tmp_mktnos.add("C");
		tmp_mktnames.add("Cash");
		tmp_mktnos.add("M");
		tmp_mktnames.add("MobileMoney");
		// Spinner Drop down elements
		final Spinner tmp_grpspinner = (Spinner)(Spinner) findViewById(R.id.id_paymethodspinner);
		// Creating adapter for tmp_spinner
		final ArrayAdapter<String> newadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, tmp_mktnames);

		// attaching data adapter to tmp_spinner
		tmp_grpspinner.setAdapter(newadapter);
		final EditText cm_selectedpaymethod = (EditText)findViewById(R.id.id_edtxtordpaymethod);
		final ArrayList<String> tmp_mktnoslist = tmp_mktnos;
		AdapterView.OnItemSelectedListener tmp_itemsellstn = new  AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3)
			{
				String tmp_str = "";
				EditText cm_mktedttxt = null;
				try {
					cm_mktedttxt = (EditText) findViewById(R.id.id_edtxtordpaymethod);
				} catch (Exception e) {Toast.makeText(getApplicationContext(),"Tip Selection Error", Toast.LENGTH_LONG).show();}
				try {
					// The selected position picks the code from the parallel list. That code is
					// written into the pay-method box, which cm_ordsumdtlsupdate reads.
					tmp_str = tmp_mktnoslist.get(arg2);
				} catch (Exception e) {Toast.makeText(getApplicationContext(),"GroupId Error " + tmp_mktnoslist.size(), Toast.LENGTH_LONG).show();}
				cm_mktedttxt.setText(tmp_str);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				// fall back to mobile money
				EditText cm_mktedttxt = (EditText)findViewById(R.id.id_edtxtordpaymethod);
				cm_mktedttxt.setText("M");
				arg0.setSelection(1);
			}
		};
		tmp_grpspinner.setOnItemSelectedListener(tmp_itemsellstn);
		// The initial selection follows the box's current text: C selects Cash, and an empty box
		// selects MobileMoney.
		String str_selectedpaymethod = cm_selectedpaymethod.getText().toString().trim();
		if (str_selectedpaymethod == null) {
			tmp_grpspinner.setSelection(1, true);
		} else {
			if (str_selectedpaymethod.trim().length() > 0) {
				tmp_grpspinner.setSelection(tmp_mktnos.indexOf(str_selectedpaymethod), true);
			} else {tmp_grpspinner.setSelection(1, true);}
		}


		return;
	}

	/**
	 * Second-stage result handler called from onActivityResult. A RESULT_OK under
	 * ORDER_UPDATE_REQUESTCODE saves the returned order through cm_updateorder.
	 */
	protected void onActivityResultm(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if (requestCode == ORDER_UPDATE_REQUESTCODE) {
				cm_updateorder(data);
			}
		}
	}


	/**
	 * Closes the database and finishes the activity. The file name is cleared first, so a later
	 * open from this instance gets no name.
	 */
	private void cm_exit() {
		try {
			str_cdxglobaldbsname = null;
			lz_closedatabase();
			tmp_lzsqlopenHelper = null;
		} catch (Exception e) {}
		finish();
		return;
	}


	/**
	 * Collects the in-progress order into an Intent. It reads stored order record 1 and, when that
	 * read works, also fetches the client's details and the company's service settings from the
	 * server. Client details prefill the names, receiver and location, and a stored order then
	 * replaces them with its own values. The returned Intent is never null and carries every ORD_
	 * key, with defaults where nothing was found.
	 */
	private Intent cm_searchincompleteorder() {
		Intent tmp_intent =new Intent();
		int int_ordcategory = 0;
		String str_ordlname = "";
		String str_ordfname = "";
		String str_ordnumber = "";
		String str_orddate = KtaleCPageUtils.cmgetDate();
		String str_ordpaymethod = "M";
		String str_ordpaystatus = "";
		String str_orddesc = "";
		String str_buynumber = "";
		String str_mktnumber = "";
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
		double d_ordservicepct = 0;
		double d_ordtotal = 0;
		double d_ordroyaltybal = 0;
		String str_ordcurrentstatus = "";
		String str_cltnumber = str_glbcltnumber;

		Cursor tmp_secreccursor = null;
		try {
			// A failed read leaves the cursor null. Both server calls are then skipped and NEWMOD
			// and COY_ORDERMINMVAL stay unset, so callers fall back to their own defaults.
			tmp_secreccursor = tmp_lzsqlopenHelper.getOneOrderRecord(tmp_lzsqlopenHelper.getWritableDatabase(), 1);
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Order Retrieval Error ", e.toString());
		}
		if (tmp_secreccursor != null) {
			Intent tmp_newintent = cm_searchcurrentclt(str_glbcltnumber);
			Intent tmp_coyintent = cm_searchcurrentservicepct();
			// The service percentage comes from the company settings, not from the stored order.
			d_ordservicepct = tmp_coyintent.getDoubleExtra("COY_SERVICEPCT", 0);
			tmp_intent.putExtra("COY_ORDERMINMVAL", tmp_coyintent.getDoubleExtra("COY_ORDERMINMVAL", 0));
			// client details prefill the delivery fields
			if (tmp_newintent != null) {
				str_ordfname = tmp_newintent.getStringExtra("CLT_FNAME");
				str_ordlname = tmp_newintent.getStringExtra("CLT_LNAME");
				str_ordrcvresidence = tmp_newintent.getStringExtra("CLT_RCVRESIDENCE");
				str_ordrcvnames = tmp_newintent.getStringExtra("CLT_RCVNAME");
				str_ordrcvcellphoneno = tmp_newintent.getStringExtra("CLT_RCVPHONE");
				str_ordrcvlatitude = tmp_newintent.getStringExtra("CLT_RCVLAT");
				str_ordrcvlongitude = tmp_newintent.getStringExtra("CLT_RCVLONG");
				str_ordrcvlocality = tmp_newintent.getStringExtra("CLT_RCVLCVILLAGE");
				// The loyalty balance comes only from the client record; a stored order does not
				// override it.
				d_ordroyaltybal = tmp_newintent.getDoubleExtra("CLT_ROYALTYBAL", 0);
			}
			// No stored row means a new order dated today. Otherwise NEWMOD false makes
			// cm_updateorder update record 1 instead of adding one.
			if (tmp_secreccursor.getCount() <= 0) {
				tmp_intent.putExtra("NEWMOD", true);
				str_orddate = KtaleCPageUtils.cmgetDate();
			} else {
				tmp_intent.putExtra("NEWMOD", false);
				try {
					tmp_secreccursor.moveToFirst();
					// The stored order's client number replaces the global field as well as the
					// value returned.
					str_glbcltnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("clt_number"));
					int_ordcategory = tmp_secreccursor.getInt(tmp_secreccursor.getColumnIndex("ord_category"));
					str_ordnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_number"));
					str_orddate = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_date"));
					// A missing or blank stored pay method is read as M.
					str_ordpaymethod = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_paymethod"));
					if (str_ordpaymethod == null) {
						str_ordpaymethod = "M";
					} else {
						if (str_ordpaymethod.trim().length() <= 0) { str_ordpaymethod = "M";}
					}
					str_ordpaystatus = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_paystatus"));
					str_orddesc = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_desc"));
					str_cltnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("clt_number"));
					str_buynumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("buy_number"));
					str_mktnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("mkt_number"));
					str_crynumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("cry_number"));
					str_ordrcvcellphoneno = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_rcvcellphoneno"));
					str_ordrcvnames = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_rcvnames"));
					str_ordrcvresidence = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_rcvresidence"));
					str_ordrcvlocality = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_rcvlocality"));
					str_ordrcvlongitude = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_rcvlongitude"));
					str_ordrcvlatitude = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_rcvlatitude"));
					int_orditems = tmp_secreccursor.getInt(tmp_secreccursor.getColumnIndex("ord_items"));
					d_ordamount = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("ord_amount"));
					d_ordservice = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("ord_service"));
					d_ordtotal = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("ord_total"));
					str_ordcurrentstatus = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_currentstatus"));
				} catch (Exception e) {
					// A column failure leaves the remaining values at their prefilled or default
					// values.
					KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"cm_searchincompleteorder: dbs 2 fields Error ", e.toString());
				}
			}
			tmp_secreccursor.close();
		}

		try {
			tmp_intent.putExtra("ORD_CATEGORY", int_ordcategory);
			tmp_intent.putExtra("ORD_FNAME", str_ordfname);
			tmp_intent.putExtra("ORD_LNAME", str_ordlname);
			tmp_intent.putExtra("ORD_NUMBER", str_ordnumber);
			tmp_intent.putExtra("ORD_DATE", str_orddate);
			tmp_intent.putExtra("ORD_PAYMETHOD", str_ordpaymethod);
			tmp_intent.putExtra("ORD_PAYSTATUS", str_ordpaystatus);
			tmp_intent.putExtra("ORD_DESC", str_orddesc);
			tmp_intent.putExtra("CLT_NUMBER", str_cltnumber);
			tmp_intent.putExtra("BUY_NUMBER", str_buynumber);
			tmp_intent.putExtra("MKT_NUMBER", str_mktnumber);
			tmp_intent.putExtra("CRY_NUMBER", str_crynumber);
			tmp_intent.putExtra("ORD_RCVCELLPHONENO", str_ordrcvcellphoneno);
			tmp_intent.putExtra("ORD_RCVNAMES", str_ordrcvnames);
			tmp_intent.putExtra("ORD_RCVRESIDENCE", str_ordrcvresidence);
			tmp_intent.putExtra("ORD_RCVLOCALITY", str_ordrcvlocality);
			tmp_intent.putExtra("ORD_RCVLONGITUDE", str_ordrcvlongitude);
			tmp_intent.putExtra("ORD_RCVLATITUDE", str_ordrcvlatitude);
			tmp_intent.putExtra("ORD_ITEMS", int_orditems);
			tmp_intent.putExtra("ORD_AMOUNT", d_ordamount);
			tmp_intent.putExtra("ORD_SERVICE", d_ordservice);
			tmp_intent.putExtra("ORD_SERVICEPCT", d_ordservicepct);
			tmp_intent.putExtra("ORD_TOTAL", d_ordtotal);
			tmp_intent.putExtra("ORD_ROYALTYBAL", d_ordroyaltybal);
			tmp_intent.putExtra("ORD_CURRENTSTATUS", str_ordcurrentstatus);
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"cm_searchincompleteorder: Pre-form Error ", e.toString());
		}
		return tmp_intent;
	}


	/**
	 * Fetches the company's service settings from the server. With several records the last one
	 * wins, and any failure leaves the affected values at 0. Keys are renamed on the way out:
	 * coy_royalminstart becomes COY_ROYALTYBUY and coy_royalminpay becomes COY_ROYALTYUSE.
	 */
	private Intent cm_searchcurrentservicepct() {
		Uri.Builder cltlstpostParameters = new Uri.Builder();
		JSONArray jcltlstArray = new JSONArray();
		JSONObject jsoncltlst_data = new JSONObject();
		double d_servicepct = 0;
		double d_penaltypct = 0;
		double d_royaltypct = 0;
		double d_royalminstart = 0;
		double d_royalminpay = 0;
		double d_orderminmvalue = 0;
		Intent tmp_coyintent = new Intent();

		cltlstpostParameters = new Uri.Builder();
		if (cltlstpostParameters != null) { cltlstpostParameters.clearQuery(); }

		try {
			String cm_cltlstfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalecoyschall.php", "").toString();
			if (cm_cltlstfromsvrresult != null) {
				try {
					if (cm_cltlstfromsvrresult.trim().length() > 0) {
						try {
							jcltlstArray = new JSONArray(cm_cltlstfromsvrresult);
						} catch (Exception e) {jcltlstArray = new JSONArray();}
						if (jcltlstArray.length() > 0) {
							for (int i = 0; i < jcltlstArray.length(); i++) {
								jsoncltlst_data = jcltlstArray.getJSONObject(i);
								d_servicepct = jsoncltlst_data.getDouble("coy_servicepct");
								d_penaltypct = jsoncltlst_data.getDouble("coy_penaltypct");
								d_royaltypct = jsoncltlst_data.getDouble("coy_royaltypct");
								d_royalminstart = jsoncltlst_data.getDouble("coy_royalminstart");
								d_royalminpay = jsoncltlst_data.getDouble("coy_royalminpay");
								d_orderminmvalue = jsoncltlst_data.getDouble("coy_orderminmvalue");
							}
						}
					}
				} catch (Exception e) {
					KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Client data ps Error", e.toString());
				}
			}
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Client last num Sch Error", e.toString());
		}
		tmp_coyintent.putExtra("COY_SERVICEPCT", d_servicepct);
		tmp_coyintent.putExtra("COY_SERVICEPENALTY", d_penaltypct);
		tmp_coyintent.putExtra("COY_ROYALTYPCT", d_royaltypct);
		tmp_coyintent.putExtra("COY_ROYALTYBUY", d_royalminstart);
		tmp_coyintent.putExtra("COY_ROYALTYUSE", d_royalminpay);
		tmp_coyintent.putExtra("COY_ORDERMINMVAL", d_orderminmvalue);
		return tmp_coyintent;
	}


	/**
	 * Creates the database helper off the main thread while a progress bar is shown. onCreate
	 * waits on get() for it, so the helper is assigned before the form is built.
	 */
	private class cm_asyncopendatabase extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * The application context is captured when the task object is created and is passed to the
		 * helper.
		 */
		final Context tmp_context = getApplicationContext();

		@Override
		protected void onPreExecute() {
			((ProgressBar)findViewById(R.id.id_processwaitprogressbar)).setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		/**
		 * Only constructs the helper. An exception leaves the field unchanged, and the task still
		 * returns 1.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			String tmp_dbname = str_cdxglobaldbsname;
			int tmp_dbversion = int_cdxglobaldbsversion;
			SQLiteDatabase.CursorFactory tmp_cursorfactory = null;
			DatabaseErrorHandler tmp_dberrorHandler = null;
			try {
				tmp_lzsqlopenHelper =
						new KtaleCSQLOpenHelper(tmp_context, tmp_dbname, tmp_cursorfactory, tmp_dbversion, tmp_dberrorHandler);
			} catch (Exception e) {}

			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * onPostExecute is delivered on the main thread after the wait in onCreate ends, so the
		 * progress bar is hidden only once that thread is free again.
		 */
		@Override
		protected void onPostExecute(Integer aLong) {
			((ProgressBar) findViewById(R.id.id_processwaitprogressbar)).setVisibility(View.GONE);

			super.onPostExecute(aLong);
		}
	}


	/**
	 * Applies an order Intent. Without ORD_CONFIRM it adds or updates the local order header,
	 * using status O for a new one. With ORD_CONFIRM and action CANCEL it deletes the stored lines
	 * and header. Any other confirmed action takes a new order number, records a pending
	 * transaction on the server for mobile money, and starts payment; an accepted payment leads to
	 * cm_updateorderpayment.
	 */
	private void cm_updateorder(Intent ord_intent) {
		Intent tmp_ordintent =ord_intent;
		int int_ordcategory = 0;
		boolean bln_ordnew = true;
		boolean bln_ordconfirm = false;
		String str_ordnumber = "";
		String str_orddate = KtaleCPageUtils.cmgetDate();
		String str_ordpaymethod = "M";
		String str_ordpaystatus = "";
		String str_orddesc = "";
		String str_cltnumber = "";
		String str_buynumber = "";
		String str_mktnumber = "";
		String str_crynumber = "";
		String str_ordrcvcellphoneno = "";
		String str_ordrcvnames = "";
		String str_ordrcvresidence = "";
		String str_ordrcvlocality = "";
		String str_ordrcvlongitude = "";
		String str_ordrcvlatitude = "";
		int int_orditems = 0;
		double d_ordamount = 0;
		double d_ordservicepct = 0;
		double d_ordroyaltyusedamt =0;
		String str_dordroyaltyusedamt = "";
		String str_ordcurrentstatus = "";
		Uri.Builder ordpostaddParams = new Uri.Builder();
		Uri.Builder trnordpostaddParams = new Uri.Builder();

		String str_ordaction = "";
		double d_ordservice;

		try {
			str_ordaction = tmp_ordintent.getStringExtra("ORD_ACTION");
			bln_ordconfirm = tmp_ordintent.getBooleanExtra("ORD_CONFIRM", false);
			bln_ordnew = tmp_ordintent.getBooleanExtra("NEWMOD", false);
			int_ordcategory = tmp_ordintent.getIntExtra("ORD_CATEGORY", 0);
			String str_ordcategory = String.valueOf(int_ordcategory);
			str_ordnumber = tmp_ordintent.getStringExtra("ORD_NUMBER");
			// Each text field passes through KtaleCPageUtils.cm_replacebadstring before it is
			// stored or posted.
			String str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordnumber) ;
			str_ordnumber = str_cleanstr;
			str_orddate = tmp_ordintent.getStringExtra("ORD_DATE");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_orddate) ;
			str_orddate = str_cleanstr;
			str_ordpaymethod = tmp_ordintent.getStringExtra("ORD_PAYMETHOD");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordpaymethod) ;
			str_ordpaymethod = str_cleanstr;
			// A blank pay method is treated as M here too, so the mobile money branch below is
			// taken by default.
			if (str_ordpaymethod == null) {
				str_ordpaymethod = "M";
			} else {
				if (str_ordpaymethod.trim().length() <= 0) { str_ordpaymethod = "M";}
			}
			str_ordpaystatus = tmp_ordintent.getStringExtra("ORD_PAYSTATUS");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordpaystatus) ;
			str_ordpaystatus = str_cleanstr;
			str_orddesc = tmp_ordintent.getStringExtra("ORD_DESC");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_orddesc) ;
			str_orddesc = str_cleanstr;
			str_cltnumber = tmp_ordintent.getStringExtra("CLT_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cltnumber) ;
			str_cltnumber = str_cleanstr;

			str_buynumber = tmp_ordintent.getStringExtra("BUY_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_buynumber) ;
			str_buynumber = str_cleanstr;
			str_mktnumber = tmp_ordintent.getStringExtra("MKT_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_mktnumber) ;
			str_mktnumber = str_cleanstr;

			str_crynumber = tmp_ordintent.getStringExtra("CRY_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_crynumber) ;
			str_crynumber = str_cleanstr;

			str_ordrcvcellphoneno = tmp_ordintent.getStringExtra("ORD_RCVCELLPHONENO");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvcellphoneno) ;
			str_ordrcvcellphoneno = str_cleanstr;

			str_ordrcvnames = tmp_ordintent.getStringExtra("ORD_RCVNAMES");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvnames) ;
			str_ordrcvnames = str_cleanstr;
			str_ordrcvresidence  = tmp_ordintent.getStringExtra("ORD_RCVRESIDENCE");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvresidence) ;
			str_ordrcvresidence = str_cleanstr;
			str_ordrcvlocality  = tmp_ordintent.getStringExtra("ORD_RCVLOCALITY");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvlocality) ;
			str_ordrcvlocality = str_cleanstr;

			str_ordrcvlongitude  = tmp_ordintent.getStringExtra("ORD_RCVLONGITUDE");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvlongitude) ;
			str_ordrcvlongitude = str_cleanstr;
			str_ordrcvlatitude  = tmp_ordintent.getStringExtra("ORD_RCVLATITUDE");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvlatitude) ;
			str_ordrcvlatitude = str_cleanstr;

			int_orditems = tmp_ordintent.getIntExtra("ORD_ITEMS", 0);
			String str_orditems = String.valueOf(int_orditems);
			d_ordamount = tmp_ordintent.getDoubleExtra("ORD_AMOUNT", 0);
			String str_ordamount = String.valueOf(d_ordamount);
			d_ordservice = tmp_ordintent.getDoubleExtra("ORD_SERVICE", 0);
			String str_ordservice = String.valueOf(d_ordservice);
			d_ordservicepct = tmp_ordintent.getDoubleExtra("ORD_SERVICEPCT", 0);
			String str_ordservicepct = String.valueOf(d_ordservice);
			double d_ordroyaltybal = tmp_ordintent.getDoubleExtra("ORD_ROYALTYBAL", 0);
			String str_ordroyaltybaly= String.valueOf(d_ordroyaltybal);
			double d_ordtotal = tmp_ordintent.getDoubleExtra("ORD_TOTAL", 0);
			String str_ordtotal = String.valueOf(d_ordtotal);
			d_ordroyaltyusedamt = tmp_ordintent.getDoubleExtra("ORD_ROYALTYUSED", 0);
			str_dordroyaltyusedamt = String.valueOf(d_ordroyaltyusedamt);
			str_ordcurrentstatus  = tmp_ordintent.getStringExtra("ORD_CURRENTSTATUS");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordcurrentstatus) ;
			str_ordcurrentstatus = str_cleanstr;


		} catch(NumberFormatException e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"cm_updateorderform: values proting Error ", e.toString());
		}


		Cursor tmp_secreccursor;
		// an in-progress order
		tmp_secreccursor = tmp_lzsqlopenHelper.getAllOrdprdsRecordstotals(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
		// The item count and subtotal are recomputed from the stored lines and override the values
		// carried in the Intent.
		if (tmp_secreccursor.getCount() > 0) {
			try {
				tmp_secreccursor.moveToFirst();
				int_orditems = tmp_secreccursor.getInt(tmp_secreccursor.getColumnIndex("item_nos"));
				d_ordamount = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("item_subtotal"));
			} catch (Exception e) {
			}
		}
		tmp_secreccursor.close();
		// A service percentage of 0, as sent when no company settings were read, is stored as 12.
		if (d_ordservicepct == 0) { d_ordservicepct = 12;}
		d_ordservice =  cm_getservicefee(d_ordamount);
		try {
			// Example: a subtotal of 19500, a fee of 11000 and 2000 of loyalty used give a total
			// of 28500.
			double d_ordtotal = d_ordservice + d_ordamount - d_ordroyaltyusedamt;
			if (!bln_ordconfirm) {
				if (bln_ordnew) {
					// New orders are added as record 1 with status O and today's date.
					tmp_lzsqlopenHelper.addOrderRecord(tmp_lzsqlopenHelper.getWritableDatabase(),
							1, int_ordcategory, str_ordnumber,
							KtaleCPageUtils.cmgetDate(), str_ordpaymethod, str_ordpaystatus,
							str_orddesc, str_cltnumber, str_buynumber,
							str_mktnumber, str_crynumber, str_ordrcvcellphoneno, str_ordrcvnames, str_ordrcvresidence, str_ordrcvlocality,
							str_ordrcvlongitude, str_ordrcvlatitude, int_orditems, d_ordamount, d_ordservice, d_ordservicepct, d_ordtotal, "O");
				} else {
					// Existing orders are updated in place as record 1 and keep the status they
					// already had.
					tmp_lzsqlopenHelper.updateOrderRecord(tmp_lzsqlopenHelper.getWritableDatabase(),
							1, int_ordcategory, str_ordnumber,
							KtaleCPageUtils.cmgetDate(), str_ordpaymethod, str_ordpaystatus,
							str_orddesc, str_cltnumber, str_buynumber,
							str_mktnumber, str_crynumber, str_ordrcvcellphoneno, str_ordrcvnames, str_ordrcvresidence, str_ordrcvlocality,
							str_ordrcvlongitude, str_ordrcvlatitude, int_orditems, d_ordamount, d_ordservice, d_ordservicepct, d_ordtotal, str_ordcurrentstatus);
				}
			} else {
				// Cancelling removes both the lines and the header stored under the placeholder
				// number; each delete reports its own failure.
				if (str_ordaction.trim().compareTo("CANCEL") == 0) {
					try {
						tmp_lzsqlopenHelper.deleteOrdprdRecord(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
					} catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2, "Order Grocery not cancelled", e.toString());}
					try {
						tmp_lzsqlopenHelper.deleteOrderRecord(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
					} catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2, "Order not cancelled", e.toString());}
				} else {
					//new orderno
					if (ordpostaddParams != null) {ordpostaddParams.clearQuery();}
					else {ordpostaddParams = new Uri.Builder();}
					// The next order number is the server's last number plus one, padded to seven
					// digits.
					str_ordnumber = cm_createordernumber(cm_searchlastordernumber());
					if (str_ordpaymethod.compareTo("M") == 0) {
						// record the pending mobile money order on the server
						if (trnordpostaddParams != null) {trnordpostaddParams.clearQuery();}
						else {trnordpostaddParams = new Uri.Builder();}
						try {
							// The server records this mobile money order with category 2 and
							// status B. A failure of this post is ignored, and payment still
							// proceeds.
							trnordpostaddParams.appendQueryParameter("ord_category", "2");
							trnordpostaddParams.appendQueryParameter("ord_number", str_ordnumber);
							trnordpostaddParams.appendQueryParameter("clt_number", str_cltnumber);
							trnordpostaddParams.appendQueryParameter("mkt_number", "");
							trnordpostaddParams.appendQueryParameter("buy_number", "");
							trnordpostaddParams.appendQueryParameter("cry_number", "");
							trnordpostaddParams.appendQueryParameter("ord_date", str_orddate);
							trnordpostaddParams.appendQueryParameter("ord_desc", str_orddesc);
							trnordpostaddParams.appendQueryParameter("ord_paymethod", str_ordpaymethod);
							trnordpostaddParams.appendQueryParameter("ord_paystatus", str_ordpaystatus);
							trnordpostaddParams.appendQueryParameter("ord_rcvnames", str_ordrcvnames);
							trnordpostaddParams.appendQueryParameter("ord_rcvcellphoneno", str_ordrcvcellphoneno);
							trnordpostaddParams.appendQueryParameter("ord_rcvlocality", str_ordrcvlocality);
							trnordpostaddParams.appendQueryParameter("ord_rcvresidence", str_ordrcvresidence);
							trnordpostaddParams.appendQueryParameter("ord_rcvlatitude", str_ordrcvlatitude);
							trnordpostaddParams.appendQueryParameter("ord_rcvlongitude", str_ordrcvlongitude);
							trnordpostaddParams.appendQueryParameter("ord_items", String.valueOf(int_orditems));
							trnordpostaddParams.appendQueryParameter("ord_amount", String.valueOf(d_ordamount));
							trnordpostaddParams.appendQueryParameter("ord_usedroyaltyamt", str_dordroyaltyusedamt);
							trnordpostaddParams.appendQueryParameter("ord_service", String.valueOf(d_ordservice));
							trnordpostaddParams.appendQueryParameter("ord_servicepct", String.valueOf(d_ordservicepct));
							trnordpostaddParams.appendQueryParameter("ord_total", String.valueOf(d_ordtotal));
							trnordpostaddParams.appendQueryParameter("ord_currentstatus", "B");
							String cm_trnordqueryparams = trnordpostaddParams.build().getEncodedQuery();
							KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalenewtrnordscript.php", cm_trnordqueryparams).toString();
						} catch (Exception e) {
						}
					}
					// Cash counts as accepted in every case; mobile money counts only when the
					// reply reports success. On acceptance, the same Intent is handed to
					// cm_updateorderpayment.
					boolean bln_paymmstatus = cm_paymobilemoney( str_ordpaymethod, str_cltnumber,  str_ordnumber, d_ordtotal);
					if (bln_paymmstatus) {
						cm_updateorderpayment(tmp_ordintent);
					}
				}
			}
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Temp Order Insert/Update Error ", e.toString());
		}
		return;
	}

	/**
	 * Submits the in-progress order. It posts the header to the server under a fresh order number
	 * and stores the header locally with status B. It then posts each stored line and clears the
	 * local basket only if the header and every line were accepted.
	 */
	private void cm_updateorderpayment(Intent ord_intent) {
		Intent tmp_ordintent =ord_intent;
		int int_ordcategory = 0;
		String str_ordnumber = "";
		String str_orddate = KtaleCPageUtils.cmgetDate();
		String str_ordpaymethod = "M";
		String str_ordpaystatus = "";
		String str_orddesc = "";
		String str_cltnumber = "";
		String str_buynumber = "";
		String str_mktnumber = "";
		String str_crynumber = "";
		String str_ordrcvcellphoneno = "";
		String str_ordrcvnames = "";
		String str_ordrcvresidence = "";
		String str_ordrcvlocality = "";
		String str_ordrcvlongitude = "";
		String str_ordrcvlatitude = "";
		int int_orditems = 0;
		double d_ordamount = 0;
		double d_ordservicepct = 0;
		double d_ordroytaltyusedamt = 0;
		String str_dordusedroyaltyamt = "";
		Uri.Builder ordpostaddParams = new Uri.Builder();
		Uri.Builder ordprdpostaddParams = new Uri.Builder();
		String str_cleanstr;
		double d_ordservice;

		try {
			String str_ordaction = tmp_ordintent.getStringExtra("ORD_ACTION");
			boolean bln_ordconfirm = tmp_ordintent.getBooleanExtra("ORD_CONFIRM", false);
			boolean bln_ordnew = tmp_ordintent.getBooleanExtra("NEWMOD", false);
			int_ordcategory = tmp_ordintent.getIntExtra("ORD_CATEGORY", 0);
			String str_ordcategory = String.valueOf(int_ordcategory);
			str_ordnumber = tmp_ordintent.getStringExtra("ORD_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordnumber) ;
			str_ordnumber = str_cleanstr;
			str_orddate = tmp_ordintent.getStringExtra("ORD_DATE");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_orddate) ;
			str_orddate = str_cleanstr;
			str_ordpaymethod = tmp_ordintent.getStringExtra("ORD_PAYMETHOD");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordpaymethod) ;
			str_ordpaymethod = str_cleanstr;
			if (str_ordpaymethod == null) {
				str_ordpaymethod = "M";
			} else {
				if (str_ordpaymethod.trim().length() <= 0) { str_ordpaymethod = "M";}
			}
			str_ordpaystatus = tmp_ordintent.getStringExtra("ORD_PAYSTATUS");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordpaystatus) ;
			str_ordpaystatus = str_cleanstr;
			str_orddesc = tmp_ordintent.getStringExtra("ORD_DESC");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_orddesc) ;
			str_orddesc = str_cleanstr;
			str_cltnumber = tmp_ordintent.getStringExtra("CLT_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_cltnumber) ;
			str_cltnumber = str_cleanstr;
			str_buynumber = tmp_ordintent.getStringExtra("BUY_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_buynumber) ;
			str_buynumber = str_cleanstr;
			str_mktnumber = tmp_ordintent.getStringExtra("MKT_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_mktnumber) ;
			str_mktnumber = str_cleanstr;

			str_crynumber = tmp_ordintent.getStringExtra("CRY_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_crynumber) ;
			str_crynumber = str_cleanstr;

			str_ordrcvcellphoneno = tmp_ordintent.getStringExtra("ORD_RCVCELLPHONENO");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvcellphoneno) ;
			str_ordrcvcellphoneno = str_cleanstr;

			str_ordrcvnames = tmp_ordintent.getStringExtra("ORD_RCVNAMES");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvnames) ;
			str_ordrcvnames = str_cleanstr;

			str_ordrcvresidence  = tmp_ordintent.getStringExtra("ORD_RCVRESIDENCE");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvresidence) ;
			str_ordrcvresidence = str_cleanstr;

			str_ordrcvlocality  = tmp_ordintent.getStringExtra("ORD_RCVLOCALITY");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvlocality) ;
			str_ordrcvlocality = str_cleanstr;

			str_ordrcvlongitude  = tmp_ordintent.getStringExtra("ORD_RCVLONGITUDE");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvlongitude) ;
			str_ordrcvlongitude = str_cleanstr;

			str_ordrcvlatitude  = tmp_ordintent.getStringExtra("ORD_RCVLATITUDE");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordrcvlatitude) ;
			str_ordrcvlatitude = str_cleanstr;

			int_orditems = tmp_ordintent.getIntExtra("ORD_ITEMS", 0);
			String str_orditems = String.valueOf(int_orditems);
			d_ordamount = tmp_ordintent.getDoubleExtra("ORD_AMOUNT", 0);
			String str_ordamount = String.valueOf(d_ordamount);
			double d_ordroyaltybal = tmp_ordintent.getDoubleExtra("ORD_ROYALTYBAL", 0);
			String str_ordroyaltybaly= String.valueOf(d_ordroyaltybal);
			d_ordservice = tmp_ordintent.getDoubleExtra("ORD_SERVICE", 0);
			String str_ordservice = String.valueOf(d_ordservice);
			d_ordservicepct = tmp_ordintent.getDoubleExtra("ORD_SERVICEPCT", 0);
			String str_ordservicepct = String.valueOf(d_ordservice);
			double d_ordtotal = tmp_ordintent.getDoubleExtra("ORD_TOTAL", 0);
			String str_ordtotal = String.valueOf(d_ordtotal);
			d_ordroytaltyusedamt = tmp_ordintent.getDoubleExtra("ORD_ROYALTYUSED", 0);
			str_dordusedroyaltyamt = String.valueOf(d_ordroytaltyusedamt);
			String str_ordcurrentstatus = tmp_ordintent.getStringExtra("ORD_CURRENTSTATUS");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_ordcurrentstatus) ;
			str_ordcurrentstatus = str_cleanstr;

		} catch(NumberFormatException e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"cm_updateorderform: values proting Error ", e.toString());
		}

		//new order
		Cursor tmp_secreccursor;
		// an in-progress order
		tmp_secreccursor = tmp_lzsqlopenHelper.getAllOrdprdsRecordstotals(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
		// As in cm_updateorder, the item count and subtotal come from the stored lines rather than
		// the Intent.
		if (tmp_secreccursor.getCount() > 0) {
			try {
				tmp_secreccursor.moveToFirst();
				int_orditems = tmp_secreccursor.getInt(tmp_secreccursor.getColumnIndex("item_nos"));
				d_ordamount = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("item_subtotal"));
			} catch (Exception e) {
			}
		}
		tmp_secreccursor.close();
		if (d_ordservicepct == 0) { d_ordservicepct = 12;}
		d_ordservice =  cm_getservicefee(d_ordamount);
		boolean bln_ordsvrsaved = false;
		try {
			// Here the total is subtotal plus fee with no loyalty deducted; the loyalty amount
			// used travels separately as ord_usedroyaltyamt.
			double d_ordtotal = d_ordservice + d_ordamount;
			//Server order header
			String cm_ordsvrdbsresult = "";
			if (ordpostaddParams != null) {ordpostaddParams.clearQuery();}
			else {ordpostaddParams = new Uri.Builder();}
			// The order number is fetched from the server again at this point; a last number of 41
			// gives 0000042.
			String str_newordnumber = cm_createordernumber(cm_searchlastordernumber());
			try {
				ordpostaddParams.appendQueryParameter("ord_category", "2");
				ordpostaddParams.appendQueryParameter("ord_number", str_newordnumber);
				ordpostaddParams.appendQueryParameter("clt_number", str_cltnumber);
				ordpostaddParams.appendQueryParameter("mkt_number", "");
				ordpostaddParams.appendQueryParameter("buy_number", "");
				ordpostaddParams.appendQueryParameter("cry_number", "");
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
				ordpostaddParams.appendQueryParameter("ord_usedroyaltyamt", str_dordusedroyaltyamt);
				ordpostaddParams.appendQueryParameter("ord_service", String.valueOf(d_ordservice));
				ordpostaddParams.appendQueryParameter("ord_servicepct", String.valueOf(d_ordservicepct));
				ordpostaddParams.appendQueryParameter("ord_total", String.valueOf(d_ordtotal));
				ordpostaddParams.appendQueryParameter("ord_currentstatus", "B");
				String cm_ordqueryparams = ordpostaddParams.build().getEncodedQuery();
				cm_ordsvrdbsresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalenewordscript.php", cm_ordqueryparams).toString();
				// The header counts as saved only when the reply text contains true.
				bln_ordsvrsaved = cm_ordsvrdbsresult.contains("true");
				try {
					// A second script is called after the header post whenever that post did not
					// throw, whatever its reply.
					cm_ordsvrdbsresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleupdordlst.php", "").toString();
				} catch (Exception e) {
					KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Order Last number Update !!", e.toString());
				}
			}catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Order Svr Insert Error !!", e.toString());
			}

			// The header is stored locally with the new number and status B whether or not the
			// server accepted it.
			tmp_lzsqlopenHelper.addOrderRecord(tmp_lzsqlopenHelper.getWritableDatabase(),
                                1, int_ordcategory, str_newordnumber,
                             str_orddate, str_ordpaymethod, str_ordpaystatus,
								str_orddesc, str_cltnumber, str_buynumber,
								str_mktnumber, str_crynumber, str_ordrcvcellphoneno, str_ordrcvnames, str_ordrcvresidence, str_ordrcvlocality,
                                str_ordrcvlongitude, str_ordrcvlatitude, int_orditems, d_ordamount, d_ordservice, d_ordservicepct, d_ordtotal, "B");
			// Only an accepted header is recorded through addOrdcurRecord, with its date and total
			// passed as text.
			if (bln_ordsvrsaved) {
			tmp_lzsqlopenHelper.addOrdcurRecord(tmp_lzsqlopenHelper.getWritableDatabase(),
					1, str_newordnumber, str_orddate,
					String.valueOf(d_ordtotal), "B");
			} else {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Order Svr Insert Error !!", "Order not sent, the groceries are kept");
			}
			//Server order details
			int int_norecs = 0;
			// The stored lines are read again so each can be posted under the new order number.
			Cursor tmp_secreccursor2 = tmp_lzsqlopenHelper.searchAllOrdprdsRecords(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
			if (tmp_secreccursor2.getCount() > 0) {
				int_norecs = tmp_secreccursor2.getCount();
				try {
					tmp_secreccursor2.moveToFirst();
					for (int i = 0; i < int_norecs; i++) {
						tmp_secreccursor2.getString(tmp_secreccursor2.getColumnIndex("ord_number"));
						String str_edtxtregprdnumber = tmp_secreccursor2.getString(tmp_secreccursor2.getColumnIndex("prd_number"));
						String str_edtxtregprdname = tmp_secreccursor2.getString(tmp_secreccursor2.getColumnIndex("prd_name"));
						int int_edtxtregprdqty = tmp_secreccursor2.getInt(tmp_secreccursor2.getColumnIndex("prd_qty"));
						double d_edtxtregprdprice = tmp_secreccursor2.getDouble(tmp_secreccursor2.getColumnIndex("prd_price"));
						String str_edtxtregprdqty = String.valueOf(int_edtxtregprdqty);
						String str_edtxtregprdprice = String.valueOf(d_edtxtregprdprice);
						if (ordprdpostaddParams != null) {ordprdpostaddParams.clearQuery();}
						else {ordprdpostaddParams = new Uri.Builder();}

						ordprdpostaddParams.appendQueryParameter("ord_number", str_newordnumber);
						ordprdpostaddParams.appendQueryParameter("prd_number", str_edtxtregprdnumber);
						ordprdpostaddParams.appendQueryParameter("prd_name", str_edtxtregprdname);
						ordprdpostaddParams.appendQueryParameter("prd_qty", str_edtxtregprdqty);
						ordprdpostaddParams.appendQueryParameter("prd_price", str_edtxtregprdprice);
						String cm_ordprdqueryparams = ordprdpostaddParams.build().getEncodedQuery();
						// up to three attempts per detail line
						boolean bln_prdsaved = false;
						for(int j=0; j<3; j++) {
							String cm_ordsvrprddtlsresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleneworddtlsscript.php", cm_ordprdqueryparams).toString();
						    if (cm_ordsvrprddtlsresult != null && cm_ordsvrprddtlsresult.trim().length() > 0 && cm_ordsvrprddtlsresult.contains("true")) {
								bln_prdsaved = true;
								break;
						    }
						}
						// A line that fails all three attempts clears bln_ordsvrsaved, and any
						// exception while reading the lines does the same.
						if (!bln_prdsaved) {bln_ordsvrsaved = false;}

						tmp_secreccursor2.moveToNext();
					}
				} catch (Exception e) {
					bln_ordsvrsaved = false;
					KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Loading selected groceries Error ", e.toString());
				}
			}
			tmp_secreccursor2.close();

			// the basket is emptied only once the order and all its lines are on the server
			if (bln_ordsvrsaved) {
			try {
				tmp_lzsqlopenHelper.deleteOrdprdRecord(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
			} catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2, "Order Grocery not cancelled", e.toString());}
			try {
				tmp_lzsqlopenHelper.deleteOrderRecord(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
			} catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Order not cancelled", e.toString());}
			}
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Temp Order Insert/Update Error ", e.toString());
		}
		return;
	}

	/**
	 * Formats the number after the given one as seven digits with leading zeros: 41 gives 0000042
	 * and 0 gives 0000001. A result of eight or more digits makes the substring end negative, and
	 * substring then throws StringIndexOutOfBoundsException.
	 */
	private String cm_createordernumber(int int_orglastordnumber) {
		String tmp_str = String.valueOf(int_orglastordnumber + 1).trim();
		String tmp_ordnumber = "0000000";
		return tmp_ordnumber.substring(0, 7 - tmp_str.length()) + tmp_str;
	}


	/**
	 * Reads the server's last order number; with several records the last one wins. Any failure
	 * returns 0, so cm_createordernumber then produces 0000001.
	 */
	private int cm_searchlastordernumber() {
		Uri.Builder ordlstpostParameters = new Uri.Builder();
		JSONArray jordlstArray = new JSONArray();
		JSONObject jsonordlst_data = new JSONObject();
		int int_lastordernumber = 0;

		ordlstpostParameters = new Uri.Builder();
		if(ordlstpostParameters != null) { ordlstpostParameters.clearQuery(); }


		try {
			String cm_ordlstfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktaleordlstschone.php", "").toString();
			if (cm_ordlstfromsvrresult != null) {
				try {
					if (cm_ordlstfromsvrresult.trim().length() > 0) {
						try {
							jordlstArray = new JSONArray(cm_ordlstfromsvrresult);
						} catch (Exception e) {jordlstArray = new JSONArray();}
						if (jordlstArray.length() > 0) {
							for(int i=0;i<jordlstArray.length();i++){
								jsonordlst_data = jordlstArray.getJSONObject(i);
								int_lastordernumber = jsonordlst_data.getInt("lst_number");

							}
						}
					}
				} catch (Exception e) {
					KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Last Order data ps Error", e.toString());
				}
			}
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Last Order Sch Error", e.toString());
		}
		return int_lastordernumber;
	}


	/**
	 * Reads the current_orders count from the helper; a null or empty cursor gives 0.
	 */
	private int cm_getcurrentordercount() {
		int int_norecs = 0;
		Cursor tmp_secreccursor;
		tmp_secreccursor = tmp_lzsqlopenHelper.getOrdcursRecordCount(tmp_lzsqlopenHelper.getWritableDatabase());
		if (tmp_secreccursor == null)  {
			int_norecs = 0;
		} else {
			if (tmp_secreccursor.getCount() > 0) {
				try {
					tmp_secreccursor.moveToFirst();
					int_norecs = tmp_secreccursor.getInt(tmp_secreccursor.getColumnIndex("current_orders"));
				} catch (Exception e) {}
			}
		}

		return int_norecs;
	}


	/**
	 * Starts payment for a confirmed order. For M it posts client, amount and order number to the
	 * payment script and classifies the reply; true means the reply reported success. Any other
	 * method is treated as cash on delivery and returns true after a message.
	 */
	private boolean cm_paymobilemoney(String str_ordpaymethod, String str_ordcltnumber, String str_newordnumber, double d_ordpayamount) {
		boolean bln_paymmstatus = false;
		Uri.Builder mmpostaddParams = new Uri.Builder();

		DecimalFormat tmp_deci2format = new DecimalFormat();
		tmp_deci2format.setGroupingSize(3);
		tmp_deci2format.setMaximumFractionDigits(2);
		JSONArray  jsonArray  = new JSONArray();
		String str_resultsStatus = "";
		String str_resultsStatusCode = "";
		String str_resultsTransactionReference = "";
		String str_resultsStatusMessage = "";
		String str_resultsTransactionStatus0 = "";
		String str_resultsTransactionStatus1 = "";
		String str_resultsErrorMessageCode = "";
		String str_resultsErrorMessage = "";
		JSONObject jsonobject  = new JSONObject();
		// The formatted amount is used only in messages; the raw double is what gets posted.
		String str_amounttopay =  tmp_deci2format.format(d_ordpayamount);



		if (str_ordpaymethod.compareTo("M") == 0) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"MOBILE MONEY PAYMENT", " UGX " + str_amounttopay + " for \nthis order using mobile money\n is being processed\n" +
									"Your Order number is " + str_newordnumber);
		if (mmpostaddParams != null) { mmpostaddParams.clearQuery(); }
			mmpostaddParams.appendQueryParameter("clt_number", str_ordcltnumber);
			// The amount is posted as the double's string form, for example 28500.0.
			mmpostaddParams.appendQueryParameter("cm_payamount", String.valueOf(d_ordpayamount));
			mmpostaddParams.appendQueryParameter("cm_payorderno", str_newordnumber);
			String cm_mmqueryparams ="";
			try{
				cm_mmqueryparams = mmpostaddParams.build().getEncodedQuery();
				String cm_mmsvrdbsresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalerealmmpayscript.php", cm_mmqueryparams).toString();
	        	if (cm_mmsvrdbsresult != null) {
					try {
						if (cm_mmsvrdbsresult.trim().length() == 0) {bln_paymmstatus = false;} else {
							// the reply is either an array or a single object
							try {
								jsonArray = new JSONArray(cm_mmsvrdbsresult);
							} catch (Exception e) {
								jsonArray = new JSONArray();
								jsonobject = new JSONObject(cm_mmsvrdbsresult);
								jsonArray.put(jsonobject);
									}
							if (jsonArray.length() <= 0) {bln_paymmstatus = false;} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json_data = jsonArray.getJSONObject(i);
									// Each field in a reply entry is itself a JSON object keyed by
									// position. A Status object whose key 0 holds OK therefore
									// yields OK here. With several entries, the last one's values
									// are kept.
									str_resultsStatus = new JSONObject(json_data.optString("Status").toString()).optString("0");
									str_resultsStatusCode = new JSONObject(json_data.optString("StatusCode").toString()).optString("0");
									str_resultsTransactionReference = new JSONObject(json_data.optString("TransactionReference").toString()).optString("0");
									str_resultsStatusMessage = new JSONObject(json_data.optString("StatusMessage").toString()).optString("0");
									str_resultsTransactionStatus0 = new JSONObject(json_data.optString("TransactionStatus").toString()).optString("0");
									// TransactionStatus is read at both key 0 and key 1; only the
									// key 0 value drives the outcome below.
									str_resultsTransactionStatus1 = new JSONObject(json_data.optString("TransactionStatus").toString()).optString("1");
									str_resultsErrorMessageCode = new JSONObject(json_data.optString("ErrorMessageCode").toString()).optString("0");
									str_resultsErrorMessage = new JSONObject(json_data.optString("ErrorMessage").toString()).optString("0");
								}
							}
						}
					} catch (Exception e) {}

					// There are four outcomes. OK with SUCCEEDED stores the transaction reference
					// on the placeholder order and returns true. An empty status means no usable
					// reply. FAILED clears the stored reference. Any other state stores the
					// reference and marks the payment pending through bln_unresolvedmmpay.
					if (str_resultsStatus.contains("OK") && str_resultsTransactionStatus0.contains("SUCCEEDED")) { //OK
						tmp_lzsqlopenHelper.updateOrderRefRecord(tmp_lzsqlopenHelper.getWritableDatabase(),
								"0000001", str_resultsTransactionReference);
						bln_unresolvedmmpay = false;
						bln_paymmstatus = true;
					} else {
						if (str_resultsStatus.trim().length() == 0) {
							KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Mobile Money", " Please check data/internet availability ");
							bln_unresolvedmmpay = false;
						} else {
							if (str_resultsTransactionStatus0.contains("FAILED")) {
								tmp_lzsqlopenHelper.updateOrderRefRecord(tmp_lzsqlopenHelper.getWritableDatabase(),
										"0000001", "");
								bln_unresolvedmmpay = false;
								KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Mobile Money", "Transaction Failed,\n Please make sure the \nbalance is enough");
							} else {
								tmp_lzsqlopenHelper.updateOrderRefRecord(tmp_lzsqlopenHelper.getWritableDatabase(),
										"0000001", str_resultsTransactionReference);
								bln_unresolvedmmpay = true;
								KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Mobile Money", "Transaction Started,\n Please authorize payment when asked");
							}
						}
						bln_paymmstatus = false;
	}


				}
			} catch (Exception e1) {KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Mobile Money", e1.toString());}


		} else {
			// Any method other than M is taken as cash on delivery and reported as accepted.
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"CASH PAYMENT", "Please prepare to pay\n UGX " + str_amounttopay + " " + "\nCash on Deliverly\nYour Order number is " + str_newordnumber);
bln_paymmstatus = true;
		}

		return bln_paymmstatus;
	}


	/**
	 * Asks the server for the state of a mobile money payment by its reference and returns true
	 * only when the reply shows OK with SUCCEEDED. A FAILED transaction also clears the stored
	 * reference on the placeholder order. No reply, an unreadable reply or any other state returns
	 * false and leaves the record alone.
	 */
	private boolean cm_resolvemmpay(String str_ordmmref) {
		boolean bln_mmpayresolved = false;
		Uri.Builder mmpostaddParams = new Uri.Builder();
		DecimalFormat tmp_deci2format = new DecimalFormat();
		tmp_deci2format.setGroupingSize(3);
		tmp_deci2format.setMaximumFractionDigits(2);
		JSONArray  jsonArray  = new JSONArray();
		String str_resultsStatus = "";
		String str_resultsStatusCode = "";
		String str_resultsTransactionReference = "";
		String str_resultsStatusMessage = "";
		String str_resultsTransactionStatus0 = "";
		String str_resultsTransactionStatus1 = "";
		String str_resultsErrorMessageCode = "";
		String str_resultsErrorMessage = "";
		JSONObject jsonobject  = new JSONObject();

if (mmpostaddParams != null) { mmpostaddParams.clearQuery(); }
		mmpostaddParams.appendQueryParameter("ord_mmref", str_ordmmref);
		String cm_mmqueryparams ="";
		try{
			cm_mmqueryparams = mmpostaddParams.build().getEncodedQuery();
			String cm_mmsvrdbsresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalerealmmstatuscheckscript.php", cm_mmqueryparams).toString();
			if (cm_mmsvrdbsresult != null) {
				try {
					if (cm_mmsvrdbsresult.trim().length() == 0) {bln_mmpayresolved = false;} else {
						// the reply is either an array or a single object
						try {
							jsonArray = new JSONArray(cm_mmsvrdbsresult);
						} catch (Exception e) {
							jsonArray = new JSONArray();
							jsonobject = new JSONObject(cm_mmsvrdbsresult);
							jsonArray.put(jsonobject);
						}
						if (jsonArray.length() <= 0) {bln_mmpayresolved = false;} else {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json_data = jsonArray.getJSONObject(i);
								str_resultsStatus = new JSONObject(json_data.optString("Status").toString()).optString("0");
								str_resultsStatusCode = new JSONObject(json_data.optString("StatusCode").toString()).optString("0");
								str_resultsTransactionReference = new JSONObject(json_data.optString("TransactionReference").toString()).optString("0");
								str_resultsStatusMessage = new JSONObject(json_data.optString("StatusMessage").toString()).optString("0");
								str_resultsTransactionStatus0 = new JSONObject(json_data.optString("TransactionStatus").toString()).optString("0");
								str_resultsTransactionStatus1 = new JSONObject(json_data.optString("TransactionStatus").toString()).optString("1");
								str_resultsErrorMessageCode = new JSONObject(json_data.optString("ErrorMessageCode").toString()).optString("0");
								str_resultsErrorMessage = new JSONObject(json_data.optString("ErrorMessage").toString()).optString("0");
							}
						}
					}
				} catch (Exception e) {KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"MM STATCK data ps Error", e.toString());}

				// The same reply shape as in cm_paymobilemoney is expected: position-keyed
				// objects, with TransactionStatus key 0 deciding the result.
				if (str_resultsStatus.contains("OK") && str_resultsTransactionStatus0.contains("SUCCEEDED")) { //OK
					bln_mmpayresolved = true;
				} else {
					if (str_resultsStatus.trim().length() == 0) {
							bln_mmpayresolved = false;
					} else {
						if (str_resultsTransactionStatus0.contains("FAILED")) {
							tmp_lzsqlopenHelper.updateOrderRefRecord(tmp_lzsqlopenHelper.getWritableDatabase(),
									"0000001", "");
							bln_mmpayresolved = false;
						} else {
							bln_mmpayresolved = false;
						}
					}
				}


			}
		} catch (Exception e1) {KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"MM STATCK Error !!", e1.toString());}

		return bln_mmpayresolved;
	}

	/**
	 * Toggles the plus, minus and update controls of a tapped grocery row. The row view is
	 * expected to hold a table: its second row has product number, price, quantity and amount at
	 * cells 0, 2, 3 and 4, and its third row has minus, plus and update buttons at cells 2, 4 and
	 * 6. Any cast or lookup failure is swallowed and the row stays as it was.
	 */
	private void cm_showbillqtychgrow(View v_org, boolean bln_hasfocus, double d_ordservicepct, double d_ordroyaltybal) {
		try {
			LinearLayout ll_grocerylistview = (LinearLayout)(v_org);
			TableRow tmptr_itemprcqty = null;
			TableRow tmptr_plusminus = null;
			TableLayout tl_grocerylisttable = (TableLayout) ll_grocerylistview.getChildAt(0);


			if (tl_grocerylisttable != null) {
				tmptr_itemprcqty = (TableRow) tl_grocerylisttable.getChildAt(1);
				final TextView tmptxtv_itemprdno = (TextView) tmptr_itemprcqty.getChildAt(0);
				final TextView tmptxtv_itemprice = (TextView) tmptr_itemprcqty.getChildAt(2);
				final TextView tmptxtv_itemqty = (TextView) tmptr_itemprcqty.getChildAt(3);
				final TextView tmptxtv_itemamt = (TextView) tmptr_itemprcqty.getChildAt(4);
				tmptr_plusminus = (TableRow) tl_grocerylisttable.getChildAt(2);
				final Button btn_tmpminus = (Button) tmptr_plusminus.getChildAt(2);
				final Button btn_tmpplus = (Button) tmptr_plusminus.getChildAt(4);
				final  Button btn_tmpcartupdate = (Button) tmptr_plusminus.getChildAt(6);
				// The listeners are rebound on every tap and capture this row's text views, so
				// they act on the row that was tapped.
				btn_tmpminus.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						cm_decreseitemqty(tmptxtv_itemprice, tmptxtv_itemqty, tmptxtv_itemamt);
					}
				});
				btn_tmpplus.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						cm_increaseitemqty(tmptxtv_itemprice, tmptxtv_itemqty, tmptxtv_itemamt);
					}
				});
				btn_tmpcartupdate.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						cm_cartupdate(tmptxtv_itemprdno, tmptxtv_itemqty);
						Toast.makeText(getApplicationContext(),"Cart Updated", Toast.LENGTH_LONG).show();
						// The bill is rebuilt after the write so row amounts and trailer totals
						// reflect the stored quantity.
						cm_reloadlistview(d_ordservicepct, d_ordroyaltybal);
					}
				});
			}

			// GONE becomes VISIBLE and anything else becomes GONE, so a second tap closes the
			// controls.
			if (tmptr_plusminus.getVisibility() == View.GONE) {
				tmptr_plusminus.setVisibility(View.VISIBLE);
			} else {
				tmptr_plusminus.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
		return;
	}


	/**
	 * Lowers the shown quantity by one and recomputes the shown amount; nothing is written until
	 * the update button is pressed. The quantity stops at 0. Example: quantity 3 at price 2,500
	 * becomes 2 with amount 5,000.
	 */
	private void cm_decreseitemqty(TextView vprice, TextView vqty, TextView vamt) {

		String str_qty;
		double d_qty;
		double d_price;
		double d_amt;
		int int_qty;
		DecimalFormat tmp_deci2format = new DecimalFormat();
		tmp_deci2format.setGroupingSize(3);
		tmp_deci2format.setMaximumFractionDigits(2);

		// Commas from the bill's grouping are removed before parsing.
		d_qty = Double.parseDouble(vqty.getText().toString().replace(",", ""));
		d_price = Double.parseDouble(vprice.getText().toString().replace(",", ""));
		if (d_qty <= 0) {} else {
			d_qty = d_qty - 1;
			int_qty = (int) d_qty;
			vqty.setText("" + int_qty);
			d_amt = d_qty * d_price;
			str_qty = tmp_deci2format.format(d_amt);
			vamt.setText(str_qty);
		}
		return;

	}

	/**
	 * Raises the shown quantity by one and recomputes the amount the same way. A quantity of 1000
	 * or more is left unchanged, so 1000 is the highest value the plus button reaches.
	 */
	private void cm_increaseitemqty(TextView vprice, TextView vqty, TextView vamt) {

		String str_qty;
		double d_qty;
		double d_price;
		double d_amt;
		int int_qty;
		DecimalFormat tmp_deci2format = new DecimalFormat();
		tmp_deci2format.setGroupingSize(3);
		tmp_deci2format.setMaximumFractionDigits(2);

		d_qty = Double.parseDouble(vqty.getText().toString().replace(",", ""));
		d_price = Double.parseDouble(vprice.getText().toString().replace(",", ""));
		if (d_qty >= 1000) {} else {
			d_qty = d_qty + 1;
			int_qty = (int) d_qty;
			vqty.setText("" + int_qty);
			d_amt = d_qty * d_price;
			str_qty = tmp_deci2format.format(d_amt);
			vamt.setText(str_qty);
		}
		return;

	}


	/**
	 * Writes the row's shown quantity to the stored line for its product.
	 */
	private void cm_cartupdate(TextView vprdno, TextView vqty) {
		String str_edtxtregordnumber = "";
		String str_edtxtregprdnumber = "";
		String str_edtxtregprdname = "";
		String str_edtxtregprdprice = "";
		// The quantity text may carry grouping commas, as in 1,000, which are removed before
		// Integer.parseInt.
		String str_edtxtregprdqty = vqty.getText().toString().trim().replace(",", "");
		String str_edtxtregprddesc = "";
		int int_edtxtregprdqty = 0;
		double d_edtxtregprdprice = 0;
		str_edtxtregprdnumber = vprdno.getText().toString().trim();
		if (str_edtxtregprdqty != null) {
			if (str_edtxtregprdqty.trim().length() > 0) {
				int_edtxtregprdqty = Integer.parseInt(str_edtxtregprdqty);
			}
		}
		try {
			// A quantity of 0 deletes the stored line; any other value updates its quantity.
			if (int_edtxtregprdqty == 0) {
				tmp_lzsqlopenHelper.deletecartOrdprdRecordbyprd(tmp_lzsqlopenHelper.getWritableDatabase(), str_edtxtregprdnumber);
			} else {
				tmp_lzsqlopenHelper.updatecartOrdprdRecordbyprd(tmp_lzsqlopenHelper.getWritableDatabase(), str_edtxtregprdnumber,
						int_edtxtregprdqty);
			}
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Temp Order Grocery Insert/Update Error ", e.toString());
		}

		return;
	}

	/**
	 * Fetches client details from the server. With a client number it reads that client, sending
	 * str_glbcltnumber rather than the argument. With an empty number it reads the last client
	 * number into int_glblastclientnumber instead. Either way the returned Intent carries every
	 * CLT_ key, empty or 0 where nothing was read, plus market number and name lists.
	 */
	private Intent cm_searchcurrentclt(String str_clientno) {
		Intent tmp_intent =new Intent();
		ArrayList<KtaleMarketitem> tmp_mktlist = new ArrayList<>();
		ArrayList<String> tmp_mktnos = new ArrayList<String>();
		ArrayList<String> tmp_mktnames = new ArrayList<String>();

		Uri.Builder itmpostParameters = new Uri.Builder();
		JSONArray itmjArray = new JSONArray();
		JSONObject itmjson_data = new JSONObject();

		Uri.Builder tipspostParameters = new Uri.Builder();
		JSONArray jArray = new JSONArray();
		JSONObject json_data = new JSONObject();

		String str_edtxtregfname = "";
		String str_edtxtreglname = "";
		String str_edtxtregimeino = "";
		String str_edtxtregphoneno = "";
		String str_edtxtregmmphoneno = "";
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

		// Reset on each call; the empty-number branch below sets it to 0 before asking the server.
		int_glblastclientnumber = 1;
		double d_cltroyaltybal = 0;

		itmpostParameters = new Uri.Builder();
		if(itmpostParameters != null) { itmpostParameters.clearQuery(); }


		if (str_clientno.trim().length() > 0) {

			try {
				itmpostParameters.appendQueryParameter("clt_number", str_glbcltnumber);
				String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
				String cm_tipsfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalecltschone.php", cm_itmqueryparams).toString();
				if (cm_tipsfromsvrresult != null) {
					try {
						if (cm_tipsfromsvrresult.trim().length() > 0) {
							try {
								jArray = new JSONArray(cm_tipsfromsvrresult);
							} catch (Exception e) {jArray = new JSONArray();}
							if (jArray.length() > 0) {
								for(int i=0;i<jArray.length();i++){
									json_data = jArray.getJSONObject(i);
									String str_edtxtregcategory =  json_data.getString("clt_category");
									str_edtxtregfname =  json_data.getString("clt_fname");
									str_edtxtreglname =  json_data.getString("clt_lname");
									str_edtxtregimeino =  json_data.getString("clt_imeinumber");
									str_edtxtregphoneno =  json_data.getString("clt_cellphoneno");
									str_edtxtregmmphoneno =  json_data.getString("clt_mmoneyphone");
									str_edtxtregaltphoneno =  json_data.getString("clt_altcellphoneno");
									str_edtxtregemail =  json_data.getString("clt_email");
									str_edtxtregresidence =  json_data.getString("clt_residence");
									str_edtxtreglcvillage =  json_data.getString("clt_locality");
									str_edtxtreglat =  json_data.getString("clt_latitude");
									str_edtxtreglong =  json_data.getString("clt_longitude");
									str_edtxtregrcvname =  json_data.getString("clt_rcvnames");
									str_edtxtregrcvphone =  json_data.getString("clt_rcvcellphoneno");
									str_edtxtregrcvmkt =  json_data.getString("mkt_number");
									str_edtxtregrcvlcvillage =  json_data.getString("clt_rcvlocality");
									str_edtxtregrcvlat =  json_data.getString("clt_rcvlatitude");
									str_edtxtregrcvlong =  json_data.getString("clt_rcvlongitude");
									str_edtxtregrcvresidence =  json_data.getString("clt_rcvresidence");
									// clt_royaltybal is read as a double and becomes the order's
									// loyalty balance in cm_searchincompleteorder.
									d_cltroyaltybal  =  json_data.getDouble("clt_royaltybal");
									str_edtxtregstatus =  json_data.getString("clt_status");
								}
							}
						}
					} catch (Exception e) {
						KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Client data ps Error", e.toString());
					}
				}
			} catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Client Sch Error", e.toString());
			}
		}
		if (str_clientno.trim().length() == 0) {
			Uri.Builder cltlstpostParameters = new Uri.Builder();
			JSONArray jcltlstArray = new JSONArray();
			JSONObject jsoncltlst_data = new JSONObject();
			cltlstpostParameters = new Uri.Builder();
			if (cltlstpostParameters != null) {
				cltlstpostParameters.clearQuery();
			}
			try {
				int_glblastclientnumber = 0;
				String cm_cltlstqueryparams = cltlstpostParameters.build().getEncodedQuery();
				String cm_cltlstfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalecltlstschone.php", "").toString();
				if (cm_cltlstfromsvrresult != null) {
					try {
						if (cm_cltlstfromsvrresult.trim().length() > 0) {
							try {
								jcltlstArray = new JSONArray(cm_cltlstfromsvrresult);
							} catch (Exception e) {
								jcltlstArray = new JSONArray();
							}
							if (jcltlstArray.length() > 0) {
								for (int i = 0; i < jcltlstArray.length(); i++) {
									jsoncltlst_data = jcltlstArray.getJSONObject(i);
									int_glblastclientnumber = jsoncltlst_data.getInt("lst_number");

								}
							}
						}
					} catch (Exception e) {
						KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Client data ps Error", e.toString());
					}
				}
			} catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Client last num Sch Error", e.toString());
			}
		}
		tmp_intent.putExtra("CLT_FNAME",  str_edtxtregfname);
		tmp_intent.putExtra("CLT_LNAME", str_edtxtreglname);
		tmp_intent.putExtra("CLT_IMEINO", str_edtxtregimeino);
		tmp_intent.putExtra("CLT_PHONE", str_edtxtregphoneno);
		tmp_intent.putExtra("CLT_MMPHONE", str_edtxtregmmphoneno);
		tmp_intent.putExtra("CLT_ALTPHONE", str_edtxtregaltphoneno);
		tmp_intent.putExtra("CLT_EMAIL", str_edtxtregemail);
		tmp_intent.putExtra("CLT_LCVILLAGE", str_edtxtreglcvillage);
		tmp_intent.putExtra("CLT_RESIDENCE", str_edtxtregresidence);
		tmp_intent.putExtra("CLT_LAT", str_edtxtreglat);
		tmp_intent.putExtra("CLT_LONG", str_edtxtreglong);
		tmp_intent.putExtra("CLT_LCVILLAGE", str_edtxtreglcvillage);
		tmp_intent.putExtra("CLT_RCVNAME", str_edtxtregrcvname);
		tmp_intent.putExtra("CLT_RCVPHONE", str_edtxtregrcvphone);
		tmp_intent.putExtra("CLT_RCVLAT", str_edtxtregrcvlat);
		tmp_intent.putExtra("CLT_RCVLONG", str_edtxtregrcvlong);
		tmp_intent.putExtra("CLT_RCVLCVILLAGE", str_edtxtregrcvlcvillage);
		tmp_intent.putExtra("CLT_RCVRESIDENCE", str_edtxtregrcvresidence);
		tmp_intent.putExtra("CLT_MKT", str_edtxtregrcvmkt);
		tmp_intent.putExtra("CLT_ROYALTYBAL", d_cltroyaltybal);
		tmp_intent.putExtra("CLT_STATUS", str_edtxtregstatus);
		if (tmp_intent != null) {
			if (tmp_mktlist == null)  {tmp_mktlist = new ArrayList<>();} else {
				tmp_mktlist.clear();
			}
			if (tmp_mktnos == null)  {tmp_mktnos = new ArrayList<String>();} else {
				tmp_mktnos.clear();
			}
			if (tmp_mktnames == null)  {tmp_mktnames = new ArrayList<String>();} else {
				tmp_mktnames.clear();
			}
			// Index 0 of the market list is the header row and is skipped. When the lookup fails,
			// the list's only row is the fallback message, also at index 0, so both lists come
			// back empty.
			tmp_mktlist =    cm_searchallmkters("");
			if (tmp_mktlist != null) {
				for (int i = 0; i < tmp_mktlist.size(); i++) {
					if (i != 0) {
						// do not add the header row
						tmp_mktnos.add(tmp_mktlist.get(i).getstr_no());
						tmp_mktnames.add(tmp_mktlist.get(i).getstr_name());
					}

				}
			}
			tmp_intent.putExtra("BUY_MKTNOS", tmp_mktnos);
			tmp_intent.putExtra("BUY_MKTNAMES", tmp_mktnames);
		}

		return tmp_intent;
	}


	/**
	 * Fetches every market from the server and returns display rows: a header row followed by one
	 * row per market, or a single fallback message row when nothing was read.
	 */
	private ArrayList<KtaleMarketitem> cm_searchallmkters(String str_mkterno) {

		ArrayList<KtaleMarketitem> strlist_mkterrecs = new ArrayList<>();
		KtaleMarketitem str_mkterrec =new KtaleMarketitem();
		Intent tmp_intent =new Intent();

		Uri.Builder itmpostParameters = new Uri.Builder();
		JSONArray itmjArray = new JSONArray();
		JSONObject itmjson_data = new JSONObject();

		Uri.Builder tipspostParameters = new Uri.Builder();
		JSONArray jArray = new JSONArray();
		JSONObject json_data = new JSONObject();

		itmpostParameters = new Uri.Builder();
		if(itmpostParameters != null) { itmpostParameters.clearQuery(); }


		try {
			String str_edtxtregmktcategory = "";
			String str_edtxtregmktname = "";
			String tmp_mktnum = "";
			String str_edtxtregmktlcvillage = "";
			String str_edtxtregmktlat = "";
			String str_edtxtregmktlong = "";
			String str_edtxtregmktgrade = "";
			itmpostParameters.appendQueryParameter("mkt_number", "0");
			String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
			String cm_tipsfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(str_specialfolder + "cmktalemktschall.php", "").toString();
			if (cm_tipsfromsvrresult != null) {
				try {
					if (cm_tipsfromsvrresult.trim().length() > 0) {
						try {
							jArray = new JSONArray(cm_tipsfromsvrresult);
						} catch (Exception e) {jArray = new JSONArray();}
						if (jArray.length() > 0) {
							for(int i=0;i<jArray.length();i++){

								json_data = jArray.getJSONObject(i);
								if (json_data != null) {
									str_edtxtregmktcategory =  json_data.getString("mkt_category");
									str_edtxtregmktname =  json_data.getString("mkt_name");
									if (str_edtxtregmktname == null) {str_edtxtregmktname = "";}
									tmp_mktnum =  json_data.getString("mkt_number");
									if (tmp_mktnum == null) {tmp_mktnum = "";}
									str_edtxtregmktlcvillage =  json_data.getString("mkt_locality");
									str_edtxtregmktlat =  json_data.getString("mkt_latitude");
									str_edtxtregmktlong =  json_data.getString("mkt_longitude");
									str_edtxtregmktgrade =  json_data.getString("mkt_grade");
									// The header is inserted together with the first market, so a
									// reply with no markets leaves the list empty and triggers the
									// fallback below.
									if (i == 0) {
										strlist_mkterrecs.clear();
										str_mkterrec = new KtaleMarketitem();
										str_mkterrec.setstr_no("No.");
										str_mkterrec.setstr_name("Name");
										str_mkterrec.setstr_location("Location");
										str_mkterrec.setstr_grade("Grade");
										strlist_mkterrecs.add(str_mkterrec);
									}
									str_mkterrec = new KtaleMarketitem();
									str_mkterrec.setstr_no(tmp_mktnum);
									str_mkterrec.setstr_name(str_edtxtregmktname);
									str_mkterrec.setstr_location(str_edtxtregmktlcvillage);
									str_mkterrec.setstr_grade(str_edtxtregmktgrade);
									strlist_mkterrecs.add(str_mkterrec);
								}
							}
						}

					}
				} catch (Exception e) {
					KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Market data ps Error", e.toString());
				}
			}
		} catch(Exception e) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCShoppingActivity.this, 2,"Market Sch Error", e.toString());
		}
		if (strlist_mkterrecs.size() == 0) {
			strlist_mkterrecs.clear();
			str_mkterrec =new KtaleMarketitem();
			str_mkterrec.setstr_no("");
			str_mkterrec.setstr_name("No Martets Found or No Internet");
			str_mkterrec.setstr_location("" );
			str_mkterrec.setstr_grade("");
			strlist_mkterrecs.add(str_mkterrec);
		}

		return strlist_mkterrecs;
	}

	/**
	 * Computes the service fee from the subtotal by bands. Up to 30000 the fee is a flat 6000;
	 * above 30000, 50000, 100000 and 200000 it is 20%, 15%, 12% and 8%. Examples: 25000 gives
	 * 11000, 40000 gives 13000, 80000 gives 17000, and 150000 gives 20000.
	 */
	private double  cm_getservicefee(double d_subtotal) {
		double dtmp_subtotal = d_subtotal;
		double dtmp_fee = 0;
		int int_servicebundle = 0;
		if (dtmp_subtotal <= 30000) { int_servicebundle = 0;}
		if (dtmp_subtotal > 30000 && dtmp_subtotal <= 50000) { int_servicebundle = 1;}
		if (dtmp_subtotal > 50000 && dtmp_subtotal <= 100000) { int_servicebundle = 2;}
		if (dtmp_subtotal > 100000 && dtmp_subtotal <= 200000) { int_servicebundle = 3;}
		if (dtmp_subtotal > 200000) { int_servicebundle = 4;}
		switch(int_servicebundle) {
			case 0: dtmp_fee =  6000;
				break;
			case 1: dtmp_fee =  20 * dtmp_subtotal / 100;
				break;
			case 2: dtmp_fee =  15 * dtmp_subtotal / 100;
				break;
			case 3: dtmp_fee =  12 * dtmp_subtotal / 100;
				break;
			case 4: dtmp_fee =  8 * dtmp_subtotal / 100;
				break;
			default: dtmp_fee =  0;
				break;
		}
		// The band fee is capped at 20000, then 5000 is added and the sum is capped at 20000
		// again, so the result lies between 11000 and 20000. At a band edge the fee can fall:
		// 50000 gives 15000, while 50001 gives about 12500.
		if (dtmp_fee > 20000) {dtmp_fee = 20000;}
		double dtmp_servicefee =  dtmp_fee + 5000;
		if (dtmp_servicefee > 20000) {dtmp_servicefee = 20000;}
		return dtmp_servicefee;
	}

	/**
	 * Adapter for the bill list. It reads strlistbillitems on every call, so replacing that field
	 * and calling notifyDataSetChanged is enough to show a rebuilt bill.
	 */
	class cm_smalltxtadapter extends BaseAdapter {
		private LayoutInflater inflater;
		public cm_smalltxtadapter() {
			inflater = (LayoutInflater) LayoutInflater.from(KtaleCShoppingActivity.this);
		}
		@Override
		public int getCount() {
			return strlistbillitems.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.ll_customlistviewtextviewitem, parent, false);

			// A new row view is inflated for every position rather than reusing convertView, so
			// the bold styling applied to position 0 never carries over to another row. With an
			// empty cart, the No Groceries row is at position 0 and is shown bold as well.
			TextView tmptxtv_itemnumber = (TextView)view.findViewById(R.id.id_customlistviewtextviewitem);
			tmptxtv_itemnumber.setText(strlistbillitems.get(position).getstr_no());

			TextView tmptxtv_itemno = (TextView)view.findViewById(R.id.id_customlistviewtextviewno);
			tmptxtv_itemno.setText(strlistbillitems.get(position).getstr_no());
			TextView tmptxtv_itemname = (TextView)view.findViewById(R.id.id_customlistviewtextviewname);
			tmptxtv_itemname.setText(strlistbillitems.get(position).getstr_name());
			TextView tmptxtv_itemprice = (TextView)view.findViewById(R.id.id_customlistviewtextviewprice);
			tmptxtv_itemprice.setText(strlistbillitems.get(position).getstr_price());

			TextView tmptxtv_itemqty = (TextView)view.findViewById(R.id.id_customlistviewtextviewqty);
			tmptxtv_itemqty.setText(strlistbillitems.get(position).getstr_quantity());

			TextView tmptxtv_itemamt = (TextView)view.findViewById(R.id.id_customlistviewtextviewamt);
			tmptxtv_itemamt.setText(strlistbillitems.get(position).getstr_amount());

			// header row in bold
			if (position == 0) {
				((TextView)view.findViewById(R.id.id_customlistviewtextviewno)).setTypeface(Typeface.DEFAULT_BOLD);
				((TextView)view.findViewById(R.id.id_customlistviewtextviewname)). setTypeface(Typeface.DEFAULT_BOLD);
				((TextView)view.findViewById(R.id.id_customlistviewtextviewprice)). setTypeface(Typeface.DEFAULT_BOLD);
				((TextView)view.findViewById(R.id.id_customlistviewtextviewqty)). setTypeface(Typeface.DEFAULT_BOLD);
				((TextView)view.findViewById(R.id.id_customlistviewtextviewamt)). setTypeface(Typeface.DEFAULT_BOLD);
			}
			return view;


		}
	}

}
