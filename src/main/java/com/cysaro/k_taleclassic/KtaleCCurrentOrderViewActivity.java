/*
 * Shows one existing order fetched from the server and lets the user end the screen with a Cancel
 * or Receive action. onCreate fetches the order header (cm_searchserverorder) together with the
 * buyer and courier choice lists. It copies that header into the form and spinners
 * (cm_updateorderform), then fetches the order lines (cm_searchallsvrordprders) into
 * strlistbillitems, which the inner adapter renders. intnt_loadedorder and strlistbillitems are
 * shared state: the form loader must run before reloads and before the result Intent is built,
 * because both read intnt_loadedorder. Either button packs form text and the loaded amounts into a
 * RESULT_OK Intent and finishes, while a quantity edit goes to a child activity and its result is
 * written to the local database before the list is refetched.
 */
package com.cysaro.k_taleclassic;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KtaleCCurrentOrderViewActivity extends AppCompatActivity {

	/**
	 * Database version and file name that lz_opendatabase passes to KtaleCSQLOpenHelper; the name
	 * is set to null again when the screen exits or is destroyed.
	 */
	public int int_cdxglobaldbsversion=4;
	public String str_cdxglobaldbsname="akatale.db";

	/**
	 * Request codes for child activities; onActivityResult acts only on
	 * GROCERY_ENTERQTY_REQUESTCODE, which cm_displaynewormodify uses when it opens the quantity
	 * screen.
	 */
	static final int GROCERY_SELECT_REQUESTCODE = 18;
	static final int GROCERY_ENTERQTY_REQUESTCODE = 19;
	
	/**
	 * Base address that each server script name (for example the order, order-lines, buyer and
	 * courier searches) is appended to before posting.
	 */
	static String str_specialfolder="https://www.orders.example/ktlphp/";
	/**
	 * Stays null until lz_opendatabase assigns it, and cm_updateprder is the only method here that
	 * calls lz_opendatabase.
	 */
	private KtaleCSQLOpenHelper tmp_lzsqlopenHelper;
	/**
	 * Single slot holding the product number picked from the list; cm_displaynewormodify trims and
	 * rewrites slot 0, and cm_searchsvrcurrentprd posts slot 0 as prd_number.
	 */
	String[] str_glbprdnumber = {""};
	ArrayList<String> strlist_svrprders = new ArrayList<String>();
	/**
	 * Rows the adapter draws, in order: a header row, one row per ordered product, then Subtotal,
	 * Service Fee and Total rows; an empty server reply gives a single "No Groceries" row instead.
	 */
	ArrayList<KtaleCbillitem> strlistbillitems = new ArrayList<KtaleCbillitem>();
	/**
	 * Adapter over strlistbillitems; it reads the field on every call, so replacing the field and
	 * then notifying is enough to refresh the list.
	 */
	cm_smalltxtadapter cm_prdorditems = null;
	/**
	 * Order most recently shown in the form; cm_updateorderform replaces it, and cm_reloadlistview
	 * and cm_ordsumdtlsupdate read order number, amounts, market and residence from it.
	 */
	Intent intnt_loadedorder = new Intent();
	
	/**
	 * Builds the screen in a fixed order: header fetch, form fill, line fetch, adapter, then
	 * button wiring. Network calls are made directly here, so the screen appears only after they
	 * return.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the action-bar feature can throw once content is set or on some themes; any
		// failure is ignored and the layout is still set.
		try {
	        requestWindowFeature(Window.FEATURE_ACTION_BAR);
		}
		catch (Exception e) {
		}
		setContentView(R.layout.ll_neworderhist);
		// Any action-bar styling failure, such as a missing support action bar or a bad colour
		// string, is ignored so the rest of the screen still builds.
		try {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.app_actionbarstrbg))));
			getSupportActionBar().setIcon(R.mipmap.ic_launcher);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// A zero value with the DISPLAY_HOME_AS_UP mask clears only the up-arrow flag and
			// leaves the other display options as they were.
			getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
		}
		catch (Exception e) {
		}

		Intent newmodreg_intent = getIntent();
		Intent tmpord_intent = new Intent();

		    String tmp_ordernumber = "";
		    
		    boolean bln_neworder =true;

			// NEWMOD is read only on a fresh start; when the activity is recreated from saved
			// state the flag keeps its default of true and is later sent back as NEWMOD in the
			// result.
			if (savedInstanceState == null) {
				bln_neworder=newmodreg_intent.getBooleanExtra("NEWMOD",true);
			}
			// The order number comes from the launching Intent every time and drives both the
			// header and the line requests.
			tmp_ordernumber=newmodreg_intent.getStringExtra("ORD_NUMBER");
		
		// Always returns a filled Intent: if the request or parsing fails, every field keeps its
		// empty or zero default rather than returning null.
		tmpord_intent = cm_searchserverorder(tmp_ordernumber);
		
		// Service percentage as reported by the server; the final copy exists so the anonymous
		// listener below can capture it.
		final double d_ordservicepct = tmpord_intent.getDoubleExtra("ORD_SERVICEPCT", 0.0);
		final double d_copyordservicepct = d_ordservicepct;
		
		//Update Form Contents
		cm_updateorderform(tmpord_intent);
		
		// cm_updateorderform, called just above, has already stored tmpord_intent in
		// intnt_loadedorder, which later reloads need for the order number.
		strlistbillitems = cm_searchallsvrordprders(tmp_ordernumber,d_ordservicepct);
		
		// The adapter reads strlistbillitems by field, so it must be created after the list is
		// assigned above.
		cm_prdorditems = new cm_smalltxtadapter();
		ListView listView = (ListView) findViewById(R.id.id_neworderlistv);
	    listView.setAdapter(cm_prdorditems);
	    
	    final ArrayList<KtaleCbillitem> finalStrlist_svrprders = strlistbillitems;

	    // Not attached to the list view
	    new AdapterView.OnItemClickListener()  {
	                  @Override
	                  public void onItemClick(AdapterView<?> adapterView, View view,  final int position, long id) {
	            // Position 0 is the header row and is skipped. The trailing total rows carry an
	            // empty number, which cm_displaynewormodify rejects through its length check.
	            if (position>0) {
	            	str_glbprdnumber[0] = finalStrlist_svrprders.get(position).getstr_no();
	            	cm_displaynewormodify(false,d_copyordservicepct);
	            	cm_reloadlistview(d_copyordservicepct);
	            }
	            }
	         };
	    
	    // The toggle button switches between the summary and detail layouts.
	    final Button btn_ordsumdtltoggle = (Button) findViewById(R.id.id_btnorddtlsumtoggle);
	    // Any product gives at least five rows (header, product, three totals), while the "No
	    // Groceries" case gives one, so only a loaded order flips the layout once at start.
	    if (strlistbillitems.size()>1) {
	    	cm_toggleordsumdtls(btn_ordsumdtltoggle);
	    }
	    
	    btn_ordsumdtltoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	cm_toggleordsumdtls(v);
            }

	        });

	    
	    final boolean finalBln_neworder = bln_neworder;
		// Cancel and Receive differ only in the ORD_ACTION text; both return RESULT_OK with
		// ORD_CONFIRM true and finish the screen.
		final Button btn_ordcancel = (Button) findViewById(R.id.id_btnordcancel);
		btn_ordcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cm_ordsumdtlsupdate(finalBln_neworder,true,"CANCEL");
        		}
		});

        final Button btn_payupdate = (Button) findViewById(R.id.id_btnordconfirm);
		// The confirm button's layout text is replaced here; cm_updateorderform may already have
		// hidden it for orders with a final status.
		btn_payupdate.setText("Receive");
        btn_payupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	cm_ordsumdtlsupdate(finalBln_neworder,true,"RECEIVED");
            }
        });
        
        // The summary-update button is hidden on this screen.
        final Button btn_ordsumupdate = (Button) findViewById(R.id.id_btnordsumupdate);
        btn_ordsumupdate.setVisibility(View.GONE);

	    
		}
		
		/**
		 * Drops references and closes the database, then lets the framework finish. No setResult
		 * is made on this path, so the caller receives RESULT_CANCELED.
		 */
		@Override
	 	//Back soft key to close app
	    public void onBackPressed() {
		    cm_exitactivity();
		    super.onBackPressed();
		    return;
	    }
		
		/**
		 * Nulls the shared lists, adapter and helper references and closes the database; any
		 * exception thrown here is ignored.
		 */
		private void cm_exitactivity() {
		try {
			str_glbprdnumber = null;
			tmp_lzsqlopenHelper = null;
			str_cdxglobaldbsname = null;
			strlist_svrprders = null;
			cm_prdorditems = null;
			strlistbillitems = null;
			lz_closedatabase();
		}
		catch (Exception e) {
		}	
	}    

	/**
	 * Refetches the order lines from the server for the order number stored in intnt_loadedorder
	 * and swaps the new list into the field the adapter reads.
	 */
	void cm_reloadlistview(double d_rate) {
		//Refresh the listview
		strlistbillitems = cm_searchallsvrordprders(intnt_loadedorder.getStringExtra("ORD_NUMBER"), d_rate);
		// Needed because the adapter holds no copy of its own; without this call the list would
		// keep drawing stale row counts.
		cm_prdorditems.notifyDataSetChanged();
	}
	
	/**
	 * Builds the result Intent for the caller from two sources. Names, dates, payment and receiver
	 * fields come from the on-screen EditTexts, while category, items, amounts, service, total,
	 * market and residence come from intnt_loadedorder. BUY_NUMBER, CRY_NUMBER and
	 * ORD_CURRENTSTATUS are sent as empty strings. It then sets RESULT_OK, closes the database and
	 * finishes.
	 */
	void cm_ordsumdtlsupdate(boolean bln_ordnewmod, boolean bln_ordconfirm,String str_action) {
		
		Intent tmp_updateordintent = new Intent();
		// Order Summary
		int int_ordcategory = intnt_loadedorder.getIntExtra("ORD_CATEGORY", 0);
		
		String str_ordnumber = "";
		String str_ordlname = "";
		String str_ordfname = "";
		String str_orddate ="";
		String str_ordpaymethod = "";
		String str_ordpaystatus = "";
		String str_orddesc = "";
				
		String str_cltnumber ="";
		String str_buynumber ="";
		// Market number and receiver residence are taken from the loaded order, not from the form,
		// so edits to form fields cannot change them.
		String str_mktnumber = intnt_loadedorder.getStringExtra("MKT_NUMBER");
		String str_crynumber ="";
		
		String str_ordrcvcellphoneno = "";
		String str_ordrcvnames = "";
		String str_ordrcvresidence = intnt_loadedorder.getStringExtra("ORD_RCVRESIDENCE");
		String str_ordrcvlocality = "";
		String str_ordrcvlongitude ="";
		String str_ordrcvlatitude= "";
		
		// Totals are the server's stored values from the header request, not the totals recomputed
		// for the list rows.
		int int_orditems = intnt_loadedorder.getIntExtra("ORD_ITEMS", 0);
		double d_ordamount = intnt_loadedorder.getDoubleExtra("ORD_AMOUNT", 0.0);
		double d_ordservice = intnt_loadedorder.getDoubleExtra("ORD_SERVICE", 0.0);
		double d_ordservicepct = intnt_loadedorder.getDoubleExtra("ORD_SERVICEPCT", 0.0);
		double d_ordtotal = intnt_loadedorder.getDoubleExtra("ORD_TOTAL", 0.0);
		String str_ordcurrentstatus = "";
		
		// Get Form Controls
		final EditText edtxtordstatus = (EditText) findViewById(R.id.id_edtxtordstatus);
		final EditText tmp_edtxtordcltnumber = (EditText)
				findViewById(R.id.id_edtxtordcltnumber);
		final EditText tmp_edtxtordfname = (EditText)
				findViewById(R.id.id_edtxtregfname);
		final EditText tmp_edtxtordlname = (EditText)
				findViewById(R.id.id_edtxtreglname);
		final EditText tmp_edtxtordnumber = (EditText)
				findViewById(R.id.id_edtxtordnumber);
		final EditText tmp_edtxtorddate = (EditText)
				findViewById(R.id.id_edtxtorddate);
		final EditText tmp_edtxtorddesc = (EditText)
				findViewById(R.id.id_edtxtorddesc);
		final EditText tmp_edtxtordpaymethod = (EditText)
				findViewById(R.id.id_edtxtordpaymethod);
		final EditText tmp_edtxtvordpaystatus = (EditText)
				findViewById(R.id.id_edtxtvordpaystatus);
		final EditText edtxtorddelvaddress = (EditText)
				findViewById(R.id.id_edtxtorddelvaddress);
		final EditText tmp_edtxtordrcvname = (EditText)
				findViewById(R.id.id_edtxtordrcvname);
		final EditText tmp_edtxtordrcvphone = (EditText)
				findViewById(R.id.id_edtxtordrcvphone);
		final EditText tmp_edtxtordrcvlcvillage = (EditText)
				findViewById(R.id.id_edtxtordrcvlcvillage);
		final EditText edtxtvordrcvphyaddr = (EditText)
				findViewById(R.id.id_edtxtvordrcvphyaddr);
		final EditText tmp_edtxtordrcvlat = (EditText)
				findViewById(R.id.id_edtxtordrcvlat);
		final EditText tmp_edtxtordrcvlong = (EditText)
				findViewById(R.id.id_edtxtordrcvlong);
		
		// If reading any field throws, the fields before it keep their text and the rest stay
		// empty; a message is shown and the Intent is still built below.
		try {
			str_cltnumber =tmp_edtxtordcltnumber.getText().toString();
			str_ordnumber = tmp_edtxtordnumber.getText().toString();
			str_ordlname = tmp_edtxtordlname.getText().toString();
			str_ordfname = tmp_edtxtordfname.getText().toString();
			str_orddate = tmp_edtxtorddate.getText().toString();
			str_orddesc = tmp_edtxtorddesc.getText().toString();
			str_ordpaymethod= tmp_edtxtordpaymethod.getText().toString();
			str_ordpaystatus= tmp_edtxtvordpaystatus.getText().toString();
			str_ordrcvnames= tmp_edtxtordrcvname.getText().toString();
			str_ordrcvcellphoneno = tmp_edtxtordrcvphone.getText().toString();
			str_ordrcvlocality = tmp_edtxtordrcvlcvillage.getText().toString();
			str_ordrcvlatitude= tmp_edtxtordrcvlat.getText().toString();
			str_ordrcvlongitude= tmp_edtxtordrcvlong.getText().toString();
		}
		catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(this,2,"cm_updateorderform: txt 2 form Error ", e.toString());
        }
		
		try {
			if (bln_ordnewmod) {
				tmp_updateordintent.putExtra("NEWMOD", true);
			}
			else {
				tmp_updateordintent.putExtra("NEWMOD", false);
			}			
			if (bln_ordconfirm) {
				tmp_updateordintent.putExtra("ORD_CONFIRM", true);
			}
			else {
				tmp_updateordintent.putExtra("ORD_CONFIRM", false);
			}
			// ORD_ACTION carries the button's action text, "CANCEL" or "RECEIVED", so the caller
			// can tell the two buttons apart.
			tmp_updateordintent.putExtra("ORD_ACTION",str_action);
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
			tmp_updateordintent.putExtra("ORD_CURRENTSTATUS", str_ordcurrentstatus);
		}
		catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(this,2,"cm_searchincompleteorder: Pre-form Error ", e.toString());
        }

		// The result must be set before finish so the caller's onActivityResult receives this
		// Intent.
		setResult(RESULT_OK,tmp_updateordintent);
		
		// The helper may be null on this path because only cm_updateprder opens it;
		// lz_closedatabase reports any close failure through its own handler.
		lz_closedatabase();
		finish();
	}
	
	    /**
	     * Swaps which of the summary and detail layouts is visible and relabels the button. On
	     * switching back to summary with more than four rows, the label shows rows minus four, the
	     * header and three total rows, which is the product count.
	     */
	    void cm_toggleordsumdtls(View v) {
	    	Button tmp_togglebtn = (Button) v;
			
			LinearLayout ll_ordsummary = (LinearLayout) findViewById(R.id.id_llytordsummary);
			LinearLayout ll_orddetails = (LinearLayout) findViewById(R.id.id_llytorddetails);
			
			// isShown is false when the summary layout or any of its ancestors is hidden, and that
			// case takes the branch that shows the summary.
			if (ll_ordsummary.isShown()) {
				ll_ordsummary.setVisibility(View.GONE);
				ll_orddetails.setVisibility(View.VISIBLE);
				tmp_togglebtn.setText("Summary");
			}
			else {
				ll_ordsummary.setVisibility(View.VISIBLE);
				ll_orddetails.setVisibility(View.GONE);
				// Worked example: two products give 2 + 4 = 6 rows, so the label reads "Selected:
				// 2".
				if (strlistbillitems.size()>4) { 
					tmp_togglebtn.setText("Selected: "+ (strlistbillitems.size()-4));
				}
				else {
					tmp_togglebtn.setText("Details");
				}
			}
			
	    }

		/**
		 * Copies an order Intent into the form and stores it as intnt_loadedorder, then loads the
		 * three spinners. Order matters here: the EditTexts are filled first because each spinner
		 * loader reads its EditText to choose the first selection.
		 */
		private void cm_updateorderform(Intent ord_intent) {
		Intent tmp_ordintent = ord_intent;
		// Stored before anything can fail, so cm_reloadlistview and cm_ordsumdtlsupdate still see
		// this order even if filling the form throws.
		intnt_loadedorder = tmp_ordintent;
		final Button btn_confirm = (Button) findViewById(R.id.id_btnordconfirm);
		
		ArrayList<String> tmp_buynos = new ArrayList<String>();
		ArrayList<String> tmp_buynames = new ArrayList<String>();
		ArrayList<String> tmp_crynos = new ArrayList<String>();
		ArrayList<String> tmp_crynames = new ArrayList<String>();
		
		// Order Summary
		String str_ordnumber = "";
		String str_ordlname = "";
		String str_ordfname = "";
		String str_orddate ="";
		String str_ordpaymethod = "";
		String str_ordpaystatus = "";
		String str_orddesc = "";
				
		String str_cltnumber ="";
		String str_buynumber ="";
		String str_crynumber ="";
		
		String str_ordrcvcellphoneno = "";
		String str_ordrcvnames = "";
		String str_ordrcvlocality = "";
		String str_ordrcvlongitude ="";
		String str_ordrcvlatitude= "";
		
		String str_ordcurrentstatus = "";

		// Several getters below discard their values and only the assigned fields reach the form;
		// a thrown exception leaves the rest at their defaults.
		try {
			tmp_ordintent.getBooleanExtra("NEWMOD",false);
			
			tmp_ordintent.getIntExtra("ORD_CATEGORY",0);
			
			str_ordnumber = tmp_ordintent.getStringExtra("ORD_NUMBER");			
			str_ordlname = tmp_ordintent.getStringExtra("ORD_LNAME");
			str_ordfname= tmp_ordintent.getStringExtra("ORD_FNAME");
			str_orddate = tmp_ordintent.getStringExtra("ORD_DATE");
			str_ordpaymethod = tmp_ordintent.getStringExtra("ORD_PAYMETHOD");
			str_ordpaystatus = tmp_ordintent.getStringExtra("ORD_PAYSTATUS");
			str_orddesc = tmp_ordintent.getStringExtra("ORD_DESC");
			
			str_cltnumber = tmp_ordintent.getStringExtra("CLT_NUMBER");
			str_buynumber= tmp_ordintent.getStringExtra("BUY_NUMBER");
			tmp_ordintent.getStringExtra("MKT_NUMBER");
			str_crynumber= tmp_ordintent.getStringExtra("CRY_NUMBER");
			
			// Parallel number and display-name lists built by cm_searchserverorder, where index 0
			// is the empty number paired with "None".
			tmp_buynos= tmp_ordintent.getStringArrayListExtra("ORD_BUYNOS");
			tmp_buynames= tmp_ordintent.getStringArrayListExtra("ORD_BUYNAMES");
			
			tmp_crynos= tmp_ordintent.getStringArrayListExtra("ORD_CRYNOS");
			tmp_crynames= tmp_ordintent.getStringArrayListExtra("ORD_CRYNAMES");
			
			str_ordrcvcellphoneno = tmp_ordintent.getStringExtra("ORD_RCVCELLPHONENO");			
			str_ordrcvnames = tmp_ordintent.getStringExtra("ORD_RCVNAMES");			
			tmp_ordintent.getStringExtra("ORD_RCVRESIDENCE");
			str_ordrcvlocality = tmp_ordintent.getStringExtra("ORD_RCVLOCALITY");			
			str_ordrcvlongitude = tmp_ordintent.getStringExtra("ORD_RCVLONGITUDE");
			str_ordrcvlatitude= tmp_ordintent.getStringExtra("ORD_RCVLATITUDE");

			tmp_ordintent.getIntExtra("ORD_ITEMS", 0);
			tmp_ordintent.getDoubleExtra("ORD_AMOUNT", 0.0);
			tmp_ordintent.getDoubleExtra("ORD_SERVICE", 0.0);
			tmp_ordintent.getDoubleExtra("ORD_SERVICEPCT", 0.0);
			tmp_ordintent.getDoubleExtra("ORD_TOTAL", 0.0);
			
			// cm_searchserverorder always sets this extra, at least to an empty string, so the
			// status checks below have a value when called from onCreate.
			str_ordcurrentstatus = tmp_ordintent.getStringExtra("ORD_CURRENTSTATUS");
		}
		catch (NumberFormatException e) {
			KtaleCPageUtils.cm_lzappmsg(this,2,"cm_updateorderform: values proting Error ", e.toString());
        }
		
		catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(this,2,"cm_updateorderform: values proting Error ", e.toString());
        }
		
		// Get Form Controls

		final  EditText tmp_edtxtordstatus =(EditText)
				findViewById(R.id.id_edtxtordstatus);

		final EditText tmp_edtxtordcltnumber = (EditText)
				findViewById(R.id.id_edtxtordcltnumber);
		final EditText tmp_edtxtordfname = (EditText)
				findViewById(R.id.id_edtxtregfname);
		final EditText tmp_edtxtordlname = (EditText)
				findViewById(R.id.id_edtxtreglname);
		final EditText tmp_edtxtordnumber = (EditText)
				findViewById(R.id.id_edtxtordnumber);
		final EditText tmp_edtxtordcrynumber = (EditText)
				findViewById(R.id.id_edtxtordcrynumber);
		final EditText tmp_edtxtordbuynumber = (EditText)
				findViewById(R.id.id_edtxtordbuyernumber);
		final EditText tmp_edtxtorddate = (EditText)
				findViewById(R.id.id_edtxtorddate);
		final EditText tmp_edtxtorddesc = (EditText)
				findViewById(R.id.id_edtxtorddesc);
		final EditText tmp_edtxtordpaymethod = (EditText)
				findViewById(R.id.id_edtxtordpaymethod);
		final EditText tmp_edtxtvordpaystatus = (EditText)
				findViewById(R.id.id_edtxtvordpaystatus);
		final EditText edtxtorddelvaddress = (EditText)
				findViewById(R.id.id_edtxtorddelvaddress);
		final EditText tmp_edtxtordrcvname = (EditText)
				findViewById(R.id.id_edtxtordrcvname);
		final EditText tmp_edtxtordrcvphone = (EditText)
				findViewById(R.id.id_edtxtordrcvphone);
		final EditText tmp_edtxtordrcvlcvillage = (EditText)
				findViewById(R.id.id_edtxtordrcvlcvillage);
		final EditText edtxtvordrcvphyaddr = (EditText)
				findViewById(R.id.id_edtxtvordrcvphyaddr);		

		final EditText tmp_edtxtordrcvlat = (EditText)
				findViewById(R.id.id_edtxtordrcvlat);
		final EditText tmp_edtxtordrcvlong = (EditText)
				findViewById(R.id.id_edtxtordrcvlong);
		
		// If setting any text throws, later fields stay blank; a message is shown and the button
		// and spinner setup below still run.
		try {
			
			// Single-letter status code from the server is turned into display text by
			// KtaleCPageUtils.cmktaleorderstatus.
			String statustxt = KtaleCPageUtils.cmktaleorderstatus(str_ordcurrentstatus);
			
			tmp_edtxtordstatus.setText(statustxt);
			
			tmp_edtxtordcltnumber.setText(str_cltnumber);
			tmp_edtxtordfname.setText(str_ordfname);
			tmp_edtxtordlname.setText(str_ordlname);
			tmp_edtxtordnumber.setText(str_ordnumber);
			// Buyer and courier numbers go into their EditTexts here so that cm_loadbuyspinner and
			// cm_loadcryspinner can match them against their number lists.
			tmp_edtxtordcrynumber.setText(str_crynumber);
			tmp_edtxtordbuynumber.setText(str_buynumber);
			tmp_edtxtorddate.setText(str_orddate);
			tmp_edtxtorddesc.setText(str_orddesc);
			tmp_edtxtordpaymethod.setText(str_ordpaymethod);
			tmp_edtxtvordpaystatus.setText(str_ordpaystatus);
			tmp_edtxtordrcvname.setText(str_ordrcvnames);
			tmp_edtxtordrcvphone.setText(str_ordrcvcellphoneno);
			tmp_edtxtordrcvlcvillage.setText(str_ordrcvlocality);
			tmp_edtxtordrcvlat.setText(str_ordrcvlatitude);
			tmp_edtxtordrcvlong.setText(str_ordrcvlongitude);			
		}
		catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(this,2,"cm_updateorderform: txt 2 form Error ", e.toString());
        }
		
		// Statuses D, C, A and R hide the confirm (Receive) button, using INVISIBLE so the layout
		// keeps its space; any other status, including an empty one, leaves it as laid out.
		if (str_ordcurrentstatus.compareTo("D")==0) {
			// delivered
			btn_confirm.setVisibility(View.INVISIBLE);
		}
		if (str_ordcurrentstatus.compareTo("C")==0) {
			// Cancelled
			btn_confirm.setVisibility(View.INVISIBLE);
		}
		
		if (str_ordcurrentstatus.compareTo("A")==0) {
			// Approved
			btn_confirm.setVisibility(View.INVISIBLE);
		}
		if (str_ordcurrentstatus.compareTo("R")==0) {
			// Assigned
			btn_confirm.setVisibility(View.INVISIBLE);
		}
		if (str_ordcurrentstatus.compareTo("D")==0) {
			// Delivered
			btn_confirm.setVisibility(View.INVISIBLE);
		}
		
		// The payment spinner reads the method code written into id_edtxtordpaymethod above.
		cm_loadpaymethodspinner();
		cm_loadbuyspinner(tmp_buynos,tmp_buynames);
		cm_loadcryspinner(tmp_crynos,tmp_crynames);
		
	}

	/**
	 * Fills the payment spinner from two parallel lists, codes "C" and "M" with names "Cash" and
	 * "MobileMoney". Selecting a name writes its code, at the same index, back into the payment
	 * EditText.
	 */
	private void cm_loadpaymethodspinner() {
		ArrayList<String> tmp_mktnos = new ArrayList<String>();
		ArrayList<String> tmp_mktnames = new ArrayList<String>();
		
		tmp_mktnos.add("C");
		tmp_mktnames.add("Cash");
		
		tmp_mktnos.add("M");
		tmp_mktnames.add("MobileMoney");
		Spinner tmp_grpspinner = (Spinner)
		          findViewById(R.id.id_paymethodspinner);
		  
		// The spinner shows names only; the position it reports is the index into both lists, so
		// the two lists must stay the same length and order.
		ArrayAdapter<String> newadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
		        tmp_mktnames);
		tmp_grpspinner.setAdapter(newadapter);

		EditText cm_selectedpaymethod = (EditText)
				findViewById(R.id.id_edtxtordpaymethod);
		
		// The listener maps the reported position back to a code. If the lookup throws, a toast
		// shows the list size and the EditText is set to an empty string.
		AdapterView.OnItemSelectedListener tmp_itemsellstn = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
               
            	String tmp_str = "";
            	EditText cm_mktedttxt = null;
            	
            	try {
            		cm_mktedttxt = (EditText) findViewById(R.id.id_edtxtordpaymethod);
	             }
	             catch (Exception e) {
	            		Toast.makeText(getApplicationContext(), "Tip Selection Error", Toast.LENGTH_LONG).show();
	             }
               
                try {
                	tmp_str = tmp_mktnos.get(arg2);
                }
                catch (Exception e) {
	            		Toast.makeText(getApplicationContext(), "GroupId Error "+ tmp_mktnos.size(),
	            				Toast.LENGTH_LONG).show();
                }
            	// Worked example: picking position 1 ("MobileMoney") writes "M" into the payment
            	// field.
            	cm_mktedttxt.setText(tmp_str);
            }
 
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            	EditText cm_mktedttxt = (EditText)
        				findViewById(R.id.id_edtxtordpaymethod);
            	cm_mktedttxt.setText("");
            }

	     };

	     // The listener is attached before the initial selection is made, so a selection change
	     // caused below also goes through the listener.
	     tmp_grpspinner.setOnItemSelectedListener(tmp_itemsellstn);

	     
	     // Text already in the field, put there by cm_updateorderform from the server's
	     // ORD_PAYMETHOD, decides the first selection.
	     String str_selectedpaymethod = cm_selectedpaymethod.getText().
			  toString();
	     
	     if (str_selectedpaymethod == null) {
	    	 tmp_grpspinner.setSelection(0, true);
		     }
		  else {
			   // A non-blank code is matched by indexOf, so "C" selects 0 and "M" selects 1; a
			   // blank field falls back to position 0.
			   if (str_selectedpaymethod.trim().length() > 0) {
				   tmp_grpspinner.setSelection(tmp_mktnos.indexOf(str_selectedpaymethod),true);
			     }
			   else {
				   tmp_grpspinner.setSelection(0, true);
			     }
		     }

	    }

	/**
	 * Same pattern as the payment spinner, but for couriers. Names and numbers come from
	 * cm_searchserverorder, with index 0 being "None" paired with the empty number, and a
	 * selection writes the courier number into id_edtxtordcrynumber.
	 */
	private void cm_loadcryspinner(ArrayList<String> org_crynos, ArrayList<String> org_crynames) {
		
		Spinner tmp_cryspinner = (Spinner)
		          findViewById(R.id.id_ordcryspinner);
		  
		ArrayAdapter<String> newadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
		        org_crynames);
		tmp_cryspinner.setAdapter(newadapter);

		EditText cm_selectedcryer = (EditText)
				findViewById(R.id.id_edtxtordcrynumber);
		
		AdapterView.OnItemSelectedListener tmp_itemsellstn = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
               
            	String tmp_str = "";
            	EditText cm_cryedttxt = null;
            	
            	try {
            		cm_cryedttxt = (EditText) findViewById(R.id.id_edtxtordcrynumber);
	             }
	             catch (Exception e) {
	            		Toast.makeText(getApplicationContext(), "Tip Selection Error", Toast.LENGTH_LONG).show();
	             }
               
                try {
                	// Position from the spinner indexes org_crynos, which is parallel to
                	// org_crynames; picking "None" writes the empty string.
                	tmp_str = org_crynos.get(arg2);
                }
                catch (Exception e) {
	            		Toast.makeText(getApplicationContext(), "GroupId Error "+ org_crynos.size(),
	            				Toast.LENGTH_LONG).show();
                }
            	cm_cryedttxt.setText(tmp_str);
            }
 
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            	EditText cm_cryedttxt = (EditText)
        				findViewById(R.id.id_edtxtordcrynumber);
            	cm_cryedttxt.setText("");
            }

	     };

	     tmp_cryspinner.setOnItemSelectedListener(tmp_itemsellstn);

	     
	     // Current courier number, filled from CRY_NUMBER by cm_updateorderform, picks the
	     // starting position.
	     String str_selectedcryer = cm_selectedcryer.getText().
			  toString();
	     
	     if (str_selectedcryer == null) {
	    	 tmp_cryspinner.setSelection(0, true);
		     }
		  else {
			   if (str_selectedcryer.trim().length() > 0) {
				   // Exact string match on the number list: if CRY_NUMBER equals the second entry,
				   // position 1 is selected.
				   tmp_cryspinner.setSelection(org_crynos.indexOf(str_selectedcryer),true);
			     }
			   else {
				   tmp_cryspinner.setSelection(0, true);
			     }
		     }

	    }

	/**
	 * Buyer counterpart of cm_loadcryspinner: parallel number and name lists, with "None" and the
	 * empty number at index 0, and the selected number written to id_edtxtordbuyernumber.
	 */
	private void cm_loadbuyspinner(ArrayList<String> org_buynos, ArrayList<String> org_buynames) {
		
		Spinner tmp_buyspinner = (Spinner)
		          findViewById(R.id.id_ordbuyerspinner);
		  
		ArrayAdapter<String> newadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
		        org_buynames);
		tmp_buyspinner.setAdapter(newadapter);

		EditText cm_selectedbuyer = (EditText)
				findViewById(R.id.id_edtxtordbuyernumber);
		
		AdapterView.OnItemSelectedListener tmp_itemsellstn = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
               
            	String tmp_str = "";
            	EditText cm_buyedttxt = null;
            	
            	try {
            		cm_buyedttxt = (EditText) findViewById(R.id.id_edtxtordbuyernumber);
	             }
	             catch (Exception e) {
	            		Toast.makeText(getApplicationContext(), "Tip Selection Error", Toast.LENGTH_LONG).show();
	             }
               
                try {
                	// Position indexes the number list, which cm_searchserverorder keeps aligned
                	// with the names shown.
                	tmp_str = org_buynos.get(arg2);
                }
                catch (Exception e) {
	            		Toast.makeText(getApplicationContext(), "GroupId Error "+ org_buynos.size(),
	            				Toast.LENGTH_LONG).show();
                }
            	cm_buyedttxt.setText(tmp_str);
            }
 
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            	EditText cm_buyedttxt = (EditText)
        				findViewById(R.id.id_edtxtordbuyernumber);
            	cm_buyedttxt.setText("");
            }

	     };

	     tmp_buyspinner.setOnItemSelectedListener(tmp_itemsellstn);

	     
	     // BUY_NUMBER written into the form earlier decides the starting selection.
	     String str_selectedbuyer = cm_selectedbuyer.getText().
			  toString();
	     
	     if (str_selectedbuyer == null) {
	    	 tmp_buyspinner.setSelection(0, true);
		     }
		  else {
			   if (str_selectedbuyer.trim().length() > 0) {
				   // Exact match of the stored buyer number against the list; a blank value
				   // selects position 0, "None".
				   tmp_buyspinner.setSelection(org_buynos.indexOf(str_selectedbuyer),true);
			     }
			   else {
				   tmp_buyspinner.setSelection(0, true);
			     }
		     }

	    }

		/**
		 * Opens the quantity screen for the product number in slot 0 when modifying
		 * (bln_orgnewprder false) and the slot is non-empty; nothing happens otherwise.
		 */
		private void cm_displaynewormodify(boolean bln_orgnewprder, double d_rate) {
		
		// The quantity screen is started for a result with GROCERY_ENTERQTY_REQUESTCODE, and
		// onActivityResult then passes its data to cm_updateprder.
		final Intent intnt_prdersetup = new Intent(getApplicationContext(),
				KtaleCGroceryEnterqtyActivity.class);
		Intent data_intent = new Intent();
		
		//Old Corder
		if (!bln_orgnewprder && str_glbprdnumber[0].length()>0) { 

			// Only the text before the first space is kept; for example "P12 Sugar" becomes "P12",
			// which is trimmed and written back to slot 0.
			String tmp_str1 = str_glbprdnumber[0];
			String tmp_str2 = tmp_str1;
			// Keep only the text before the first space
			if (tmp_str1.contains(" ")) {
				int cm_spcidx = tmp_str1.indexOf(' ');
				tmp_str2 = tmp_str1.substring(0, cm_spcidx);
			}
			
			// A leading word equal to "No" ends here without opening anything.
			if (tmp_str2.compareTo("No") !=0) {
				str_glbprdnumber[0] = tmp_str2.trim();
			
			    // Local record lookup, with server price, description and measure laid over it; a
			    // null result means no matching product number was found.
			    Intent tmp_data = cm_searchcurrentprd(str_glbprdnumber[0]);
			    
				// All extras from the lookup are forwarded, then NEWMOD false and the service
				// percentage are added so the quantity screen knows it is editing.
				if (tmp_data != null) {
		            intnt_prdersetup.putExtras(tmp_data.getExtras());
		            intnt_prdersetup.putExtra("NEWMOD",false);
					intnt_prdersetup.putExtra("ORD_SERVICEPCT", d_rate);
					startActivityForResult(intnt_prdersetup, GROCERY_ENTERQTY_REQUESTCODE);
					}
				else {
					KtaleCPageUtils.cm_lzappmsg(this,2,"DEBUG", "old tmp_data null!");
				}
				
				
			}
			
			}	
	  
		}	

	/**
	 * Looks up one product row in the local database by product number and builds an Intent from
	 * its order number, product number, name, price and quantity. When the server also knows the
	 * product, its price replaces the local one and its description and measure are added.
	 */
	private Intent cm_searchcurrentprd(String str_prderno) {
		Intent tmp_intent = new Intent();
		Intent tmp_svrintent = new Intent();
		
		String str_edtxtregordnumber = "";
		String str_edtxtregprdnumber = "";
		String str_edtxtregprdname ="";
		String str_edtxtregprdprice ="";
		String str_edtxtregprdqty ="";
		
		double d_edtxtregprdprice = 0.0;
		int int_edtxtregprdqty =0;
		
		Cursor tmp_secreccursor = null; 
		
		// A blank argument skips all lookups and returns an empty, non-null Intent.
		if (str_prderno.trim().length() > 0) {
			try {
				
				// The helper must already be open; an exception here, such as a null helper, is
				// reported and leaves the product number empty, so null is returned.
				tmp_secreccursor = tmp_lzsqlopenHelper.getOneOrdprdRecordbyprdno(tmp_lzsqlopenHelper.getWritableDatabase(),
						str_prderno);
			
				if (tmp_secreccursor.getCount() > 0) {
					
					try {
						// Only the first matching row is read.
						tmp_secreccursor.moveToFirst();

						str_edtxtregordnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_number"));
						str_edtxtregprdnumber = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("prd_number"));
						str_edtxtregprdname = tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("prd_name"));
						
						int_edtxtregprdqty = tmp_secreccursor.getInt(tmp_secreccursor.getColumnIndex("prd_qty"));
						d_edtxtregprdprice = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("prd_price"));
						
						str_edtxtregprdqty = String.valueOf(int_edtxtregprdqty);
						str_edtxtregprdprice= String.valueOf(d_edtxtregprdprice);
						
						// Server details for the same product are fetched only after a local row
						// is found.
						tmp_svrintent = cm_searchsvrcurrentprd(str_edtxtregprdnumber);
					}
					catch (Exception e) {
					}
				}
						
			} catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(this,2,"Grocery data ps Error", e.toString());
			}
			// The cursor is closed on both paths, after a successful read and after a caught
			// exception.
			if (tmp_secreccursor != null) { tmp_secreccursor.close(); }
			
			// An empty product number means no local row was read, so the method returns null
			// rather than a partial Intent.
			if (str_edtxtregprdnumber==null) {
					tmp_intent = null;
			}
			
			else if (str_edtxtregprdnumber.length() >0) {
					
					tmp_intent.putExtra("ORD_NUMBER", str_edtxtregordnumber);					
					tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
					tmp_intent.putExtra("PRD_NAME", str_edtxtregprdname);
					
									
					// Price and quantity take a round trip through their string forms, which
					// leaves the values read from the cursor unchanged.
					if (str_edtxtregprdprice!=null) {
 					    if (str_edtxtregprdprice.trim().length() > 0) {
 					    	d_edtxtregprdprice = Double.parseDouble(str_edtxtregprdprice);
						}
					}
					tmp_intent.putExtra("PRD_PRICE", d_edtxtregprdprice);
					
					
					if (str_edtxtregprdqty!=null) {
 					    if (str_edtxtregprdqty.trim().length() > 0) {
							int_edtxtregprdqty = Integer.parseInt((str_edtxtregprdqty));
						}
					}
					
					tmp_intent.putExtra("PRD_QTY", int_edtxtregprdqty);
					

					// The server price replaces the local PRD_PRICE whenever a server Intent is
					// present; when the server lookup returned null, the local price stays.
					if (tmp_svrintent!= null)
					{
						tmp_intent.putExtra("PRD_PRICE", tmp_svrintent.getDoubleExtra("PRD_PRICE", 0.0));

						tmp_intent.putExtra("PRD_DESC",tmp_svrintent.getStringExtra("PRD_DESC"));
					    tmp_intent.putExtra("PRD_MEASURE", tmp_svrintent.getStringExtra("PRD_MEASURE"));

					}

			}
			else {
				tmp_intent = null;
			}

		}
			
		return(tmp_intent);
		
	}

    /**
     * Posts prd_number to the single-product server script and reads a JSON array of products. If
     * the array holds several objects, each one overwrites the last, so the final object wins. The
     * result is an Intent of number, category, price, name, description and measure, null when no
     * product number came back, and an empty non-null Intent when the argument is blank.
     */
    private Intent cm_searchsvrcurrentprd(String str_prderno) {
	    	 		Intent tmp_intent = new Intent();
	    	 		Uri.Builder itmpostParameters = new Uri.Builder();
	    	 		JSONArray jArray = new JSONArray();
	    	        JSONObject json_data = new JSONObject();

					Uri.Builder itmpostParameters1 = new Uri.Builder();
					JSONArray jArray1 = new JSONArray();
					JSONObject json_data1 = new JSONObject();

	               
	                String str_edtxtregprdnumber = "";
	                String str_edtxtregprdname = "";
	                String str_edtxtregprddesc = "";
	                String str_edtxtregprdcategory = "";
	                String str_edtxtregprdmeasure = "";
	                double d_prdprice = 0.0;

	        		itmpostParameters = new Uri.Builder();
	                if (itmpostParameters !=null)
	                {
	                	itmpostParameters.clearQuery();
	                }
				
	        	    if (str_prderno.trim().length() > 0) {
	        	    	try {
	        	            // The value posted is str_glbprdnumber slot 0; the argument only
	        	            // decides whether a request is made.
	        	            itmpostParameters.appendQueryParameter("prd_number", str_glbprdnumber[0]);
	        	            String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
	        	        	String cm_tipsfromsvrresult =KtaleCCustomHttpClient.executeHttpPost(
	        	        			str_specialfolder+"cmktaleprdschone.php",cm_itmqueryparams).toString();
                            
							try {
								// Text that fails to parse as a JSON array becomes an empty array,
								// so no fields are filled and the method returns null.
								if (cm_tipsfromsvrresult.trim().length() != 0) {
									try {
										jArray = new JSONArray(cm_tipsfromsvrresult);
									} catch (Exception e) {
										jArray = new JSONArray();
									}
									if (jArray.length() > 0)
									{
										// Each object must have all six keys; a missing key
										// throws, and the outer catch reports it and keeps the
										// values read so far.
										for (int i = 0; i < jArray.length(); i++) {
											json_data = jArray.getJSONObject(i);
											str_edtxtregprdcategory = json_data.getString("prd_category");
											str_edtxtregprdnumber = json_data.getString("prd_number");
											str_edtxtregprdname = json_data.getString("prd_name");
											str_edtxtregprddesc = json_data.getString("prd_desc");
											str_edtxtregprdmeasure = json_data.getString("prd_measure");
											d_prdprice = json_data.getDouble("prd_price");
											String str_edtxtregprdprice = String.valueOf(d_prdprice);

										}
									}
								}
							} catch (Exception e) {
								KtaleCPageUtils.cm_lzappmsg(this,2,"Grocery data ps Error", e.toString());
							}
	        		} catch (Exception e) {
	    	        			KtaleCPageUtils.cm_lzappmsg(this,2,"Grocery Sch Error", e.toString());
	    	            }
	        	
	        	// An empty number after parsing means nothing usable came back, and null is
	        	// returned instead of an Intent.
	        	if (str_edtxtregprdnumber==null) {
	        	    tmp_intent =null;
	         	}
	        	else if (str_edtxtregprdnumber.length() >0 ) {
	         		tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
	         		tmp_intent.putExtra("PRD_CATEGORY", str_edtxtregprdcategory);

					tmp_intent.putExtra("PRD_PRICE", d_prdprice);
	                tmp_intent.putExtra("PRD_NAME", str_edtxtregprdname);
	                tmp_intent.putExtra("PRD_DESC", str_edtxtregprddesc);
					tmp_intent.putExtra("PRD_MEASURE", str_edtxtregprdmeasure);
            }
	        	else {
	        	tmp_intent =null;
	        	}
	                }
	        	
	        	return(tmp_intent);
	    }

/**
 * Creates the SQLite helper with this activity's database name and version, without a cursor
 * factory or error handler, then asks it for a writable database right away. Failure to construct
 * is reported; failure to open is ignored.
 */
private void lz_opendatabase() {
	String tmp_dbname = str_cdxglobaldbsname;
	int tmp_dbversion = int_cdxglobaldbsversion;
	SQLiteDatabase.CursorFactory tmp_cursorfactory = null;
	DatabaseErrorHandler tmp_dberrorHandler = null;
	
	try {
			tmp_lzsqlopenHelper = new KtaleCSQLOpenHelper(
				this,
				tmp_dbname,
				tmp_cursorfactory, tmp_dbversion,
				tmp_dberrorHandler);					
	 
		}
	 	catch (Exception e) {
	 		KtaleCPageUtils.cm_lzappmsg(this,2,"Local dbs Open Error", e.toString());
	    }
	 	try {
	 		tmp_lzsqlopenHelper.getWritableDatabase();
	 	}
	 	catch (Exception e) {
	 	}
}

/**
 * Closes the helper; any exception, including a null helper, is reported through cm_lzappmsg
 * rather than thrown.
 */
private void lz_closedatabase() {
	 	try {
	 		tmp_lzsqlopenHelper.close();
		}
	 	catch (Exception e) {
	 		KtaleCPageUtils.cm_lzappmsg(this,2,"Local dbs close Error", e.toString());
	    }
}

	/**
	 * Posts ord_number to the order-lines script and turns the JSON array into bill rows: a header
	 * row, then one row per line with amount = ord_price × prd_qty, then Subtotal, Service Fee
	 * (from cm_getservicefee) and Total. An empty reply, including one left empty by a failed
	 * request, gives only a "No Groceries" row.
	 */
	private ArrayList<KtaleCbillitem> cm_searchallsvrordprders(String str_orderno,double d_rate) {
			
			ArrayList<KtaleCbillitem> strlist_prderrecs = new ArrayList<KtaleCbillitem>();
			KtaleCbillitem str_prderrec = new KtaleCbillitem();
			Intent tmp_ordprdintent = new Intent();
			
			Uri.Builder ordprdpostaddParams = new Uri.Builder();
	        String cm_ordprdsvrdbsresult = "";

	        JSONArray jordprdArray = new JSONArray();
	        JSONObject json_ordprddata = new JSONObject();
	        
	        //Order Totals
	        String str_edtxtregordnumber = "";
	        String str_edtxtregprdnumber = "";
	        String str_edtxtregprdname = "";
	        
	        int int_edtxtregprdqty = 0;
	        String str_edtxtregprdqty = "";
	        double d_edtxtregprdprice = 0.0;
	        String str_edtxtregprdprice = "";
	        
	        double d_amount = 0;
	        double d_servicefee = 0.0;
	        double d_subtotal = 0.0;
	        double d_total = 0.0;
	        
	        DecimalFormat tmp_deci2format = new DecimalFormat();
			tmp_deci2format.setGroupingSize(3);
			tmp_deci2format.setMaximumFractionDigits(2);
	        
			// Outer catch for anything not handled below; rows built before the failure are still
			// returned.
			try {
				
				if(strlist_prderrecs.size() > 0) { strlist_prderrecs.clear(); }
		
				if (ordprdpostaddParams !=null)
				{
					ordprdpostaddParams.clearQuery();
				}
			    else
			    {
			    	 ordprdpostaddParams = new Uri.Builder();
			    	}
			    
				try {	
			        // ord_number is the only parameter; a failed post leaves the result empty,
			        // which takes the "No Groceries" branch.
			        ordprdpostaddParams.appendQueryParameter("ord_number", str_orderno);
		 
		            String cm_ordprdqueryparams = ordprdpostaddParams.build().getEncodedQuery();
		            
					// Get Groceries from encoded Query
		        	cm_ordprdsvrdbsresult =KtaleCCustomHttpClient.executeHttpPost(
		        			str_specialfolder+"cmktaleordprdschall.php",cm_ordprdqueryparams).toString();
						
				} catch (Exception e) {
				 KtaleCPageUtils.cm_lzappmsg(this,2,"Order Retrieval Error ", e.toString()); }
				 // Non-empty text that is not a JSON array parses to an empty array, so no header
				 // or product rows are added but the three total rows still are, with a subtotal
				 // of 0 and a fee of 11,000.
				 if (cm_ordprdsvrdbsresult.length() > 0)
					{
	        		
	        		try {
	        			
	        			if (cm_ordprdsvrdbsresult !=null) {
	        				if (cm_ordprdsvrdbsresult.trim().length() != 0) {
	        				
		        				try {
		        					jordprdArray = new JSONArray(cm_ordprdsvrdbsresult);
		        				}
		        				catch (Exception e) {
		        					jordprdArray = new JSONArray();
		        				}
			        		
	        					
				        		if (jordprdArray.length() > 0) 
				        		{	            							
									// Each object needs ord_number, prd_number, prd_name, prd_qty
									// and ord_price; a missing key throws, the catch further down
									// reports it, and the total rows are then not added.
									for (int i = 0; i < jordprdArray.length(); i++) {
									json_ordprddata = jordprdArray.getJSONObject(i);
									if (json_ordprddata!=null) {
										str_edtxtregordnumber = json_ordprddata.getString("ord_number");
										
										str_edtxtregprdnumber = json_ordprddata.getString("prd_number");
										str_edtxtregprdname = json_ordprddata.getString("prd_name");
										int_edtxtregprdqty = json_ordprddata.getInt("prd_qty");
										d_edtxtregprdprice = json_ordprddata.getDouble("ord_price");
										
										str_edtxtregprdqty = String.valueOf(int_edtxtregprdqty);
										str_edtxtregprdprice= String.valueOf(d_edtxtregprdprice);
										
										// Header row
										if (i==0) {
											// The header is added when the first object is
											// processed, so it always comes before the product
											// rows.
											strlist_prderrecs.clear();
											
											str_prderrec = new KtaleCbillitem();
											str_prderrec.setstr_no("No.");
											str_prderrec.setstr_name("Item");
											str_prderrec.setstr_price("Price");
											str_prderrec.setstr_quantity("Qty");
											str_prderrec.setstr_amount("Amount");
											
											strlist_prderrecs.add(str_prderrec);
									}
										
										
									// Worked example: price 2,500 × qty 4 = 10,000 and 12,000 × 2
									// = 24,000 give a subtotal of 34,000.
									d_amount = d_edtxtregprdprice * int_edtxtregprdqty;
									d_subtotal += d_amount;
									
									str_prderrec = new KtaleCbillitem();
									str_prderrec.setstr_no(str_edtxtregprdnumber);
									str_prderrec.setstr_name(str_edtxtregprdname);
									// Numbers are formatted with the default locale's pattern,
									// grouped in threes and rounded to at most two decimals; for
									// example 1234.567 shows as "1,234.57" in an English locale.
									str_prderrec.setstr_price(tmp_deci2format.format(d_edtxtregprdprice));
									str_prderrec.setstr_quantity(tmp_deci2format.format(int_edtxtregprdqty));
									str_prderrec.setstr_amount(tmp_deci2format.format(d_amount));
									
									strlist_prderrecs.add(str_prderrec);
									}
								}								

		        				   //Get Total row

				        			d_servicefee = cm_getservicefee(d_subtotal);
									// Continuing the example: a subtotal of 34,000 gives a fee of
									// 11,800 and a total of 45,800.
									d_total = d_subtotal + d_servicefee;

												str_prderrec = new KtaleCbillitem();
										str_prderrec.setstr_no("");
										str_prderrec.setstr_name("Subtotal ");
										str_prderrec.setstr_price("");
										str_prderrec.setstr_quantity("");
										str_prderrec.setstr_amount(
												tmp_deci2format.format(d_subtotal));											
										strlist_prderrecs.add(str_prderrec);

									str_prderrec = new KtaleCbillitem();
									str_prderrec.setstr_no("");
									str_prderrec.setstr_name("Service Fee ");
									str_prderrec.setstr_price("");
									str_prderrec.setstr_quantity("");
									str_prderrec.setstr_amount(tmp_deci2format.format(d_servicefee));											
									strlist_prderrecs.add(str_prderrec);

									str_prderrec = new KtaleCbillitem();
									str_prderrec.setstr_no("");
									str_prderrec.setstr_name("Total ");
									str_prderrec.setstr_price("");
									str_prderrec.setstr_quantity("");
									str_prderrec.setstr_amount(tmp_deci2format.format(d_total));											
									strlist_prderrecs.add(str_prderrec);
								
		        			}
				        	}
	        	            
	        			}
							  
						 } catch (Exception e) {
							 KtaleCPageUtils.cm_lzappmsg(this,2,"Grocery data ps Error", e.toString());
						 }

					}
				
	            else
	            {
	               // No Groceries returned
	            	str_prderrec = new KtaleCbillitem();
					// Single placeholder row, so the adapter has something to draw and the toggle
					// in onCreate does not run for an empty order.
					str_prderrec.setstr_no("");
					str_prderrec.setstr_name("No Groceries");
					str_prderrec.setstr_price("");
					str_prderrec.setstr_quantity("");
					str_prderrec.setstr_amount("");
					
					strlist_prderrecs.add(str_prderrec);
	                   
	                }
				
		}
		catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(this,2,"Grocery data ps Error", e.toString());
			}	       
		
		// Returns a new list each time; callers must assign it to strlistbillitems for the adapter
		// to see it.
		return(strlist_prderrecs);
		}


	/**
	 * A successful quantity edit is written to the local database; the list is then always
	 * refetched from the server, even on cancel, using the returned service percentage or 0.0 when
	 * there is no data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Check which request we're responding to
		if (resultCode == RESULT_OK) {
	    	switch(requestCode)		  
		    {
				// Only the quantity screen's result is handled; other request codes just trigger
				// the reload below.
				case GROCERY_ENTERQTY_REQUESTCODE:
		            //Enter Product Quantity
	            	cm_updateprder(data);
				break;
		    }
		}
	    
		// Refresh the listview
		
		final double d_ordservicepct = data == null ? 0.0 : data.getDoubleExtra("ORD_SERVICEPCT", 0.0);
		
		cm_reloadlistview(d_ordservicepct);
    }

	/**
	 * Writes the product returned by the quantity screen into the local order-product table
	 * through the helper. It opens the database first and closes it after, so the helper is valid
	 * only for the length of this method.
	 */
	private void cm_updateprder(Intent prd_intent) {
		Intent tmp_prdordintent = prd_intent;
		
		// Order Items
		int int_ordprdid = 0;

		String str_edtxtregprdname = "";
		String str_edtxtregprdnumber = "";
		int int_prdqty = 0;
		double d_prdprice = 0.0;

		try {
			// This is the only place the helper is created, so a lookup in cm_searchcurrentprd
			// depends on an earlier open.
			lz_opendatabase();
		} catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(
					this, 2,
					"Local dbs open error ", e.toString());
		}

		try {
			String str_cleanstr;
			// Name and number are passed through KtaleCPageUtils.cm_replacebadstring before
			// storage.
			str_edtxtregprdname = tmp_prdordintent.getStringExtra("PRD_NAME");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_edtxtregprdname);
			str_edtxtregprdname = str_cleanstr;
			KtaleCPageUtils.cm_replacebadstring(
					tmp_prdordintent.getStringExtra("PRD_DESC"));

			str_edtxtregprdnumber = tmp_prdordintent.getStringExtra("PRD_NUMBER");
			str_cleanstr = KtaleCPageUtils.cm_replacebadstring(str_edtxtregprdnumber);
			str_edtxtregprdnumber = str_cleanstr;
			KtaleCPageUtils.cm_replacebadstring(
					tmp_prdordintent.getStringExtra("PRD_CATEGORY"));

			// Missing extras default to 0.0 price and 0 quantity, and those values are written as
			// they are.
			d_prdprice = tmp_prdordintent.getDoubleExtra("PRD_PRICE",0.0);
			int_prdqty = tmp_prdordintent.getIntExtra("PRD_QTY",0);
			
	    }
		catch (NumberFormatException e) {
			KtaleCPageUtils.cm_lzappmsg(this,2,"cm_updateorderform: values proting Error ", e.toString());
	    }

			// Passes row id 0, the fixed order number string shown, and the cleaned number, name,
			// quantity and price; a failure is reported and the database is still closed below.
			try {
			//update Temporary Local Order Prd
			tmp_lzsqlopenHelper.updateOrdprdRecordbyprd( 
						tmp_lzsqlopenHelper.getWritableDatabase(),
						int_ordprdid,
						"0000001",
						str_edtxtregprdnumber,
						str_edtxtregprdname,								
						int_prdqty,
						d_prdprice							
						);
				
			} catch (Exception e) {
					KtaleCPageUtils.cm_lzappmsg(this,2,"Temp Order Grocery Insert/Update Error ",
							e.toString());						
					}

			try {
				lz_closedatabase();
			} catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(this,2,"Local dbs close error ", e.toString());
			}

		}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
	
	/**
	 * Closes the database through the helper before dropping the reference, then clears the shared
	 * list and adapter; any exception here is ignored so super.onDestroy still runs.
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
	    }
		catch (Exception e) {
	    		
	    }
		
	    super.onDestroy();
    }	
	
	/**
	 * Posts ord_number to the single-order script and copies the fields of the last object in the
	 * reply into an Intent. It then adds the buyer and courier choice lists for the spinners. The
	 * Intent is always returned, with empty or zero defaults for anything the server did not
	 * supply.
	 */
	private Intent cm_searchserverorder(String str_svrorderno) {
		
		Intent tmp_intent = new Intent();
		
		ArrayList<KtaleBuyeritem> tmp_buylist = new ArrayList<KtaleBuyeritem>();
		ArrayList<String> tmp_buynos = new ArrayList<String>();
		ArrayList<String> tmp_buynames = new ArrayList<String>();
		
		ArrayList<KtaleCryeritem> tmp_crylist = new ArrayList<KtaleCryeritem>();
		ArrayList<String> tmp_crynos = new ArrayList<String>();
		ArrayList<String> tmp_crynames = new ArrayList<String>();

        // Order Summary
        int int_ordcategory = 0;
        
        String str_ordlname = "";
        String str_ordfname = "";
        String str_orddate ="";
        String str_ordpaymethod = "";
        String str_ordpaystatus = "";
        String str_orddesc = "";
        
        String str_cltnumber ="";
        String str_buynumber ="";
        String str_mktnumber ="";
        String str_crynumber ="";
        
        String str_ordrcvcellphoneno = "";
        String str_ordrcvnames = "";
        String str_ordrcvresidence = "";
        String str_ordrcvlocality = "";
        String str_ordrcvlongitude ="";
        String str_ordrcvlatitude= "";
        
        int int_orditems = 0;
        double d_ordamount = 0.0;
        double d_ordservice = 0.0;
        double d_ordservicepct = 0.0;
        double d_ordtotal = 0.0;
        
        String str_ordcurrentstatus = "";
		
		Uri.Builder ordpostaddParams = new Uri.Builder();
        
        String cm_ordsvrdbsresult = "";
        JSONArray jordArray = null;
        JSONObject json_orddata = new JSONObject();

		if (ordpostaddParams !=null)
		{
			ordpostaddParams.clearQuery();
		}
	    else
	    {
	    	 ordpostaddParams = new Uri.Builder();
	    	}
		// A failed request leaves the result empty, so parsing is skipped and only defaults are
		// returned.
		try {
			ordpostaddParams.appendQueryParameter("ord_number", str_svrorderno);
	 
            String cm_ordqueryparams = ordpostaddParams.build().getEncodedQuery();
            
			// Get Order from encoded Query
        	cm_ordsvrdbsresult =KtaleCCustomHttpClient.executeHttpPost(
        			str_specialfolder+"cmktaleordschone.php",cm_ordqueryparams).toString();
        }			
			catch (Exception e) {
				KtaleCPageUtils.cm_lzappmsg(this,2,"Order Retrieval Error ", e.toString()); 
				}

        if (cm_ordsvrdbsresult!=null)
        {
        if (cm_ordsvrdbsresult.length() > 0)
        	{
        	
        	try {
				if (cm_ordsvrdbsresult.trim().length() > 0) {
					
					try {
						jordArray = new JSONArray(cm_ordsvrdbsresult);
					}
					catch (Exception e) {
						jordArray = new JSONArray();
					}
				}
				
				// A JSONException on one object is reported and the loop moves on to the next, so
				// later objects can still fill the fields.
				for (int i = 0; i < jordArray.length(); i++) {
		        try {
		        json_orddata = jordArray.getJSONObject(i);
		        	
		        if (json_orddata!=null) {
                    // Every listed key must be present: a missing key throws at that point,
                    // leaving the fields after it unchanged for that object.
                    str_cltnumber = json_orddata.getString("clt_number");
                    int_ordcategory = json_orddata.getInt("ord_category");
                    json_orddata.getString("ord_number");
                    str_orddate = json_orddata.getString("ord_date");
                    str_ordpaymethod = json_orddata.getString("ord_paymethod");
                    str_ordpaystatus = json_orddata.getString("ord_paystatus");
                    str_orddesc = json_orddata.getString("ord_desc");
                    
                    str_cltnumber = json_orddata.getString("clt_number");
                    str_buynumber = json_orddata.getString("buy_number");
                    str_mktnumber = json_orddata.getString("mkt_number");
                    str_crynumber = json_orddata.getString("cry_number");
                    
                    str_ordrcvcellphoneno = json_orddata.getString("ord_rcvcellphoneno");
                    str_ordrcvnames = json_orddata.getString("ord_rcvnames");
                    str_ordrcvresidence = json_orddata.getString("ord_rcvresidence");
                    str_ordrcvlocality = json_orddata.getString("ord_rcvlocality");
                    str_ordrcvlongitude = json_orddata.getString("ord_rcvlongitude");
                    str_ordrcvlatitude= json_orddata.getString("ord_rcvlatitude");
                    
                    int_orditems = json_orddata.getInt("ord_items");
                    d_ordamount = json_orddata.getDouble("ord_amount");
                    d_ordservice = json_orddata.getDouble("ord_service");
                    d_ordservicepct = json_orddata.getDouble("ord_servicepct");
                    d_ordtotal = json_orddata.getDouble("ord_total");
                    
                    str_ordcurrentstatus = json_orddata.getString("ord_currentstatus");
		          }
	
		        }
				catch (JSONException e) {
					KtaleCPageUtils.cm_lzappmsg(this,2,"Order data Error", e.toString());
				}
		        
		        }
	        } catch (Exception e) {
	        	KtaleCPageUtils.cm_lzappmsg(this,2,"Order data ps Error", e.toString());
	            }
        	
        	}
        }
        try {
        	tmp_intent.putExtra("NEWMOD", false);
        	
        	tmp_intent.putExtra("ORD_CATEGORY", int_ordcategory);
        	// ORD_NUMBER is the number that was asked for, not the server's copy. ORD_LNAME and
        	// ORD_FNAME stay empty because they are never read from the reply.
        	tmp_intent.putExtra("ORD_NUMBER", str_svrorderno);			
        	tmp_intent.putExtra("ORD_LNAME", str_ordlname);
        	tmp_intent.putExtra("ORD_FNAME", str_ordfname);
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

        	tmp_intent.putExtra("ORD_CURRENTSTATUS", str_ordcurrentstatus);
        }
		catch (Exception e) {
			KtaleCPageUtils.cm_lzappmsg(this,2,"cm_searchsvrorder: Pre-form Error ", e.toString());
        }
        
        if (tmp_intent !=null)
        {
        	if (tmp_buylist == null) {
				tmp_buylist = new ArrayList<KtaleBuyeritem>();
		          }
				else
				{
					tmp_buylist.clear();
				}
		  if (tmp_buynos == null) {
			tmp_buynos = new ArrayList<String>();
		  }
		  else
		  {
			tmp_buynos.clear();
		  }
		  if (tmp_buynames== null) {
			tmp_buynames = new ArrayList<String>();
		  }
		  else
		  {
			tmp_buynames.clear();
		  }


		// The first entry is the header row (or the single "not found" placeholder), so the loop
		// below starts taking entries at index 1.
		tmp_buylist = cm_searchallbuyers("");
         
         if (tmp_buylist !=null)
         {
        	 // Index 0 pairs the empty number with "None", so the spinner can show no buyer; real
        	 // buyers follow at index 1 onward in server order.
        	 tmp_buynos.add("");
        	 tmp_buynames.add("None");
        	 
        	 // Skip the header row
        	 for (int i=0;i<tmp_buylist.size();i++)
        	 {

        		 // Worked example: a header plus two buyers gives numbers ["", n1, n2] and names
        		 // ["None", "L1 F1", "L2 F2"]. With only the placeholder row, just "None" remains.
        		 if (i!=0) {
		        	 tmp_buynos.add(tmp_buylist.get(i).getstr_no()); 
		        	 
		        	 String tmp_name = tmp_buylist.get(i).getstr_fname();
		        	 tmp_buynames.add(tmp_buylist.get(i).getstr_lname() + " " + tmp_name);
        		}
        	 
        		
        	 }
        	 
         }
         tmp_intent.putExtra("ORD_BUYNOS", tmp_buynos);
         tmp_intent.putExtra("ORD_BUYNAMES", tmp_buynames);

         }

        if (tmp_intent !=null)
        {
        	if (tmp_crylist == null) {
				tmp_crylist = new ArrayList<KtaleCryeritem>();
		          }
				else
				{
					tmp_crylist.clear();
				}
		  if (tmp_crynos == null) {
			tmp_crynos = new ArrayList<String>();
		  }
		  else
		  {
			tmp_crynos.clear();
		  }
		  if (tmp_crynames== null) {
			tmp_crynames = new ArrayList<String>();
		  }
		  else
		  {
			tmp_crynames.clear();
		  }


		// Couriers are listed with the same layout as buyers, and each display name joins last
		// name (already holding the vehicle in brackets), first name and phone.
		tmp_crylist = cm_searchallcryers("");
         
         if (tmp_crylist !=null)
         {
        	 tmp_crynos.add("");
        	 tmp_crynames.add("None");
        	 
        	 // Skip the header row
        	 for (int i=0;i<tmp_crylist.size();i++)
        	 {

        		 if (i!=0) {
		        	 tmp_crynos.add(tmp_crylist.get(i).getstr_no()); 
		        	 
		        	 String tmp_name = tmp_crylist.get(i).getstr_fname();
		        	 tmp_crynames.add(tmp_crylist.get(i).getstr_lname() + " " + tmp_name +
		        			 " " + tmp_crylist.get(i).getstr_phone() );
        		}
        	 
        		
        	 }
        	 
        	 
         }
         tmp_intent.putExtra("ORD_CRYNOS", tmp_crynos);
         tmp_intent.putExtra("ORD_CRYNAMES", tmp_crynames);

         }

		
		return(tmp_intent);
		
	}	
	
	/**
	 * Posts to the buyer-list script with an empty parameter string and turns the JSON array into
	 * rows: a header row, then one row per buyer with number, last name, first name and phone.
	 * With no rows it returns a single placeholder row, so the caller always gets at least one
	 * entry.
	 */
	private ArrayList<KtaleBuyeritem> cm_searchallbuyers(String str_buyerno) {

        ArrayList<KtaleBuyeritem> strlist_buyerrecs = new ArrayList<KtaleBuyeritem>();
        KtaleBuyeritem str_buyerrec = new KtaleBuyeritem();

        Intent tmp_intent = new Intent();
        Uri.Builder itmpostParameters = new Uri.Builder();
        JSONArray jArray = new JSONArray();
        JSONObject json_data = new JSONObject();

		Uri.Builder itmpostParameters1 = new Uri.Builder();
		JSONArray jArray1 = new JSONArray();
		JSONObject json_data1 = new JSONObject();
        
		String tmp_buynum = "";
		String str_edtxtregbuylname = "";
		String str_edtxtregbuyfname = "";
		String str_edtxtregbuyphoneno="";
		                
		itmpostParameters = new Uri.Builder();
        if (itmpostParameters !=null)
        {
        	itmpostParameters.clearQuery();
        }
        strlist_buyerrecs.clear();
                        
       	try {
            itmpostParameters.appendQueryParameter("buy_number", "0");
 
            itmpostParameters.build().getEncodedQuery();
            
        	// The request body is empty, so the built buy_number query is not sent.
        	String cm_tipsfromsvrresult =KtaleCCustomHttpClient.executeHttpPost(
        			str_specialfolder+"cmktalebuyschall.php","").toString();
            
	        if (cm_tipsfromsvrresult!=null)
			{
                try {
				if (cm_tipsfromsvrresult.trim().length() != 0) {
					try {
						jArray = new JSONArray(cm_tipsfromsvrresult);
					} catch (Exception e) {
						jArray = new JSONArray();
					}
					// Each object must carry every key read below, including those whose values
					// are discarded; a missing key throws, and the catch keeps the rows added so
					// far.
					if (jArray.length() > 0)
                    {
                    	for (int i = 0; i < jArray.length(); i++) {
                    		json_data = jArray.getJSONObject(i);
                            if (json_data!=null) {
                                json_data.getString("buy_category");

                                tmp_buynum= json_data.getString("buy_number");
                                if (tmp_buynum==null) {tmp_buynum = "";}

								json_data.getString("buy_imeinumber");

								str_edtxtregbuyfname= json_data.getString("buy_fname");
					            if (str_edtxtregbuyfname==null) {str_edtxtregbuyfname = "";}

								str_edtxtregbuylname = json_data.getString("buy_lname");
								if (str_edtxtregbuylname==null) {str_edtxtregbuylname = "";}

					    		str_edtxtregbuyphoneno = json_data.getString("buy_cellphoneno");
					    		
					    		json_data.getString("buy_email");
					    		
					    		json_data.getString("buy_residence");
					    		json_data.getString("buy_locality");

					    		json_data.getString("buy_latitude");
					    		json_data.getString("buy_longitude");

                                json_data.getString("mkt_number");

                              // Header row
                              if ( i==0) {
                              	strlist_buyerrecs.clear();
                              	
                                str_buyerrec = new KtaleBuyeritem();
		                        str_buyerrec.setstr_no("No.");
                                str_buyerrec.setstr_lname("Name");
                                str_buyerrec.setstr_fname("");
                                str_buyerrec.setstr_phone("Phone");
                                str_buyerrec.setstr_market("Market");
                                
                                strlist_buyerrecs.add(str_buyerrec);
                              }
		                        // Market is set only on the header row; buyer rows leave it unset.
		                        str_buyerrec = new KtaleBuyeritem();
		                        str_buyerrec.setstr_no(tmp_buynum);
		                        str_buyerrec.setstr_lname(str_edtxtregbuylname);
		                        str_buyerrec.setstr_fname(str_edtxtregbuyfname);
		                        str_buyerrec.setstr_phone(str_edtxtregbuyphoneno);
                                
                                strlist_buyerrecs.add(str_buyerrec);
                            }
                        }
                    }
				}
                } catch (Exception e) {
                	KtaleCPageUtils.cm_lzappmsg(this,2,"Buyer data ps Error", e.toString());
                    }
			}

        } catch (Exception e) {
        	KtaleCPageUtils.cm_lzappmsg(this,2,"Buyer Sch Error", e.toString());
            }
        
        // Reached when nothing parsed or the request failed; the placeholder's number is empty, so
        // it maps to no buyer.
        if (strlist_buyerrecs.size()==0) {
        	strlist_buyerrecs.clear();
        	str_buyerrec = new KtaleBuyeritem();
        	str_buyerrec.setstr_no("");
        	str_buyerrec.setstr_lname("No Buying Merchants Found or No Internet");
        	str_buyerrec.setstr_fname("");
        	str_buyerrec.setstr_phone("");
        	str_buyerrec.setstr_market("");
		strlist_buyerrecs.add(str_buyerrec);
        }
        
        return(strlist_buyerrecs);
	}	
	
	/**
	 * Courier counterpart of cm_searchallbuyers: it posts to the courier-list script with an empty
	 * body and returns a header row plus one row per courier, or a single placeholder row when
	 * nothing is found.
	 */
	private ArrayList<KtaleCryeritem> cm_searchallcryers(String str_cryerno) {

			        ArrayList<KtaleCryeritem> strlist_cryerrecs = new ArrayList<KtaleCryeritem>();
			        KtaleCryeritem str_cryerrec = new KtaleCryeritem();

			        Intent tmp_intent = new Intent();
			        Uri.Builder itmpostParameters = new Uri.Builder();
			        JSONArray jArray = new JSONArray();
			        JSONObject json_data = new JSONObject();

					Uri.Builder itmpostParameters1 = new Uri.Builder();
					JSONArray jArray1 = new JSONArray();
					JSONObject json_data1 = new JSONObject();

					String tmp_crynum = "";
					String str_edtxtregcrylname = "";
					String str_edtxtregcryfname = "";
					String str_edtxtregcryphoneno="";
			    	String str_edtxtregcryvehicleno = "";

							itmpostParameters = new Uri.Builder();
							if (itmpostParameters != null) {
								itmpostParameters.clearQuery();
							}

							try {
								itmpostParameters.appendQueryParameter("cry_number", "0");

								String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();

								// As with buyers, the parameters built above are not sent; the
								// body is empty.
								String cm_tipsfromsvrresult = KtaleCCustomHttpClient.executeHttpPost(
										str_specialfolder + "cmktalecryschall.php", "").toString();

								if (cm_tipsfromsvrresult != null) {
									try {
										if (cm_tipsfromsvrresult.trim().length() != 0) {
											try {
												jArray = new JSONArray(cm_tipsfromsvrresult);
											} catch (Exception e) {
												jArray = new JSONArray();
											}
											if (jArray.length() > 0)
											{
												for (int i = 0; i < jArray.length(); i++) {
													json_data = jArray.getJSONObject(i);
													if (json_data!=null) {
														json_data.getString("cry_category");

														str_edtxtregcryfname= json_data.getString("cry_fname");
														if (str_edtxtregcryfname==null) {str_edtxtregcryfname = "";}

														tmp_crynum = json_data.getString("cry_number");
														if (tmp_crynum ==null) {tmp_crynum = "";}

														str_edtxtregcrylname = json_data.getString("cry_lname");
														if (str_edtxtregcrylname ==null) {str_edtxtregcrylname = "";}

														str_edtxtregcryphoneno = json_data.getString("cry_cellphoneno");

														json_data.getString("cry_email");

														json_data.getString("cry_residence");
														json_data.getString("cry_locality");

														json_data.getString("cry_latitude");
														json_data.getString("cry_longitude");

														json_data.getString("mkt_number");

														str_edtxtregcryvehicleno= json_data.getString("cry_vehicleno");

														json_data.getString("cry_vehicledesc");

														json_data.getString("cry_group");


														// Header row
														if ( i==0) {
															strlist_cryerrecs.clear();

															str_cryerrec = new KtaleCryeritem();
															str_cryerrec.setstr_no("No.");
															str_cryerrec.setstr_lname("Name");
															str_cryerrec.setstr_fname("");
															str_cryerrec.setstr_phone("Phone");
															str_cryerrec.setstr_market("Market");

															strlist_cryerrecs.add(str_cryerrec);
														}

														str_cryerrec = new KtaleCryeritem();
														str_cryerrec.setstr_no(tmp_crynum);
														// The vehicle number is folded into the last name;
														// for example last name "L" and vehicle "V1" give "L
														// (V1)", which cm_searchserverorder then uses in the
														// spinner text.
														str_cryerrec.setstr_lname(str_edtxtregcrylname + " (" + str_edtxtregcryvehicleno +")");
														str_cryerrec.setstr_fname(str_edtxtregcryfname);
														str_cryerrec.setstr_phone(str_edtxtregcryphoneno);

														strlist_cryerrecs.add(str_cryerrec);
													}
												}
											}
										}
									} catch (Exception e) {
										KtaleCPageUtils.cm_lzappmsg(this,2,"Courier data ps Error", e.toString());
									}
								}
							} catch (Exception e) {
								KtaleCPageUtils.cm_lzappmsg(this,2,"Courier Sch Error", e.toString());
							}

							// Any failure that leaves no rows results in one placeholder with an
							// empty number, so the spinner list still has an entry.
							if (strlist_cryerrecs.size()==0) {
								strlist_cryerrecs.clear();
								str_cryerrec = new KtaleCryeritem();
								str_cryerrec.setstr_no("");
								str_cryerrec.setstr_lname("No Deliverly Merchants Found or No Internet");
								str_cryerrec.setstr_fname("");
								str_cryerrec.setstr_phone("");
								str_cryerrec.setstr_market("");
								strlist_cryerrecs.add(str_cryerrec);
							}

							return(strlist_cryerrecs);
						}

	/**
	 * Service fee from the subtotal alone. A bundle rate is applied first: a flat 6,000 up to
	 * 30,000, then 20%, 15%, 12% and 8% for higher bands. The fee is capped at 20,000, 5,000 is
	 * added, and the result is capped again. Every input therefore gives a value from 11,000 to
	 * 20,000.
	 */
	private double cm_getservicefee(double d_subtotal) {
		double dtmp_subtotal = d_subtotal;
		double dtmp_fee = 0.0;
		int int_servicebundle = 0;
		
		// Pick the fee bundle by subtotal
		if (dtmp_subtotal <= 30000.0) {
			// Bounds are inclusive at the top of each band: exactly 30,000 uses the flat fee,
			// while 30,000.01 moves to 20%. Zero and negative subtotals also take the flat fee.
			int_servicebundle = 0;
		}
		if (dtmp_subtotal > 30000.0 && dtmp_subtotal <= 50000.0) {
			int_servicebundle = 1;
		}
		if (dtmp_subtotal > 50000.0 && dtmp_subtotal <= 100000.0) {
			int_servicebundle = 2;
		}
		if (dtmp_subtotal > 100000.0 && dtmp_subtotal <= 200000.0) {
			int_servicebundle = 3;
		}
		if (dtmp_subtotal > 200000.0) {
			int_servicebundle = 4;
		}
		
		switch (int_servicebundle) {
			case 0:
				dtmp_fee = 6000.0;
				break;
			case 1:
				// Worked examples: 40,000 gives 8,000 plus 5,000 = 13,000, and 80,000 gives 12,000
				// plus 5,000 = 17,000.
				dtmp_fee = 20.0 * dtmp_subtotal / 100.0;
				break;
			case 2:
				dtmp_fee = 15.0 * dtmp_subtotal / 100.0;
				break;
			case 3:
				dtmp_fee = 12.0 * dtmp_subtotal / 100.0;
				break;
			case 4:
				dtmp_fee = 8.0 * dtmp_subtotal / 100.0;
				break;
			default:
				break;
		}
		
		// Cap the fee before and after adding the base charge
		if (dtmp_fee > 20000.0) {
			// The first cap is reached only once the rate fee exceeds 20,000, as with 8% of
			// 300,000 = 24,000.
			dtmp_fee = 20000.0;
		}
		// Worked example: 150,000 gives 18,000 plus 5,000 = 23,000, capped to 20,000. Every
		// subtotal above 200,000 ends at exactly 20,000.
		double dtmp_servicefee = dtmp_fee + 5000.0;
		if (dtmp_servicefee > 20000.0) {
			dtmp_servicefee = 20000.0;
		}
		
		return(dtmp_servicefee);
	}

	/**
	 * List adapter drawing each bill row's number, name, price, quantity and amount from the
	 * activity's strlistbillitems, with row 0 in bold.
	 */
	class cm_smalltxtadapter extends BaseAdapter {
    private LayoutInflater inflater;
    
    /**
     * The inflater is tied to the activity, so rows pick up the activity's theme.
     */
    public cm_smalltxtadapter() {
    	inflater = LayoutInflater.from(KtaleCCurrentOrderViewActivity.this);
    }
 
    @Override
    public int getCount() {
    	// The count follows whatever list the field holds right now, so the field must not be null
    	// while the list is on screen.
    	return strlistbillitems.size();
    }
 
    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed; row data is read directly from strlistbillitems in
        // getView.
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertItem, ViewGroup parent) {
         
    	// A new row view is inflated on every call and convertItem is not reused, so the bold
    	// typeface set for row 0 never carries over to other rows.
    	View view = inflater.inflate(R.layout.ll_customlistviewtextviewitem, parent, false);
    	
    	//grocery_no, grocery_name, price, quantity, amount
    	TextView tv = (TextView)view.findViewById(R.id.id_customlistviewtextviewitem);
        // The item text view receives the row number as well, the same value as the number column
        // below.
        tv.setText(strlistbillitems.get(position).getstr_no());
        
        tv = (TextView)view.findViewById(R.id.id_customlistviewtextviewno);
        tv.setText(strlistbillitems.get(position).getstr_no());
        
        tv = (TextView)view.findViewById(R.id.id_customlistviewtextviewname);
        tv.setText(strlistbillitems.get(position).getstr_name());
        
        tv = (TextView)view.findViewById(R.id.id_customlistviewtextviewprice);
        tv.setText(strlistbillitems.get(position).getstr_price());
        
        tv = (TextView)view.findViewById(R.id.id_customlistviewtextviewqty);
        tv.setText(strlistbillitems.get(position).getstr_quantity());
        
        tv = (TextView)view.findViewById(R.id.id_customlistviewtextviewamt);
        tv.setText(strlistbillitems.get(position).getstr_amount());
        
        // Header row in bold
        if (position == 0) {
        // Row 0 is in bold whatever it holds: normally the header, but also the "No Groceries" row
        // or the Subtotal row when no header was added.
        TextView tv_1strow = (TextView)view.findViewById(R.id.id_customlistviewtextviewno);
        tv_1strow.setTypeface(Typeface.DEFAULT_BOLD);

        tv_1strow = (TextView)view.findViewById(R.id.id_customlistviewtextviewname);
        tv_1strow.setTypeface(Typeface.DEFAULT_BOLD);
        
        tv_1strow = (TextView)view.findViewById(R.id.id_customlistviewtextviewprice);
        tv_1strow.setTypeface(Typeface.DEFAULT_BOLD);
 
        tv_1strow = (TextView)view.findViewById(R.id.id_customlistviewtextviewqty);
        tv_1strow.setTypeface(Typeface.DEFAULT_BOLD);
        
        tv_1strow = (TextView)view.findViewById(R.id.id_customlistviewtextviewamt);
        tv_1strow.setTypeface(Typeface.DEFAULT_BOLD);
        }    
		return view;
    }
 
}

	}
