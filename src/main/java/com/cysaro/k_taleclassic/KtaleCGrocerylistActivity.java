/*
 * Shows a grocery list downloaded from a web server and posts product inserts and updates back to
 * it. onCreate fills strlistgroceryitems, with a header row at index 0, and the inner adapter
 * draws that list; tapping a later row stores its product number in str_glbprdnumber and reveals
 * that row's counter row. str_glbprdnumber is a shared single slot: row clicks and
 * cm_createprdnumber write it, and cm_searchcurrentprd and the update branch of cm_updateprder
 * read it. When onActivityResult receives RESULT_OK with GROCERY_UPDATE_REQUESTCODE,
 * cm_updateprder posts the returned extras to the server. Every server call goes through
 * KtaleCCustomHttpClient.executeHttpPost, and errors are shown through
 * KtaleCPageUtils.cm_lzappmsg.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtaleCGrocerylistActivity extends AppCompatActivity {

	/**
	 * onActivityResult applies a result only when it carries both this request code and RESULT_OK.
	 */
	public static final int GROCERY_UPDATE_REQUESTCODE = 16 ;
	/**
	 * Base path on the server; each call appends a script file name to it.
	 */
	static  String str_specialfolder="https://www.grocerysvc.example/ktlphp/";

	/**
	 * Version and file name that lz_opendatabase passes to KtaleCSQLOpenHelper; the name is set to
	 * null when the activity exits.
	 */
	public int int_cdxglobaldbsversion=4;
	public String str_cdxglobaldbsname="akatale.db";
	private KtaleCSQLOpenHelper tmp_lzsqlopenHelper;
	/**
	 * Rows drawn by cm_smallgroceryadapter. After a download, index 0 holds either the header row
	 * or, as the only row, the not-found placeholder.
	 */
	ArrayList<KtaleCGroceryitem> strlistgroceryitems = new ArrayList<KtaleCGroceryitem>();
	/**
	 * Single-slot holder for the current product number. Row clicks and cm_createprdnumber write
	 * slot 0; cm_searchcurrentprd and cm_updateprder read it.
	 */
	String [] str_glbprdnumber={""};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Sets this thread's StrictMode policy to log disk reads, disk writes and network use
		// instead of stopping on them; cm_searchallprders downloads on this same thread later in
		// onCreate.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()   // or .detectAll() for all detectable problems
				.penaltyLog()
				.build());
	
		super.onCreate(savedInstanceState);
		
	    // The window feature must be requested before setContentView. If the request throws, the
	    // layout is still set and the activity carries on.
	    try{requestWindowFeature(Window.FEATURE_ACTION_BAR);}catch (Exception ep){}
		
		setContentView(R.layout.ll_grocerylist); 

		try{
			// Color.parseColor throws on a malformed resource string, and the catch then skips the
			// remaining action bar settings as well.
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.app_actionbarstrbg))));
			getSupportActionBar().setIcon(R.mipmap.ic_launcher);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// A zero value with the DISPLAY_HOME_AS_UP mask clears only the up-arrow flag and
			// leaves the other display options unchanged.
			getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
			}
		catch (Exception ea){}
		
		// Blocks until the server replies or fails. The returned list always holds at least one
		// row, because an empty result gets a placeholder.
		strlistgroceryitems=cm_searchallprders("");
		// The adapter reads strlistgroceryitems directly, so the field must be filled before the
		// adapter is attached.
		cm_smallgroceryadapter cm_prdorditems=new cm_smallgroceryadapter();
		ListView listView =(ListView)findViewById(R.id.id_grocerylistlistv);
		listView.setAdapter(cm_prdorditems);
		
		// Shows the selected row's counter row when the list gains focus and hides it when focus
		// is lost.
		View.OnFocusChangeListener prdlst_prdfocuschglistner=new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        
		 	     cm_showhidegrocerycounter(v, hasFocus);		            
             }
		    };
		// Captures the list object present now; the click handler keeps using this object even if
		// the field is reassigned later.
		final ArrayList<KtaleCGroceryitem> finalStrlist_svrprders = strlistgroceryitems;
		AdapterView.OnItemClickListener prdlst_tipchildclklistner=new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		      
		         // Row 0 is the header row
		         if(position>0){
			         // Positions map straight onto the list because the adapter draws it in order,
			         // so position 1 is the first product.
			         str_glbprdnumber[0]=finalStrlist_svrprders.get(position).getstr_no();
		             cm_displaynewormodify(false,view); }
		                            
             }
		    };
		    
		 listView.setOnItemClickListener(prdlst_tipchildclklistner);
		 listView.setOnFocusChangeListener(prdlst_prdfocuschglistner);
				 
		
	}
	@Override
	public void onBackPressed() {
		// Runs before the default back handling finishes the activity.
		cm_exitactivity();
		super.onBackPressed();}
		
	/**
	 * Clears the shared fields and then calls lz_closedatabase. Any exception is swallowed, so
	 * back navigation still goes ahead.
	 */
	private void cm_exitactivity(){
		try{
			str_glbprdnumber=null;
			tmp_lzsqlopenHelper =null;
			str_cdxglobaldbsname=null;
			strlistgroceryitems=null;
			lz_closedatabase();}
		catch(Exception ep){}
		
	}
    /**
     * v_org must be the ListView itself, as passed by the focus listener.
     */
    private void cm_showhidegrocerycounter(View v_org,boolean bln_hasfocus){
	    ListView lv=(ListView)v_org;
	    try{
		    // Each row's root is a LinearLayout whose first child is a TableLayout, and that
		    // table's third row (index 2) is the plus/minus counter. With nothing selected,
		    // getSelectedView returns null; the resulting exception is swallowed and no row
		    // changes.
		    TableLayout tmptl_drawer = (TableLayout)((LinearLayout) lv.getSelectedView()).getChildAt(0);
   			 TableRow tmptr_plusminus = (TableRow)tmptl_drawer.getChildAt(2);
   			 // GONE rather than INVISIBLE, so the hidden counter row takes up no space.
   			 if(bln_hasfocus){tmptr_plusminus.setVisibility(View.VISIBLE);}
   			 else{tmptr_plusminus.setVisibility(View.GONE);}}
	    catch(Exception er){}
		
	}
	/**
	 * Downloads every product and turns each JSON object into a display row, adding a header row
	 * first and a placeholder row if nothing was added.
	 */
	private ArrayList<KtaleCGroceryitem> cm_searchallprders(String str_prderno){

		ArrayList<KtaleCGroceryitem> strlist_prderrecs = new ArrayList<KtaleCGroceryitem>();
		
		Intent tmp_intent=new Intent();
	   
	    JSONArray jArray = new JSONArray();
	    JSONObject json_data = new JSONObject();
	    JSONArray jPrdlstArray = new JSONArray();
	    JSONObject jsonPrdlst_data = new JSONObject();
	    
	    String  cm_tipsfromsvrresult ="";
	    
	    String str_edtxtregprdnumber="";
	    String str_edtxtregprdname="";
 	    String str_edtxtregprdprice="";
 	    String str_edtxtregprdcategory="";
 	    String str_edtxtregprddesc="";
 	    String str_edtxtregprdmeasure="";
 	    
        double d_edtxtregprdprice= 0.0d;
        
        // new DecimalFormat() uses the default locale's pattern. With at most two fraction digits
        // and half-even rounding, 1234.567 becomes "1,234.57" in an English locale and 5 becomes
        // "5".
        DecimalFormat tmp_deci2format=new DecimalFormat();
        tmp_deci2format.setGroupingSize(3);
        tmp_deci2format.setMaximumFractionDigits(2);	    
                
        Uri.Builder itmpostParameters=new Uri.Builder();
 	    						    		
		if(itmpostParameters!=null){itmpostParameters.clearQuery();}
		
		      strlist_prderrecs.clear();
 		
 		try{ itmpostParameters.appendQueryParameter("prd_number", "0");
            
              String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
  		    		    					    		
		    	  // Posts an empty body to the list script, so the server's reply alone decides
		    	  // which products appear.
		    	  cm_tipsfromsvrresult =  KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleprdschall.php", "").toString();
		    	  // A blank reply becomes an empty JSON array, so it ends in the placeholder row
		    	  // rather than a parse error.
		    	  if (cm_tipsfromsvrresult!=null) {if (cm_tipsfromsvrresult.trim().length()==0) {cm_tipsfromsvrresult="[]";}}  	  		             
 		            try{
	               		    
				        // A reply that is not valid JSON is also treated as an empty array.
				        try{jArray = new JSONArray(cm_tipsfromsvrresult);}catch(Exception e){jArray = new JSONArray();}
				          
				        if(jArray.length()> 0){
				            for(int i=0;i<jArray.length();i++){
				        			   // JSONObject.getString throws when a key is missing. The
				        			   // inner catch then reports the error, and rows added for
				        			   // earlier objects stay in the list.
				        			   json_data = jArray.getJSONObject(i);
				                       if (json_data!=null){

				                    	   str_edtxtregprdcategory=json_data.getString("prd_category");
				                    	   
				                           str_edtxtregprdname=json_data.getString("prd_name");
				                           
				                           if(str_edtxtregprdname==null){str_edtxtregprdname="";}
				                           
				                           str_edtxtregprdnumber=json_data.getString("prd_number");
				                           
				                           if(str_edtxtregprdnumber==null){str_edtxtregprdnumber="";}
				                           
				                           
				                           str_edtxtregprddesc=json_data.getString("prd_desc");
				                           str_edtxtregprdprice=json_data.getString("prd_price");
				                           str_edtxtregprdmeasure=json_data.getString("prd_measure");

				                           // A blank price is shown as 0. A non-numeric price
				                           // makes parseDouble throw, which stops the loop through
				                           // the same inner catch.
				                           if(str_edtxtregprdprice!=null && str_edtxtregprdprice.trim().length()!=0){
				                               d_edtxtregprdprice=Double.parseDouble(str_edtxtregprdprice);
				 	                           } else { d_edtxtregprdprice=0; }

				                           // Header row shown above the first item
				                           if(i==0) {
				                               strlist_prderrecs.clear();
				                               KtaleCGroceryitem str_prderrec = new KtaleCGroceryitem();
				                               str_prderrec.setstr_no("No.");
				                               str_prderrec.setstr_name("Item");
				                               str_prderrec.setstr_price("Price");
				                               strlist_prderrecs.add(str_prderrec);
				                           }

				                           KtaleCGroceryitem str_prderrec = new KtaleCGroceryitem();
				                           str_prderrec.setstr_no(str_edtxtregprdnumber);
				                           str_prderrec.setstr_name(str_edtxtregprdname);
				                           // Only the number, name and formatted price are set;
				                           // the measure stays null on these rows.
				                           str_prderrec.setstr_price(tmp_deci2format.format(d_edtxtregprdprice));
				                           strlist_prderrecs.add(str_prderrec);
				          	        }
				            }
				            }
				                                     				          			    				 
 		              }catch(Exception ei){KtaleCPageUtils.cm_lzappmsg(KtaleCGrocerylistActivity.this ,2, "Grocery data ps Error" , ei.toString());}
 		 
 		                           			    				 
				 }catch(Exception el){KtaleCPageUtils.cm_lzappmsg(KtaleCGrocerylistActivity.this ,2, "Grocery Sch Error" , el.toString());}
  
  	   // An empty list here means the reply had no products, or a call failed before any row was
  	   // added; the single placeholder row then explains this.
  	   if (strlist_prderrecs.size()==0){
           KtaleCGroceryitem str_prderrec = new KtaleCGroceryitem();
           str_prderrec.setstr_no("");
           str_prderrec.setstr_name("No Groceries Found or No Internet");
           str_prderrec.setstr_price("");
           strlist_prderrecs.add(str_prderrec);
       }
 	   
 	   return strlist_prderrecs;

     }	
 
   /**
    * Builds the helper from the name and version fields with no cursor factory or error handler,
    * then asks for a writable database so the file is created or upgraded. Failures in either step
    * are swallowed, and tmp_lzsqlopenHelper stays null if construction failed.
    */
   private void lz_opendatabase(){ String tmp_dbname=str_cdxglobaldbsname; int tmp_dbversion=int_cdxglobaldbsversion;
   SQLiteDatabase.CursorFactory tmp_cursorfactory=null; DatabaseErrorHandler tmp_dberrorHandler=null;
		try{tmp_lzsqlopenHelper =new KtaleCSQLOpenHelper(this, tmp_dbname, tmp_cursorfactory, tmp_dbversion, tmp_dberrorHandler);}catch(Exception e){} 
		try{tmp_lzsqlopenHelper.getWritableDatabase();}catch(Exception e){}
	    
	}
   /**
    * Reaches the tapped row's counter row by the same layout path as cm_showhidegrocerycounter. A
    * row with a different layout makes a cast throw, and nothing here catches it.
    */
   private void cm_displaynewormodify(boolean bln_orgnewprder,View v){
	   
	   LinearLayout ll_grocerylistview = (LinearLayout)v;
	   TableLayout tmptl_drawer = (TableLayout)ll_grocerylistview.getChildAt(0);
	   TableRow tmptr_plusminus = (TableRow)tmptl_drawer.getChildAt(2);
	   tmptr_plusminus.setVisibility(View.VISIBLE);
       	       
	   }
	
	/**
	 * Works in two modes. A non-blank argument fetches one product and returns its fields as
	 * extras; a blank argument fetches the last used number and returns extras for a new product
	 * with the next number and empty fields.
	 */
	private Intent cm_searchcurrentprd(String str_prderno){
		
		 Intent tmp_intent=new Intent();
		   
		    JSONArray jArray = new JSONArray();
		    JSONObject json_data = new JSONObject();
		    JSONArray jPrdlstArray = new JSONArray();
		    JSONObject jsonPrdlst_data = new JSONObject();
		    
		    String  cm_tipsfromsvrresult ="";
		    
		    String str_edtxtregprdnumber="";
		    String str_edtxtregprdname="";
	 	    String str_edtxtregprdprice="";
	 	    String str_edtxtregprdcategory="";
	 	    String str_edtxtregprddesc="";
	 	    String str_edtxtregprdmeasure="";
	 	    String  cm_prdlstfromsvrresult ="";
	 	    int int_lastprdernumber=0;
		
		  Uri.Builder itmpostParameters=new Uri.Builder();
		  		 	     
		if(itmpostParameters!=null){itmpostParameters.clearQuery();}
		
		if(str_prderno.trim().length()> 0){
	 		
	 		// Sends the number held in str_glbprdnumber[0] as prd_number, not the argument itself.
	 		try{ itmpostParameters.appendQueryParameter("prd_number", str_glbprdnumber[0]);
	              
	              String cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
	  		    		    					    		
			    	  cm_tipsfromsvrresult =  KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleprdschone.php", cm_itmqueryparams).toString();
			    	  			  		             
	 		            try{
		               		    
					        try{jArray = new JSONArray(cm_tipsfromsvrresult);}catch(Exception e){jArray = new JSONArray();}
					          
					        if(jArray.length()> 0){
					            // When the reply holds several objects, the fields of the last one
					            // are kept.
					            for(int i=0;i<jArray.length();i++){
							        			   json_data = jArray.getJSONObject(i);
							        				                    	   str_edtxtregprdcategory=json_data.getString("prd_category");
							 	                    	   
							        				                           
							        				                           str_edtxtregprdprice=json_data.getString("prd_price");
							        				                           str_edtxtregprdnumber=json_data.getString("prd_number");
							        				                           str_edtxtregprdname=json_data.getString("prd_name");
							                          		                           
							        				                           
							        				                           str_edtxtregprddesc=json_data.getString("prd_desc");
							        				                           
							        				                            str_edtxtregprdmeasure=json_data.getString("prd_measure");
				 	                        }
					            }
	 		              }catch(Exception ei){KtaleCPageUtils.cm_lzappmsg(KtaleCGrocerylistActivity.this ,2, "Grocery data ps Error" , ei.toString());}
	 		 
	   			    				 
					 }catch(Exception el){KtaleCPageUtils.cm_lzappmsg(KtaleCGrocerylistActivity.this ,2, "Grocery Sch Error" , el.toString());}
			    	
				   	// An empty number, from an empty reply or a failed call, returns null instead
				   	// of an Intent, so callers must check for null.
				   	if(str_edtxtregprdnumber==null){
				   		tmp_intent=null;}
				   	else{
				   		if(str_edtxtregprdnumber.length()> 0){
					   		
				   			tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
					   		tmp_intent.putExtra("PRD_CATEGORY",str_edtxtregprdcategory);
					   		tmp_intent.putExtra("PRD_PRICE", str_edtxtregprdprice);
					   		tmp_intent.putExtra("PRD_NAME", str_edtxtregprdname);
					   		tmp_intent.putExtra("PRD_DESC", str_edtxtregprddesc);
					   		tmp_intent.putExtra("PRD_MEASURE", str_edtxtregprdmeasure);
					   		}
				   		else{tmp_intent=null;}
				   		}
		}
		
		if(str_prderno.trim().length()==0){
			
			try{ 
	                      
	                               // Fetches the last-number list. Each object's lst_number
	                               // overwrites the previous one, so the final object's value is
	                               // kept.
	                               cm_prdlstfromsvrresult =  KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleprdlstschone.php", "").toString();
			    	  if (cm_prdlstfromsvrresult!=null) {if (cm_prdlstfromsvrresult.trim().length()==0) {cm_prdlstfromsvrresult="[]";}}  	  		             
				      try{
		               		    
						        try{jPrdlstArray = new JSONArray(cm_prdlstfromsvrresult);}catch(Exception e){jPrdlstArray = new JSONArray();}
						          
						        if(jPrdlstArray.length()> 0){
						            for(int i=0;i<jPrdlstArray.length();i++){
						        			   jsonPrdlst_data = jPrdlstArray.getJSONObject(i);
						        				                           int_lastprdernumber=jsonPrdlst_data.getInt("lst_number"); 
		 	                        }
						            
						            
						            }
		 		              }catch(Exception ei){KtaleCPageUtils.cm_lzappmsg(KtaleCGrocerylistActivity.this ,2, "Last Grocery data ps Error" , ei.toString());}
		 		 
		   			    				 
					 }catch(Exception el){KtaleCPageUtils.cm_lzappmsg(KtaleCGrocerylistActivity.this ,2, "Last Grocery Sch Error" , el.toString());}
			    
			// A positive last number is continued, e.g. 41 gives "G00042". Zero, a negative number
			// or a failed lookup falls back to 3 and gives "G00004".
			if (int_lastprdernumber>0){
				str_edtxtregprdnumber=cm_createprdnumber(int_lastprdernumber);}
			else{str_edtxtregprdnumber=cm_createprdnumber(3);}
			
			if (int_lastprdernumber<=0){str_edtxtregprdnumber=cm_createprdnumber(3);}
			
			// Fills the same six keys as the lookup mode, all blank except the number, so a
			// receiver reads the same extras in both modes.
			tmp_intent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
	   		tmp_intent.putExtra("PRD_CATEGORY","");
	   		tmp_intent.putExtra("PRD_NAME","");
	   		tmp_intent.putExtra("PRD_DESC", "");
	   		tmp_intent.putExtra("PRD_MEASURE", "");
	   		tmp_intent.putExtra("PRD_PRICE", "");
	                    }
		
		return tmp_intent;
		}  
	// Builds the next product number as "G" plus a zero-padded five-digit counter
	private String cm_createprdnumber(int int_orglastprdnumber){
		
	// Adds one to the counter, e.g. 41 becomes "42", and left-pads it with zeros to five digits:
	// "G" + "000" + "42" gives "G00042". A result of six or more digits makes the substring end
	// negative, which throws StringIndexOutOfBoundsException.
	String  tmp_str=String.valueOf(int_orglastprdnumber+1).trim(); String tmp_prdnumber="00000";
    // Also stores the new number in str_glbprdnumber[0], so a later update through cm_updateprder
    // targets it.
    tmp_prdnumber="G"+tmp_prdnumber.substring(0, 5-tmp_str.length())+tmp_str; str_glbprdnumber[0]=tmp_prdnumber;
	return tmp_prdnumber;
	}
	
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other request code, or a cancelled result, leaves everything unchanged.
		if(resultCode==RESULT_OK && requestCode==GROCERY_UPDATE_REQUESTCODE ){
			cm_updateprder(data);
			
	   }
	}
	/**
	 * Sends the edited product from the returned Intent to the server. NEWMOD true inserts it;
	 * false or a missing extra updates it.
	 */
	private void cm_updateprder(Intent prd_intent){
		
		Intent tmp_prdintent=prd_intent;
		boolean bln_prdnew=tmp_prdintent.getBooleanExtra("NEWMOD",false);
		
		String str_edtxtregprdnumber=tmp_prdintent.getStringExtra("PRD_NUMBER");
		String str_edtxtregprdname=tmp_prdintent.getStringExtra("PRD_NAME");
  	    String str_edtxtregprddesc=tmp_prdintent.getStringExtra("PRD_DESC");
  		   
  	    String str_edtxtregprdcategory=tmp_prdintent.getStringExtra("PRD_CATEGORY");
	    String str_edtxtregprdprice=tmp_prdintent.getStringExtra("PRD_PRICE");
	    String str_edtxtregprdmeasure=tmp_prdintent.getStringExtra("PRD_MEASURE");
	    
        Uri.Builder grppostaddParams=new Uri.Builder();
        
 	    // A missing price is sent as "2001" and a blank one as "2000"; any other value is sent as
 	    // given.
 	    if(str_edtxtregprdprice==null) {str_edtxtregprdprice="2001";}
	    else{if(str_edtxtregprdprice.trim().length()> 0){}
	    else{str_edtxtregprdprice="2000";}}

	    // The category is always sent as the fixed value "2".
	    grppostaddParams.appendQueryParameter("prd_category", "2");
	    // Uri.Builder percent-encodes each value, so getEncodedQuery below yields a form body such
	    // as prd_category=2&prd_price=12.50&prd_name=...
	    grppostaddParams.appendQueryParameter("prd_price", str_edtxtregprdprice);

	    grppostaddParams.appendQueryParameter("prd_name", str_edtxtregprdname);
	    grppostaddParams.appendQueryParameter("prd_desc", str_edtxtregprddesc);
	    grppostaddParams.appendQueryParameter("prd_measure", str_edtxtregprdmeasure);
      
	    if (!bln_prdnew){
	                   // Updates target the number in str_glbprdnumber[0], which is the row tapped
	                   // last or the number cm_createprdnumber generated last.
	                   try{grppostaddParams.appendQueryParameter("prd_number", str_glbprdnumber[0]);
	                   String cm_queryparams = grppostaddParams.build().getEncodedQuery();
	                              		
	                   KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleupdprdscript.php", cm_queryparams).toString();
	                   }catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCGrocerylistActivity.this ,2, "Grocery Svr Update Error !!" , e.toString());}
	      }

	    if (bln_prdnew){
	                  // Inserts use the PRD_NUMBER extra returned in the Intent.
	                  try{grppostaddParams.appendQueryParameter("prd_number", str_edtxtregprdnumber);
	                      String cm_queryparams = grppostaddParams.build().getEncodedQuery();
	                      KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktalenewprdscript.php", cm_queryparams).toString();
	                      
	                      try{
	                         // Runs only after the insert post returns without throwing. It calls
	                         // the last-number script with an empty body, and a failure here is
	                         // reported separately without affecting the insert already sent.
	                         KtaleCCustomHttpClient.executeHttpPost(str_specialfolder+"cmktaleupdprdlst.php", "").toString();
	                         }
	                      catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCGrocerylistActivity.this ,2, "Grocery Last number Update !!" , e.toString());}
	                   
	                     }catch(Exception e){KtaleCPageUtils.cm_lzappmsg(KtaleCGrocerylistActivity.this ,2, "Grocery Svr Insert Error !!" , e.toString());}
	      }  
	}
	/**
	 * Closes the helper only when one exists; a close error is shown to the user rather than
	 * rethrown.
	 */
	private void lz_closedatabase(){
	
		try{if (tmp_lzsqlopenHelper != null) {tmp_lzsqlopenHelper.close();}
			} catch(Exception es){KtaleCPageUtils.cm_lzappmsg(this , 2, "Local dbs close Error" , es.toString());}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {


		super.onConfigurationChanged(newConfig);
	
		}

	@Override
	protected void onDestroy() {

		// Errors while clearing fields are swallowed, so super.onDestroy still runs.
		try{
			str_glbprdnumber=null;
			str_cdxglobaldbsname=null;
			
			lz_closedatabase();
			
			tmp_lzsqlopenHelper =null;}catch(Exception el){}
		
		super.onDestroy();}
	
	/**
	 * Adapter over strlistgroceryitems. getItem and getItemId return placeholders, so the click
	 * handler reads the list by position instead.
	 */
	class cm_smallgroceryadapter extends BaseAdapter {
	    private LayoutInflater inflater = LayoutInflater.from(KtaleCGrocerylistActivity.this);
	    public cm_smallgroceryadapter() {}
	  
	    @Override
	    public int getCount(){return strlistgroceryitems.size();}

	    @Override
	    public Object getItem(int position){return null;}

	    @Override
	    public long getItemId(int position){return 0;}
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent){
    	// Inflates a fresh row on every call, so no view state carries over from earlier rows.
    	View view=inflater.inflate(R.layout.ll_customlistviewgroceryitem, parent, false);
           ((TextView) view.findViewById(R.id.id_customlistviewtextviewitem)).setText(strlistgroceryitems.get(position).getstr_no());
           ((TextView) view.findViewById(R.id.id_customlistviewtextviewno)).setText(strlistgroceryitems.get(position).getstr_no());
           ((TextView) view.findViewById(R.id.id_customlistviewtextviewname)).setText(strlistgroceryitems.get(position).getstr_name());
           ((TextView) view.findViewById(R.id.id_customlistviewtextviewprice)).setText(strlistgroceryitems.get(position).getstr_price());

           // Position 0 is the header row from cm_searchallprders, or the placeholder when nothing
           // was found.
           if (position==0){
               ((TextView) view.findViewById(R.id.id_customlistviewtextviewno)).setTypeface(Typeface.DEFAULT_BOLD);
               ((TextView) view.findViewById(R.id.id_customlistviewtextviewname)).setTypeface(Typeface.DEFAULT_BOLD);
               ((TextView) view.findViewById(R.id.id_customlistviewtextviewprice)).setTypeface(Typeface.DEFAULT_BOLD);

               // More than one row means products follow the header, so the header's image is
               // cleared; a single row is the placeholder and shows the sample picture.
               if (strlistgroceryitems.size()>1) {
                   ((ImageView) view.findViewById(R.id.id_imgvgrocerypic)).setImageBitmap(null);
                   ((ImageView) view.findViewById(R.id.id_imgvgrocerypic)).setImageURI(null);
                   ((ImageView) view.findViewById(R.id.id_imgvgrocerypic)).setImageDrawable(null);
               }

               else{((ImageView) view.findViewById(R.id.id_imgvgrocerypic)).setImageResource(R.mipmap.ic_grocerysamplepic);}
           }
           else{((ImageView) view.findViewById(R.id.id_imgvgrocerypic)).setImageResource(R.mipmap.ic_grocerysamplepic);}
          

           return view;}

      
    
    }

}
