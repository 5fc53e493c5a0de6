/*
 * Shows the orders stored in the local SQLite database as a tappable list, and applies what the
 * user chose after viewing one of them. onCreate runs cm_asyncopendatabase and waits for it, so
 * tmp_lzsqlopenHelper exists before cm_searchallorders starts its background read. When that read
 * finishes, onPostExecute swaps the rows into strlistorderitems and rebinds the list. Tapping a
 * data row starts KtaleCCurrentOrderViewActivity for a result. onActivityResult then passes the
 * returned Intent to cm_updateorder, which posts a status change to the server and deletes the
 * local row, and the list is reloaded. Further helpers post product data to server scripts and
 * build new product numbers.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtaleCCurrentOrderListActivity extends AppCompatActivity {
	
	/**
	 * Request code used to open the order view; onActivityResult acts on a returned result only
	 * when it carries this code together with RESULT_OK.
	 */
	public static final int CURRENTORDERLIST_VIEW_REQUESTCODE = 216;
	
	/**
	 * Base URL that every server call prefixes onto a script name before posting form-encoded
	 * parameters through KtaleCCustomHttpClient.
	 */
	static String str_specialfolder="https://www.shop.example/ktlphp/";
	/**
	 * Database version and name handed to KtaleCSQLOpenHelper by the open task; the name is set to
	 * null on exit.
	 */
	public int int_cdxglobaldbsversion = 4;
	public String str_cdxglobaldbsname = "akatale.db";
	/**
	 * Created by cm_asyncopendatabase on a background thread and read by the search task and by
	 * cm_updateorder; it stays null if construction fails, and later calls on it then throw inside
	 * their catch blocks.
	 */
	private KtaleCSQLOpenHelper tmp_lzsqlopenHelper=null;
	/**
	 * Backing list of the adapter: row 0 is the column header (or the lone "No Orders" row) and
	 * order rows follow. onPostExecute replaces the whole object, so anything that captured the
	 * old reference keeps seeing the old list.
	 */
	ArrayList<KtaleCOrderitem> strlistorderitems = new ArrayList<KtaleCOrderitem>();
	cm_smallorderadapter cm_prdorditems=null;
	
	/**
	 * One-slot holder for the currently chosen order or product number, written by the row click
	 * listener and cm_createprdnumber and read by the server-post helpers.
	 */
	String [] str_glbprdnumber ={""};
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		// Replaces this thread's StrictMode policy with one that logs disk and network use on the
		// main thread, such as the HTTP posts made from onActivityResult.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		super.onCreate(savedInstanceState);
		
		try{
			// Window features must be requested before setContentView, hence this order; a failure
			// is ignored and the layout still loads.
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		}catch(Exception e){}
		
		setContentView(R.layout.ll_currentorderlist);
		try{
			// The colour comes from a string resource, so a value Color.parseColor cannot read
			// throws, and the shared catch then skips the rest of the action bar styling.
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.app_actionbarstrbg))));
			getSupportActionBar().setIcon(R.mipmap.ic_launcher);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// Passing 0 with the DISPLAY_HOME_AS_UP mask clears only that flag, so no up arrow is
			// shown.
			getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
		}catch(Exception e){}
		cm_asyncopendatabase tmp_asyncopendatabase=new cm_asyncopendatabase();
		try{
			// The three integers passed here are not read by the task.
			tmp_asyncopendatabase.execute(1,2,3);
		}catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Local dbs open error 0 ", e.toString());}
		
		
		try{
			// Blocks the main thread until doInBackground has returned, so tmp_lzsqlopenHelper is
			// assigned before any search task reads it; this task's onPostExecute still runs
			// afterwards, once the main thread is free.
			tmp_asyncopendatabase.get();
		}catch(InterruptedException e){
			KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Local dbs open error1 ", e.toString());
		}catch(ExecutionException e){
			KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Local dbs open error2 ", e.toString());
		}
		
		final TextView tmp_currentordertxtv=(TextView)findViewById(R.id.id_txtvcurrentorderlisthd);
		// Posting defers the first search until onCreate has finished, so the adapter and click
		// listener below are in place before the search result arrives.
		tmp_currentordertxtv.post(new Runnable(){
			@Override
			public void run(){
				cm_searchallorders("");
				
			}
		});
		
		// The adapter reads strlistorderitems on every call, so it draws whatever list the field
		// holds at that moment.
		cm_prdorditems=new cm_smallorderadapter();	
		ListView listView = (ListView) findViewById(R.id.id_currentorderlistlistv);
		AdapterView.OnItemClickListener prdlst_tipchildclklistner=null;
		listView.setAdapter(cm_prdorditems);
		// Captures the list object held right now; onPostExecute later swaps in a new list and
		// calls cm_setorderlistclick, which installs a listener bound to that new list.
		final ArrayList<KtaleCOrderitem>  finalStrlist_svrprders = strlistorderitems;
		prdlst_tipchildclklistner = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> adapter, View v, int position,long arg3) {
	    	// Position 0 is the header row, so only taps from 1 upward open an order. With the
	    	// list [header, A, B], tapping row 2 opens B; a "No Orders" list has no row that
	    	// reacts.
	    	if((position>0)){
		    	KtaleCOrderitem tmp_prdrecs=finalStrlist_svrprders.get(position);
				str_glbprdnumber[0]=tmp_prdrecs.getstr_no();
				cm_displaynewormodify(false,str_glbprdnumber[0]);
	    	}   	
	    	
	    }};
	    listView.setOnItemClickListener(prdlst_tipchildclklistner);
	    
	}
	
	@Override	
	public void onBackPressed() {
		// Releases the database and field references before the superclass finishes the activity.
		cm_exitactivity();
		super.onBackPressed();
	}
	
	/**
	 * Exceptions are swallowed so that back navigation always proceeds even if the helper was
	 * never created.
	 */
	private void cm_exitactivity(){
		try{
			lz_closedatabase();
			str_glbprdnumber=null;
			tmp_lzsqlopenHelper=null;
			str_cdxglobaldbsname = null;
			strlistorderitems=null;
		}catch(Exception e){}
	}
	
	
	
	/**
	 * Builds the same header-plus-rows list as cm_asyncsearchallorders.doInBackground, but
	 * synchronously on the calling thread.
	 */
	private ArrayList<KtaleCOrderitem>  cm_oldsearchallorders(String str_prderno){
		
		ArrayList<KtaleCOrderitem> strlist_prderrecs = new ArrayList<KtaleCOrderitem>();
		KtaleCOrderitem str_prderrec=new KtaleCOrderitem();
		Intent tmp_intent = new Intent();
		Uri.Builder itmpostparams = new Uri.Builder();
		JSONArray jArray = new JSONArray();
		JSONObject json_data = new JSONObject();
		
		Uri.Builder itmpostParameters = new Uri.Builder();
		JSONArray jprdlstArray = new JSONArray();
		JSONObject jsonprdlst_data = new JSONObject();
	
		String str_edtxtregordnumber="";
		String str_edtxtregordcurrentstatus="";
		String str_edtxtregordtotal="";
		String str_edtxtregprddate="";
		
		
		
		 // Grouping size 3 with at most two decimals: 12345.678 formats as "12,345.68" in a locale
		 // that groups with commas, and 7.0 as "7".
		 DecimalFormat tmp_deci2format = new DecimalFormat();
		  tmp_deci2format.setGroupingSize(3);
		  tmp_deci2format.setMaximumFractionDigits(2);
		
		
		try{
			if(strlist_prderrecs.size()>0){strlist_prderrecs.clear();}
			long int_reccount=0;
			Cursor tmp_secreccursor=null;	
			
			tmp_secreccursor = tmp_lzsqlopenHelper.getAllOrdcursRecords(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
			if(tmp_secreccursor.getCount()>0){
				int_reccount=tmp_secreccursor.getCount();
				try{
					tmp_secreccursor.moveToFirst();
					for(int i=0;i < tmp_secreccursor.getCount();i++){
						str_edtxtregordnumber=tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_number"));
						str_edtxtregordcurrentstatus=tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_currentstatus"));
						str_edtxtregprddate=tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_date"));
						double d_edtxtregprdtotal = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("ord_total"));
						
						str_edtxtregordtotal=String.valueOf(d_edtxtregprdtotal);
						// The first iteration clears the list and inserts the header row, so the
						// header always sits at index 0 ahead of the data rows.
						if(i==0){
							strlist_prderrecs.clear();
							str_prderrec=new KtaleCOrderitem();
							str_prderrec.setstr_no("No.");
							str_prderrec.setstr_date("Date");
							str_prderrec.setstr_total("Total");
							str_prderrec.setstr_currentstatus("Status");
							
							strlist_prderrecs.add(str_prderrec);
						}
						str_prderrec=new KtaleCOrderitem();
						str_prderrec.setstr_no(str_edtxtregordnumber);
						str_prderrec.setstr_date(str_edtxtregprddate);
						str_prderrec.setstr_total(tmp_deci2format.format(d_edtxtregprdtotal));
						str_prderrec.setstr_currentstatus(str_edtxtregordcurrentstatus);
						
						strlist_prderrecs.add(str_prderrec);
						
						
						
						tmp_secreccursor.moveToNext();
					}
				}catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Loading selected orders Error ", e.toString());}
			}else{
				// An empty cursor yields a single placeholder row at index 0, which the adapter
				// draws bold like a header.
				str_prderrec=new KtaleCOrderitem();
				str_prderrec.setstr_no("");
				str_prderrec.setstr_date("No Orders");
				str_prderrec.setstr_total("");
				str_prderrec.setstr_currentstatus("");
				
				strlist_prderrecs.add(str_prderrec);
			}
		}catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Oredr data ps Error", e.toString());}
		return strlist_prderrecs;
		
	}
	
	
	
	/**
	 * Builds the helper on the calling thread with the activity context; onCreate uses
	 * cm_asyncopendatabase instead.
	 */
	private void lz_opendatabase(){
		String tmp_dbname=str_cdxglobaldbsname;
		int tmp_dbversion = int_cdxglobaldbsversion;
		SQLiteDatabase.CursorFactory tmp_cursorfactory = null;
		DatabaseErrorHandler tmp_dberrorHandler = null;
		tmp_lzsqlopenHelper = null;
		
		try{
			tmp_lzsqlopenHelper = new KtaleCSQLOpenHelper(KtaleCCurrentOrderListActivity.this,
					tmp_dbname,  tmp_cursorfactory, tmp_dbversion,tmp_dberrorHandler);
		}catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "KTL Local Data Connection Error", e.toString());}
	}
	
	
	/**
	 * NEWMOD is always sent as false. The view activity's reply comes back through
	 * onActivityResult under CURRENTORDERLIST_VIEW_REQUESTCODE.
	 */
	private void cm_displaynewormodify(boolean bln_orgnewprder,String str_ordnum){
		 
		Intent intnt_prdersetup=new Intent(getApplicationContext(),KtaleCCurrentOrderViewActivity.class);
		intnt_prdersetup.putExtra("NEWMOD",false);
		intnt_prdersetup.putExtra("ORD_NUMBER",str_ordnum);
		startActivityForResult(intnt_prdersetup,CURRENTORDERLIST_VIEW_REQUESTCODE);
	}
	
	
	/**
	 * Returns an Intent describing one product. With a non-blank str_prderno it posts the number
	 * held in str_glbprdnumber[0] to the product search script and fills the extras from the
	 * reply, returning null when no number field was read. With a blank str_prderno it asks the
	 * list script for the last number and fills PRD_NUMBER with the next one.
	 */
	private Intent cm_searchcurrentprd(String str_prderno){
		
		
		
		Intent tmp_intent = new Intent();
		Uri.Builder itmpostparams = new Uri.Builder();
		JSONArray jArray = new JSONArray();
		JSONObject json_data = new JSONObject();
		
		Uri.Builder itmpostParameters = new Uri.Builder();
		JSONArray jprdlstArray = new JSONArray();
		JSONObject jsonprdlst_data = new JSONObject();
		
		int int_lastprdernumber=0;
		String str_edtxtregprdnumber="";
		String str_edtxtregprddate="";
		String str_edtxtregprdname="";
		String str_edtxtregprddesc="";
		String str_edtxtregprdcategory="";
		String str_edtxtregprdtotal="";
		String str_edtxtregprdmeasure="";
			
		
		// Both builder variables now refer to one builder, and clearQuery empties it before
		// parameters are appended.
		itmpostParameters=itmpostparams;
		
		if(itmpostParameters!=null){itmpostParameters.clearQuery();}
		if(str_prderno.trim().length() > 0){
						try {
				
						 
			                itmpostParameters.appendQueryParameter("prd_number",str_glbprdnumber[0]);
			                String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
			                
			                
			                // Blocking HTTP post on the calling thread. The reply is parsed as a
			                // JSON array, and text that fails to parse becomes an empty array, so
			                // no extras are read.
			                String cm_tipsfromsvrresult=KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleprdschone.php",cm_itmqueryparams).toString();
			                if(cm_tipsfromsvrresult.trim().length()>0){
					                  	 
					                        try{
						                  	   jArray = new JSONArray(cm_tipsfromsvrresult);
						                  	}catch(Exception e){jArray = new JSONArray();}
					                    
					                        try{
												if(jArray.length() > 0){
													// Each element overwrites the locals, so when the
													// array holds several objects only the last one's
													// fields reach the Intent.
													for(int i=0;i<jArray.length();i++){
															json_data = jArray.getJSONObject(i);
															str_edtxtregprdcategory=json_data.getString("prd_category");
															str_edtxtregprdtotal=json_data.getString("prd_total");
															str_edtxtregprdnumber=json_data.getString("ord_currentstatus");
															str_edtxtregprddate=json_data.getString("prd_date");
															str_edtxtregprdname=json_data.getString("prd_name");
															str_edtxtregprddesc=json_data.getString("prd_desc");
															str_edtxtregprdmeasure=json_data.getString("prd_measure");
					                                }
					                            }
											}catch(Exception e){
					                        	KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Grocery data ps Error", e.toString());
											}
			                }
				            
			                	
			                }catch(Exception e){
			                	KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Grocery Sch Error", e.toString());
			                }
			                
			                
			                // A missing or empty number field makes the method return null instead
			                // of a half-filled Intent.
			                if(str_edtxtregprdnumber==null){
			                	tmp_intent=null;
			                }else{
									if(str_edtxtregprdnumber.length() > 0){
										tmp_intent.putExtra("PRD_NUMBER",str_edtxtregprdnumber);
							            tmp_intent.putExtra("PRD_CATEGORY",str_edtxtregprdcategory);
							            tmp_intent.putExtra("PRD_PRICE",str_edtxtregprdtotal);
							            tmp_intent.putExtra("PRD_DATE",str_edtxtregprddate);
							            tmp_intent.putExtra("PRD_NAME",str_edtxtregprdname);
							            tmp_intent.putExtra("PRD_DESC",str_edtxtregprddesc);
							            tmp_intent.putExtra("PRD_MEASURE",str_edtxtregprdmeasure);
									}else{
										tmp_intent=null;
									}
			                	}
		}
		
		if(str_prderno.trim().length() == 0){
			
			String cm_prdlstfromsvrresult="";
			try {
				cm_prdlstfromsvrresult=KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleprdlstschone.php","").toString();
				 if(cm_prdlstfromsvrresult.trim().length()>0){
	  		                  	 
	  		                        try{
	  			                  	   jprdlstArray = new JSONArray(cm_prdlstfromsvrresult);
	  			                  	}catch(Exception e){jprdlstArray = new JSONArray();}
	  		                    
	  		                        try{
	  									if(jprdlstArray.length() > 0){
											for(int i=0;i<jprdlstArray.length();i++){
													jsonprdlst_data = jprdlstArray.getJSONObject(i);
													int_lastprdernumber=jsonprdlst_data.getInt("lst_number");
													
	  		                                }
	  		                            }
	  									
	  								}catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Last Grocery data ps Error", e.toString());}
           }
           	
              }catch(Exception e){
            	  KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Last Grocery Sch Error", e.toString());
              }
			
			
			// Without a positive last number from the server the base falls back to 3, which
			// yields "G00004".
			if(int_lastprdernumber > 0){
				str_edtxtregprdnumber=cm_createprdnumber(int_lastprdernumber);
			}else{
				str_edtxtregprdnumber=cm_createprdnumber(3);
			}
			if(int_lastprdernumber <= 0){
				str_edtxtregprdnumber=cm_createprdnumber(3);
			}
			
			
			// A new product gets blank category, name, description, measure and price extras, and
			// only PRD_NUMBER is filled.
			tmp_intent.putExtra("PRD_NUMBER",str_edtxtregprdnumber);
            tmp_intent.putExtra("PRD_CATEGORY","");
            tmp_intent.putExtra("PRD_NAME","");
            tmp_intent.putExtra("PRD_DESC","");
            tmp_intent.putExtra("PRD_MEASURE","");
            tmp_intent.putExtra("PRD_PRICE","");
		}
		return tmp_intent;
		
	}
	
	/**
	 * Adds one, left-pads to five digits and prefixes "G": a last number of 41 gives "42",
	 * "00000".substring(0,3) gives "000", and the result is "G00042". It is also stored in
	 * str_glbprdnumber[0]. A sum with more than five digits (99999 becomes 100000) gives a
	 * negative end index, and substring then throws.
	 */
	private String cm_createprdnumber(int int_orglastprdnumber){
		int int_this_prdnumber=int_orglastprdnumber+1;
		String tmp_newprdernumber="00000";
		String tmp_str=String.valueOf(int_this_prdnumber).trim();
		String tmp_prdnumber="G"+tmp_newprdernumber.substring(0,(5-tmp_str.length()))+tmp_str;
		str_glbprdnumber[0]=tmp_prdnumber;
		return tmp_prdnumber;
	}
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent tmp_prdintent=null;
         // Any other result code, such as a back press from the order view, leaves the list
         // untouched.
         if(resultCode ==RESULT_OK){
         	if(requestCode==CURRENTORDERLIST_VIEW_REQUESTCODE){
         		tmp_prdintent=data;
         		cm_updateorder(tmp_prdintent);
         		// Reloads after cm_updateorder, so an order whose local row was just deleted drops
         		// out of the list.
         		cm_searchallorders("");
        	}	
         }
    }
	
	/**
	 * Posts the product fields carried by the Intent. With NEWMOD false it updates the product
	 * numbered str_glbprdnumber[0]; with NEWMOD true it inserts under the Intent's PRD_NUMBER and
	 * then calls the list-update script.
	 */
	private void cm_updateprder(Intent prd_intent){
		Intent tmp_prdintent=prd_intent;
		boolean bln_prdnew=false;
		String str_edtxtregprdnumber="";
		String str_edtxtregprdcategory="";
		String str_edtxtregprdtotal="";
		String str_edtxtregprdname="";
		String str_edtxtregprddate="";
		String str_edtxtregprdmeasure="";
		String str_edtxtregprddesc="";
		
		bln_prdnew=tmp_prdintent.getBooleanExtra("NEWMOD",false);
		str_edtxtregprdnumber=tmp_prdintent.getStringExtra("PRD_NUMBER");
		str_edtxtregprdname=tmp_prdintent.getStringExtra("PRD_NAME");
		str_edtxtregprddate=tmp_prdintent.getStringExtra("PRD_DATE");
		str_edtxtregprddesc=tmp_prdintent.getStringExtra("PRD_DESC");
		str_edtxtregprdcategory=tmp_prdintent.getStringExtra("PRD_CATEGORY");
	    str_edtxtregprdtotal=tmp_prdintent.getStringExtra("PRD_PRICE");
	    str_edtxtregprdmeasure=tmp_prdintent.getStringExtra("PRD_MEASURE");
	    
	    Uri.Builder grppostparams = new Uri.Builder();
	    Uri.Builder grppostaddParams = grppostparams;
	    
	    
	    	// A missing PRD_PRICE is sent as "2001", a blank one as "2000", and any other value as
	    	// given.
	    	if(str_edtxtregprdtotal==null){
	    		str_edtxtregprdtotal="2001";
	    	}else if(str_edtxtregprdtotal.trim().length()>0){
	    	}else{
	    		str_edtxtregprdtotal="2000";
	    	}
         	// The category parameter is always sent as "2", whatever PRD_CATEGORY held.
         	grppostaddParams.appendQueryParameter("prd_category", "2");
         	grppostaddParams.appendQueryParameter("prd_total",str_edtxtregprdtotal);
         	grppostaddParams.appendQueryParameter("prd_name",str_edtxtregprdname);
         	grppostaddParams.appendQueryParameter("prd_date",str_edtxtregprddate);
         	grppostaddParams.appendQueryParameter("prd_desc",str_edtxtregprddesc);
         	grppostaddParams.appendQueryParameter("prd_measure",str_edtxtregprdmeasure);
         	String cm_queryparams="";
         	if(bln_prdnew==false){
         		try {
	                  grppostaddParams.appendQueryParameter("prd_number",str_glbprdnumber[0]);
	                  cm_queryparams = grppostaddParams.build().getEncodedQuery();
	                  KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleupdprdscript.php",cm_queryparams).toString();
	               }catch(Exception e){
	            	   KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Grocery Svr Update Error !!", e.toString());
	            	   
	               }
         	}
         	if(bln_prdnew==true){
         		try {
	                  grppostaddParams.appendQueryParameter("prd_number",str_edtxtregprdnumber);
	                  cm_queryparams = grppostaddParams.build().getEncodedQuery();
	                  KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktalenewprdscript.php",cm_queryparams).toString();
	                      		
		                  // The list-update call has its own catch, so its failure is reported on
		                  // its own and not as an insert failure.
		                  try{
		                  	  @SuppressWarnings("unused")
							  String svrlstupdrslt=KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleupdprdlst.php","").toString();
		                  	}catch(Exception e){
		                  		KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Grocery Last number Update !!", e.toString());
		                  	}
	               }catch(Exception e){
	            	   KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Grocery Svr Insert Error !!", e.toString());
	            	   
	               }
         	}
	    
	}
	
	/**
	 * Swallows the exception raised when the helper is null, so every exit path can call this
	 * without checking.
	 */
	private void lz_closedatabase(){
		try{
			tmp_lzsqlopenHelper.close();
		}catch(Exception e){}
	}
	
@Override
public void onConfigurationChanged(Configuration newConfig) {
	
	super.onConfigurationChanged(newConfig);
	
	}  
@Override
protected void onDestroy() {
	// After a back press, cm_exitactivity has already set the helper to null, so this close throws
	// and the exception is swallowed.
	try{
		str_glbprdnumber=null;
		str_cdxglobaldbsname = null;
		lz_closedatabase();
	}catch(Exception e){}
	super.onDestroy();
}
	

	
	/**
	 * Applies the action returned by the order view, and only when ORD_CONFIRM is true. "CANCEL"
	 * posts status "C" and "RECEIVED" posts status "D" for the order to the status script. Either
	 * action then deletes the local row with that order number.
	 */
	private void cm_updateorder(Intent ord_intent){
		Intent tmp_ordintent=ord_intent;
		boolean bln_ordconfirm=false;
		String str_ordaction="";
		Uri.Builder ordpostparams = new Uri.Builder();
	    Uri.Builder ordpostaddParams = ordpostparams;
	    String str_ordqueryparams="";
	    Uri.Builder secpostparams = new Uri.Builder();
	    String str_ordnumber="";
	    String str_cleanstr="";
	    
	    
	    
	    try{
	    	str_ordaction=tmp_ordintent.getStringExtra("ORD_ACTION");
	    	bln_ordconfirm=tmp_ordintent.getBooleanExtra("ORD_CONFIRM",false);
	    	
	    	
	    	
	    	boolean bln_ordnew=tmp_ordintent.getBooleanExtra("NEWMOD",false);
	    	String str_edtxtregordclientnickname=tmp_ordintent.getStringExtra("ORD_LNAME");
	    	String str_edtxtregordclientfirstnames=tmp_ordintent.getStringExtra("ORD_FNAME");
	    	String str_edtxtregordcategory=String.valueOf(tmp_ordintent.getIntExtra("ORD_CATEGORY",0));
	    	
	    	str_ordnumber=tmp_ordintent.getStringExtra("ORD_NUMBER");
	    	
			// The cleaned order number is the key for both the server post and the local delete,
			// so both act on the same value.
			str_cleanstr=KtaleCPageUtils.cm_replacebadstring(str_ordnumber);
			str_ordnumber=str_cleanstr;
				
	    	String str_edtxtregorddate=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_DATE"));
	    	String str_edtxtregordpayedmethod=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_PAYMETHOD"));
	    	String str_edtxtregordpayedstatus=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_PAYSTATUS"));
	    	String str_edtxtregorddesc=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_DESC"));
	    	String str_edtxtregordcustomerno =KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("CLT_NUMBER"));
	    	String str_edtxtregordbuyrno =KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("BUY_NUMBER"));
	    	String str_edtxtregordmarketno =KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("MKT_NUMBER"));
	    	String str_edtxtregordcourtno =KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("CRY_NUMBER"));
	    	String str_edtxtregrcvphoneno=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_RCVCELLPHONENO"));
	    	String str_edtxtregrcvnames=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_RCVNAMES"));
	    	String str_edtxtregrcvresidence=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_RCVRESIDENCE"));
	    	String str_edtxtregrcvlocality=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_RCVLOCALITY"));
	    	String str_edtxtregrcvlongitude=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_RCVLONGITUDE"));
	    	String str_edtxtregrcvlatitude=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_RCVLATITUDE"));
	    	String str_edtxtregordnumitems=String.valueOf(tmp_ordintent.getIntExtra("ORD_ITEMS",0));
	    	String str_edtxtregordamount=String.valueOf(tmp_ordintent.getDoubleExtra("ORD_AMOUNT",0.00));
	    	String str_edtxtregordservice=String.valueOf(tmp_ordintent.getDoubleExtra("ORD_SERVICE",0.00));
	    	String str_edtxtregordservicepct=String.valueOf(tmp_ordintent.getDoubleExtra("ORD_SERVICEPCT",0.00));
	    	String str_edtxtregordtotal=String.valueOf(tmp_ordintent.getDoubleExtra("ORD_TOTAL",0.00));
	    	String str_edtxtregordcurrentstatus=KtaleCPageUtils.cm_replacebadstring(tmp_ordintent.getStringExtra("ORD_CURRENTSTATUS"));
	    	
	    	
	    	
	    	
	    	
	    }catch (NumberFormatException e) {KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2,"Get Ord parms: failed  ", e.toString());}
		// ORD_CONFIRM defaults to false, so a result without it changes nothing here, though
		// onActivityResult still reloads the list.
		if(bln_ordconfirm==true){

			
			try{
				// This is an exact, case-sensitive match after trimming: " CANCEL " matches and
				// "cancel" does not. A null ORD_ACTION makes trim throw, and the outer catch
				// reports it.
				if(str_ordaction.trim().compareTo("CANCEL") == 0){
					// Clears any query left over from earlier use of the shared builder before the
					// two parameters are added.
					if(ordpostaddParams!=null){ordpostaddParams.clearQuery();}else{ordpostaddParams = new Uri.Builder();}
					try{
						 ordpostaddParams.appendQueryParameter("ord_number",str_ordnumber);
			        	 ordpostaddParams.appendQueryParameter("ord_currentstatus","C");
			        	
		                str_ordqueryparams = ordpostaddParams.build().getEncodedQuery();
		                KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleupdordstatusscript.php",str_ordqueryparams).toString();
		               }catch(Exception e){
		            	   KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Order Svr Cancel Error !!", e.toString());
		            	   
		            }
					// Kept in a separate try, so the local row is deleted even when the server
					// post failed.
					try{
						tmp_lzsqlopenHelper.deleteOrdcurRecord(tmp_lzsqlopenHelper.getWritableDatabase(), str_ordnumber);
					}catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2,str_ordnumber+" Temp Order Deleted Error ", e.toString());}
				}
				
				if(str_ordaction.trim().compareTo("RECEIVED") == 0){
					if(ordpostaddParams!=null){ordpostaddParams.clearQuery();}else{ordpostaddParams = new Uri.Builder();}
					try{
						 ordpostaddParams.appendQueryParameter("ord_number",str_ordnumber);
			        	 ordpostaddParams.appendQueryParameter("ord_currentstatus","D");
			        	
		                str_ordqueryparams = ordpostaddParams.build().getEncodedQuery();
		                KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleupdordstatusscript.php",str_ordqueryparams).toString();
		               }catch(Exception e){
		            	   KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Order Svr Receive Error !!", e.toString());
		            	   
		            }
					// Same local delete as the cancel branch, so a received order also leaves the
					// list on the next reload.
					try{
						tmp_lzsqlopenHelper.deleteOrdcurRecord(tmp_lzsqlopenHelper.getWritableDatabase(), str_ordnumber);
					}catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2,str_ordnumber+" Temp Order Deleted Error ", e.toString());}
				}
				
				
				
			}catch(Exception e){
				KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Temp Order /Update Error ", e.toString());
			}
		}
		
	}
	
	/**
	 * Rebinds the adapter and installs a fresh click listener tied to the list now held in
	 * strlistorderitems. onPostExecute calls this each time the field is replaced, so taps index
	 * into the list being displayed.
	 */
	private void cm_setorderlistclick(){
		
		ListView listView = (ListView) findViewById(R.id.id_currentorderlistlistv);
		AdapterView.OnItemClickListener prdlst_tipchildclklistner=null;
		listView.setAdapter(cm_prdorditems);
		final ArrayList<KtaleCOrderitem>  finalStrlist_svrprders = strlistorderitems;
		prdlst_tipchildclklistner = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> adapter, View v, int position,long arg3) {
	    	if((position>0)){
		    	KtaleCOrderitem tmp_prdrecs=finalStrlist_svrprders.get(position);
				str_glbprdnumber[0]=tmp_prdrecs.getstr_no();
				cm_displaynewormodify(false,str_glbprdnumber[0]);
	    	}   	
	    	
	    }};
	    listView.setOnItemClickListener(prdlst_tipchildclklistner);
	}
	
	// Starts the background load; the list itself is filled in onPostExecute
	private ArrayList<KtaleCOrderitem> cm_searchallorders(String str_prderno){
		// The list returned here is always empty; the loaded rows reach the screen through
		// strlistorderitems in onPostExecute.
		ArrayList<KtaleCOrderitem> strlist_prderrecs = new ArrayList<KtaleCOrderitem>();
		cm_asyncsearchallorders tmp_asyncsearchallorders=new cm_asyncsearchallorders();
		try{
			tmp_asyncsearchallorders.execute(str_prderno);
		}catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCCurrentOrderListActivity.this, 2, "Get Number error 0 ", e.toString());}
		return strlist_prderrecs;
	}
		
	/**
	 * Reads every order row from the local database off the main thread and hands the finished
	 * list back to the main thread. onPreExecute shows the shared progress bar and onPostExecute
	 * hides it.
	 */
	private class cm_asyncsearchallorders extends AsyncTask<String, Integer, ArrayList<KtaleCOrderitem>> {
		
		@Override
		protected void onPreExecute(){
			
			ProgressBar tmp_pgsaveprogressbar =(ProgressBar)findViewById(R.id.id_processwaitprogressbar);
			tmp_pgsaveprogressbar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<KtaleCOrderitem> doInBackground(String... params) {
			final String searchKey = params[0];
			ArrayList<KtaleCOrderitem> strlist_prderrecs = new ArrayList<KtaleCOrderitem>();
			KtaleCOrderitem str_prderrec=new KtaleCOrderitem();
			Intent tmp_intent = new Intent();
			Uri.Builder itmpostparams = new Uri.Builder();
			JSONArray jArray = new JSONArray();
			JSONObject json_data = new JSONObject();
			
			Uri.Builder itmpostParameters = new Uri.Builder();
			JSONArray jprdlstArray = new JSONArray();
			JSONObject jsonprdlst_data = new JSONObject();
		
			String str_edtxtregordnumber="";
			String str_edtxtregordcurrentstatus="";
			String str_edtxtregordtotal="";
			String str_edtxtregprddate="";
			
			
			
			 DecimalFormat tmp_deci2format = new DecimalFormat();
			  tmp_deci2format.setGroupingSize(3);
			  tmp_deci2format.setMaximumFractionDigits(2);
			
			
			try{
				if(strlist_prderrecs.size()>0){strlist_prderrecs.clear();}
				long int_reccount=0;
				Cursor tmp_secreccursor=null;	
				
				// Depends on tmp_lzsqlopenHelper having been set by cm_asyncopendatabase; if it is
				// null this throws, the catch below swallows it, and an empty list is returned.
				tmp_secreccursor = tmp_lzsqlopenHelper.getAllOrdcursRecords(tmp_lzsqlopenHelper.getWritableDatabase(), "0000001");
				if(tmp_secreccursor.getCount()>0){
					int_reccount=tmp_secreccursor.getCount();
					tmp_secreccursor.moveToFirst();
					for(int i=0;i < tmp_secreccursor.getCount();i++){
						str_edtxtregordnumber=tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_number"));
						str_edtxtregordcurrentstatus=tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_currentstatus"));
						str_edtxtregprddate=tmp_secreccursor.getString(tmp_secreccursor.getColumnIndex("ord_date"));
						double d_edtxtregprdtotal = tmp_secreccursor.getDouble(tmp_secreccursor.getColumnIndex("ord_total"));
						
						str_edtxtregordtotal=String.valueOf(d_edtxtregprdtotal);
						// The header row is inserted only on the first pass, so it appears once at
						// index 0 however many rows the cursor has.
						if(i==0){
							strlist_prderrecs.clear();
							str_prderrec=new KtaleCOrderitem();
							str_prderrec.setstr_no("No.");
							str_prderrec.setstr_date("Date");
							str_prderrec.setstr_total("Total");
							str_prderrec.setstr_currentstatus("Status");
							
							strlist_prderrecs.add(str_prderrec);
						}
						str_prderrec=new KtaleCOrderitem();
						str_prderrec.setstr_no(str_edtxtregordnumber);
						str_prderrec.setstr_date(str_edtxtregprddate);
						// The total shown in the list is the DecimalFormat text, for example
						// "12,345.68", not the raw double.
						str_prderrec.setstr_total(tmp_deci2format.format(d_edtxtregprdtotal));
						str_prderrec.setstr_currentstatus(str_edtxtregordcurrentstatus);
						
						strlist_prderrecs.add(str_prderrec);
						tmp_secreccursor.moveToNext();
					}
				}else{
					str_prderrec=new KtaleCOrderitem();
					str_prderrec.setstr_no("");
					str_prderrec.setstr_date("No Orders");
					str_prderrec.setstr_total("");
					str_prderrec.setstr_currentstatus("");
					
					strlist_prderrecs.add(str_prderrec);
				}
				tmp_secreccursor.close();
			}catch(Exception e){
			}
			return strlist_prderrecs;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			int int_progresspct=values[0];
			ProgressBar tmp_pgsaveprogressbar =(ProgressBar)findViewById(R.id.id_processwaitprogressbar);
			tmp_pgsaveprogressbar.setProgress(int_progresspct);
			tmp_pgsaveprogressbar.postInvalidate();
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(ArrayList<KtaleCOrderitem> orderItems) {
			ProgressBar tmp_pgsaveprogressbar =(ProgressBar)findViewById(R.id.id_processwaitprogressbar);
			tmp_pgsaveprogressbar.setVisibility(View.GONE);
			// The field gets a new list object, so the click listener is rebuilt before the
			// adapter is told to redraw.
			strlistorderitems = orderItems;
			cm_setorderlistclick();
			cm_prdorditems.notifyDataSetChanged();
			super.onPostExecute(orderItems);
		}
		
	} 

	/**
	 * Creates the database helper on a background thread; onCreate waits for it with get(), so the
	 * helper exists before the first search.
	 */
	private class cm_asyncopendatabase extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * The application context is captured when the task is constructed on the main thread, and
		 * doInBackground uses it from there.
		 */
		final Context tmp_context=getApplicationContext();
		@Override
		protected void onPreExecute(){
			
			ProgressBar tmp_pgsaveprogressbar =(ProgressBar)findViewById(R.id.id_processwaitprogressbar);
			tmp_pgsaveprogressbar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			String tmp_dbname=str_cdxglobaldbsname;
			int tmp_dbversion = int_cdxglobaldbsversion;
			SQLiteDatabase.CursorFactory tmp_cursorfactory = null;
			DatabaseErrorHandler tmp_dberrorHandler = null;
			
			try{
				tmp_lzsqlopenHelper = new KtaleCSQLOpenHelper(tmp_context,
						tmp_dbname,  tmp_cursorfactory, tmp_dbversion,tmp_dberrorHandler);
			}catch(Exception e){}
			// Returns 1 whether or not construction succeeded; a failure shows up only later as a
			// null helper.
			return 1;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			ProgressBar tmp_pgsaveprogressbar =(ProgressBar)findViewById(R.id.id_processwaitprogressbar);
			tmp_pgsaveprogressbar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
		
	} 
	
	
	 
	/**
	 * Draws each entry of strlistorderitems as one row showing number, date, total and status,
	 * with row 0 styled as a header.
	 */
	class cm_smallorderadapter extends BaseAdapter {
	    private LayoutInflater inflater;
	    
	    public cm_smallorderadapter() {
	        inflater = LayoutInflater.from(KtaleCCurrentOrderListActivity.this);
	    }
	 
	    @Override
	    public int getCount() {
	        // The count follows the field's current list, so a list swapped in by onPostExecute
	        // takes effect after notifyDataSetChanged.
	        return strlistorderitems.size();
	    }
	 
	    @Override
	    public Object getItem(int i) {
	        return null;
	    }
	 
	    @Override
	    public long getItemId(int i) {
	        return 0;
	    }
	 
	    @Override
	    public View getView(int position, View view, ViewGroup viewGroup) {
	        // A fresh row is inflated on every call, so the bold type set for row 0 never carries
	        // over onto a data row.
	        view = inflater.inflate(R.layout.ll_customlistvieworderitem, viewGroup, false);
	        TextView tmp_prditemname = (TextView)view.findViewById(R.id.id_customlistviewtextviewitem);
	        // The order number is written into both the item view and the number view.
	        tmp_prditemname.setText(strlistorderitems.get(position).getstr_no());

	        TextView tmpliststring = (TextView)view.findViewById(R.id.id_customlistviewtextviewno);
	        tmpliststring.setText(strlistorderitems.get(position).getstr_no());
	        TextView tmp_listdate = (TextView)view.findViewById(R.id.id_customlistviewtextviewdate);
	        tmp_listdate.setText(strlistorderitems.get(position).getstr_date());
	        TextView tmp_listtotal = (TextView)view.findViewById(R.id.id_customlistviewtextviewtotal);
	        tmp_listtotal.setText(strlistorderitems.get(position).getstr_total());
	        TextView tmp_listcurrentstatus = (TextView)view.findViewById(R.id.id_customlistviewtextviewcurrentstatus);
	        tmp_listcurrentstatus.setText(strlistorderitems.get(position).getstr_currentstatus());
	        // Row 0 is the header, drawn bold; when there are no orders, the "No Orders" row is
	        // the one made bold.
	        if(position==0){
		        tmpliststring = (TextView)view.findViewById(R.id.id_customlistviewtextviewno);
		        tmpliststring.setTypeface(Typeface.DEFAULT_BOLD);
		        tmp_listdate = (TextView)view.findViewById(R.id.id_customlistviewtextviewdate);
		        tmp_listdate.setTypeface(Typeface.DEFAULT_BOLD);
		        tmp_listtotal = (TextView)view.findViewById(R.id.id_customlistviewtextviewtotal);
		        tmp_listtotal.setTypeface(Typeface.DEFAULT_BOLD);
		        tmp_listcurrentstatus = (TextView)view.findViewById(R.id.id_customlistviewtextviewcurrentstatus);
		        tmp_listcurrentstatus.setTypeface(Typeface.DEFAULT_BOLD);
	        }
	        
	        return view;
	    }
	 
	    
	}
	
	
	 
}
