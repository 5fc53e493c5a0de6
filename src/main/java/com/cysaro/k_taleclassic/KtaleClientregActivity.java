/*
 * Shows a client registration form that either creates a new client or edits an existing one,
 * driven by extras on the starting intent. On a fresh start cm_updateclientform copies the
 * intent's client and receiver values into the fields. When data connectivity exists it also fills
 * the market spinner from the parallel BUY_MKTNOS and BUY_MKTNAMES lists; otherwise it hides the
 * submit button. Submitting runs cm_entriesvalid, then cm_cltsvrrecupdate writes every field back
 * as extras on the same intent and returns it with RESULT_OK. The submit button's label, Submit or
 * Update, is both what the user sees and what decides the NEWMOD flag in the result.
 */
package com.cysaro.k_taleclassic;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class KtaleClientregActivity extends AppCompatActivity
{
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // request the action bar feature
		try {requestWindowFeature(Window.FEATURE_ACTION_BAR);} catch(Exception ex) {}

		// The content view is set only after the window feature request, because window features
		// can no longer be requested once content exists.
		setContentView(R.layout.ll_regnewclient);
		// Any failure while styling the action bar is swallowed so the form still opens, for
		// example getSupportActionBar returning null under a theme without an action bar.
		try
		{
			// The colour comes from a string resource parsed by Color.parseColor, so that resource
			// must hold a form it accepts, such as "#RRGGBB" or a named colour.
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.app_actionbarstrbg))));
			getSupportActionBar().setIcon(R.mipmap.ic_launcher); 
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// Passing 0 with the DISPLAY_HOME_AS_UP mask clears only the up-arrow flag and leaves
			// the display options set just above as they are.
			getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
			
		}
		catch(Exception ex)
		{
		}
		TextView tmp_regformtxtv = (TextView) findViewById(R.id.id_txtvregformtitle);
		Button btn_regsubmit = (Button) findViewById(R.id.id_btnregformsubmit);
		Intent newmodreg_intent = getIntent();
		boolean bln_new = true;

		// NEWMOD defaults to true here, so an intent without the extra opens the form in
		// new-client mode.
		bln_new = newmodreg_intent.getBooleanExtra("NEWMOD", true);
		// Only a fresh start copies the intent values into the fields. On recreation the fields
		// keep the text Android restores for views with ids. The spinner's adapter is not
		// restored, so it is rebuilt from the intent lists, without the connectivity check that
		// cm_updateclientform makes.
		if(savedInstanceState==null)
		{
			cm_updateclientform(newmodreg_intent);
		}
		else
		{
			cm_loadmktspinner(newmodreg_intent.getStringArrayListExtra("BUY_MKTNOS"), newmodreg_intent.getStringArrayListExtra("BUY_MKTNAMES"));
		}
		// This runs after cm_updateclientform, so with no connection the title already holds the
		// no-connection notice and gets the mode prefix in front of it, e.g. "New Client "
		// followed by "\n(No data/Internet, please get connected)".
		if(bln_new)
		{
			tmp_regformtxtv.setText("New Client " + tmp_regformtxtv.getText());
			// cm_cltsvrrecupdate compares this exact label with "Submit" to set NEWMOD in the
			// result, so renaming either label changes the reported mode.
			btn_regsubmit.setText("Submit");		
		}
		else
		{
			tmp_regformtxtv.setText("Client Modification " + tmp_regformtxtv.getText());
			btn_regsubmit.setText("Update");
		}


		// start submit button action
		btn_regsubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The result is built and returned only when validation passes; otherwise
				// cm_entriesvalid has already shown a message and the form stays open.
				if(cm_entriesvalid()) cm_cltsvrrecupdate();
			}
		});

		// copy the client details to the delivery address when the residence field changes focus
		EditText tmp_edtxtregresidence = (EditText) findViewById(R.id.id_edtxtregresidence);
		tmp_edtxtregresidence.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Fires on both gaining and losing focus, and fills the receiver name, phone,
				// village and residence that are still empty.
				cm_samediliveryaddress();
			}
		});

	}// end of on create
	
	@Override
	public void onBackPressed()
	{
	
		// cm_exitactivity does nothing, and super.onBackPressed finishes without a setResult call
		// here, so the caller receives RESULT_CANCELED and no client data.
		cm_exitactivity();
        super.onBackPressed();
	}
	
	private void cm_exitactivity()
	{

	}

	/**
	 * Requires first name, last name, phone, receiver name and receiver phone to be non-blank, and
	 * the trimmed phone to have 10 to 13 characters. On failure it shows a single validation
	 * message. When the phone passes, its cm_celltomobilemoneyphone conversion is written into the
	 * mobile money field, overwriting whatever was typed there before the result is built.
	 */
	private boolean cm_entriesvalid()
  {
	  boolean bln_entriesvalid = true;
	  
	  // get entries
	  EditText tmp_edtxtregfname = (EditText) findViewById(R.id.id_edtxtregfname);
      EditText tmp_edtxtreglname = (EditText) findViewById(R.id.id_edtxtreglname);
      EditText tmp_edtxtregphoneno = (EditText) findViewById(R.id.id_edtxtregphoneno);
      EditText tmp_edtxtregmmphoneno = (EditText) findViewById(R.id.id_edtxtregmmphoneno);
      EditText tmp_edtxtregrcvname = (EditText) findViewById(R.id.id_edtxtregrcvname);
      EditText tmp_edtxtregrcvphone = (EditText) findViewById(R.id.id_edtxtregrcvphone);

      String str_edtxtregfname = tmp_edtxtregfname.getText().toString();
      String str_edtxtreglname = tmp_edtxtreglname.getText().toString();
      String str_edtxtregphoneno = tmp_edtxtregphoneno.getText().toString();
      String str_edtxtregrcvname = tmp_edtxtregrcvname.getText().toString();
      String str_edtxtregrcvphone = tmp_edtxtregrcvphone.getText().toString();

      // Each check is on trimmed text, so an entry of only spaces counts as empty.
      if(str_edtxtregfname.trim().length()==0||str_edtxtreglname.trim().length()==0||str_edtxtregrcvname.trim().length()==0||str_edtxtregphoneno.trim().length()==0||
              str_edtxtregrcvphone.trim().length()==0)
      {
          // invalid return false immediately
          KtaleCPageUtils.cm_lzappmsg(this, 2, "Validation", "Invalid names and or phones");
          return false;
      }

      // moving ahead everything seems okay
      try
      {
          int int_phonenumbercharacters = str_edtxtregphoneno.trim().length();
          String tmp_str = str_edtxtregphoneno.trim();
          // Length bounds on the trimmed phone: "0772123456" (10 characters) and "+256772123456"
          // (13) pass, while 9 or 14 characters fail. No digit check is made.
          if(int_phonenumbercharacters<10)
          {
              bln_entriesvalid = false;
          }
          else if(int_phonenumbercharacters<=13)
          {
              // valid
              bln_entriesvalid = true;
              // This runs only on the valid path, so a rejected phone leaves the previous mobile
              // money value in place.
              String str_mmphoneno = cm_celltomobilemoneyphone(tmp_str);
              tmp_edtxtregmmphoneno.setText(str_mmphoneno);
          }
          else
          {
              bln_entriesvalid = false;
          }

      }
      catch(NumberFormatException nfe)
      {
          bln_entriesvalid = false;
      }

      if(!bln_entriesvalid)
      {
          KtaleCPageUtils.cm_lzappmsg(this, 2, "Validation", "Invalid names and or phones");
      }
	  return bln_entriesvalid;
  }

    /**
     * Builds the activity result from every form field. It reuses the intent that started the
     * activity, so extras not overwritten here, such as the market lists and CLT_STATUS, go back
     * to the caller unchanged alongside the new values.
     */
    private void cm_cltsvrrecupdate()
    {
        Button btn_tmpclicked = (Button) findViewById(R.id.id_btnregformsubmit);
        // Toasts the button label, Submit or Update, as feedback before closing.
        Toast.makeText(this, btn_tmpclicked.getText(), Toast.LENGTH_LONG).show();

        // get the entries
        EditText tmp_edtxtregfname = (EditText) findViewById(R.id.id_edtxtregfname);
        EditText tmp_edtxtreglname = (EditText) findViewById(R.id.id_edtxtreglname);
        EditText tmp_edtxtregimeino = (EditText) findViewById(R.id.id_edtxtregimeino);
        EditText tmp_edtxtregphoneno = (EditText) findViewById(R.id.id_edtxtregphoneno);
        EditText tmp_edtxtregmmphoneno = (EditText) findViewById(R.id.id_edtxtregmmphoneno);
        EditText tmp_edtxtregemail = (EditText) findViewById(R.id.id_edtxtregemail);
        EditText tmp_edtxtregaltphoneno = (EditText) findViewById(R.id.id_edtxtregaltphoneno);
        EditText tmp_edtxtreglcvillage = (EditText) findViewById(R.id.id_edtxtreglcvillage);
        EditText tmp_edtxtregresidence = (EditText) findViewById(R.id.id_edtxtregresidence);
        EditText tmp_edtxtreglat = (EditText) findViewById(R.id.id_edtxtreglat);
        EditText tmp_edtxtreglong = (EditText) findViewById(R.id.id_edtxtreglong);
		EditText tmp_edtxtregrcvname = (EditText) findViewById(R.id.id_edtxtregrcvname);
		EditText tmp_edtxtregrcvphone = (EditText) findViewById(R.id.id_edtxtregrcvphone);
		EditText tmp_edtxtregrcvlcvillage = (EditText) findViewById(R.id.id_edtxtregrcvlcvillage);
		EditText tmp_edtxtregrcvresidence = (EditText) findViewById(R.id.id_edtxtregrcvresidence);
		EditText tmp_edtxtregrcvlat = (EditText) findViewById(R.id.id_edtxtregrcvlat);
		EditText tmp_edtxtregrcvlong = (EditText) findViewById(R.id.id_edtxtregrcvlong);
		EditText tmp_edtxtregrcvmkt = (EditText) findViewById(R.id.id_edtxtregcltrcvmkt);

        String str_edtxtregfname = tmp_edtxtregfname.getText().toString();
        String str_edtxtreglname = tmp_edtxtreglname.getText().toString();
        String str_edtxtregimeino = tmp_edtxtregimeino.getText().toString();
        String str_edtxtregphoneno = tmp_edtxtregphoneno.getText().toString();
        String str_edtxtregmmphoneno = tmp_edtxtregmmphoneno.getText().toString();
        String str_edtxtregaltphoneno = tmp_edtxtregaltphoneno.getText().toString();
        String str_edtxtregemail = tmp_edtxtregemail.getText().toString();
        String str_edtxtreglcvillage = tmp_edtxtreglcvillage.getText().toString();
        String str_edtxtregresidence = tmp_edtxtregresidence.getText().toString();
        String str_edtxtreglat = tmp_edtxtreglat.getText().toString();
        String str_edtxtreglong = tmp_edtxtreglong.getText().toString();
        String str_edtxtregrcvname = tmp_edtxtregrcvname.getText().toString();
        String str_edtxtregrcvphone = tmp_edtxtregrcvphone.getText().toString();
        String str_edtxtregrcvlcvillage = tmp_edtxtregrcvlcvillage.getText().toString();
        String str_edtxtregrcvresidence = tmp_edtxtregrcvresidence.getText().toString();
        String str_edtxtregrcvlat = tmp_edtxtregrcvlat.getText().toString();
        String str_edtxtregrcvlong = tmp_edtxtregrcvlong.getText().toString();
        String str_edtxtregrcvmkt = tmp_edtxtregrcvmkt.getText().toString();

        Intent tmp_updatecltintent = getIntent();

		// Example: the label "Update" gives NEWMOD false, and any label other than exactly
		// "Submit" does the same.
		if(btn_tmpclicked.getText().toString().compareTo("Submit")==0)
		{
			tmp_updatecltintent.putExtra("NEWMOD",true);
		}
		else
        {
            tmp_updatecltintent.putExtra("NEWMOD",false);
        }

        tmp_updatecltintent.putExtra("CLT_FNAME",str_edtxtregfname);
        tmp_updatecltintent.putExtra("CLT_LNAME",str_edtxtreglname);
		tmp_updatecltintent.putExtra("CLT_IMEINO",str_edtxtregimeino);
        tmp_updatecltintent.putExtra("CLT_PHONE",str_edtxtregphoneno);
        tmp_updatecltintent.putExtra("CLT_MMPHONE",str_edtxtregmmphoneno);
        tmp_updatecltintent.putExtra("CLT_ALTPHONE",str_edtxtregaltphoneno);
        tmp_updatecltintent.putExtra("CLT_EMAIL",str_edtxtregemail);
        tmp_updatecltintent.putExtra("CLT_LCVILLAGE",str_edtxtreglcvillage);
        tmp_updatecltintent.putExtra("CLT_RESIDENCE",str_edtxtregresidence);
        tmp_updatecltintent.putExtra("CLT_LAT",str_edtxtreglat);
        tmp_updatecltintent.putExtra("CLT_LONG",str_edtxtreglong);

		// receiver details
		tmp_updatecltintent.putExtra("CLT_RCVNAME",str_edtxtregrcvname);
		tmp_updatecltintent.putExtra("CLT_RCVPHONE",str_edtxtregrcvphone);
		tmp_updatecltintent.putExtra("CLT_RCVLAT",str_edtxtregrcvlat);
		tmp_updatecltintent.putExtra("CLT_RCVLONG",str_edtxtregrcvlong);
		tmp_updatecltintent.putExtra("CLT_RCVLCVILLAGE",str_edtxtregrcvlcvillage);
		tmp_updatecltintent.putExtra("CLT_RCVRESIDENCE",str_edtxtregrcvresidence);
		tmp_updatecltintent.putExtra("CLT_MKT",str_edtxtregrcvmkt);

        // setResult must come before finish so the caller receives RESULT_OK together with these
        // extras.
        setResult(RESULT_OK, tmp_updatecltintent);
        finish();

    }

    /**
     * Copies the client and receiver extras of the intent into the matching fields; an absent
     * extra gives null, which leaves that field empty. It then either loads the market spinner or,
     * without connectivity, hides submit and replaces the title with a notice.
     */
    private void cm_updateclientform(Intent clt_intent)
	{
		Intent tmp_cltintent = clt_intent;
		ArrayList<String> tmp_mktnos = new ArrayList<String>();
        ArrayList<String> tmp_mktnames = new ArrayList<String>();

		boolean bln_newmode = tmp_cltintent.getBooleanExtra("NEWMOD", false);

        String str_edtxtregfname = tmp_cltintent.getStringExtra("CLT_FNAME");
        String str_edtxtreglname = tmp_cltintent.getStringExtra("CLT_LNAME");
        String str_edtxtregimeino = tmp_cltintent.getStringExtra("CLT_IMEINO");
        String str_edtxtregphoneno = tmp_cltintent.getStringExtra("CLT_PHONE");
        String str_edtxtregmmphoneno = tmp_cltintent.getStringExtra("CLT_MMPHONE");
        String str_edtxtregaltphoneno = tmp_cltintent.getStringExtra("CLT_ALTPHONE");
        String str_edtxtregemail = tmp_cltintent.getStringExtra("CLT_EMAIL");
        String str_edtxtreglcvillage = tmp_cltintent.getStringExtra("CLT_LCVILLAGE");
        String str_edtxtregresidence = tmp_cltintent.getStringExtra("CLT_RESIDENCE");
        String str_edtxtreglat = tmp_cltintent.getStringExtra("CLT_LAT");
        String str_edtxtreglong = tmp_cltintent.getStringExtra("CLT_LONG");

        String str_edtxtregrcvname = tmp_cltintent.getStringExtra("CLT_RCVNAME");
        String str_edtxtregrcvphone = tmp_cltintent.getStringExtra("CLT_RCVPHONE");
        String str_edtxtregrcvmkt = tmp_cltintent.getStringExtra("CLT_MKT");

		tmp_mktnos = tmp_cltintent.getStringArrayListExtra("BUY_MKTNOS");
		tmp_mktnames = tmp_cltintent.getStringArrayListExtra("BUY_MKTNAMES");

        String str_edtxtregrcvlat = tmp_cltintent.getStringExtra("CLT_RCVLAT");
        String str_edtxtregrcvlong = tmp_cltintent.getStringExtra("CLT_RCVLONG");
        String str_edtxtregrcvlcvillage = tmp_cltintent.getStringExtra("CLT_RCVLCVILLAGE");
        String str_edtxtregrcvresidence = tmp_cltintent.getStringExtra("CLT_RCVRESIDENCE");

        String str_tmpcltstatus = tmp_cltintent.getStringExtra("CLT_STATUS");

        // get the entries
        EditText tmp_edtxtregfname = (EditText) findViewById(R.id.id_edtxtregfname);
        EditText tmp_edtxtreglname = (EditText) findViewById(R.id.id_edtxtreglname);
        EditText tmp_edtxtregimeino = (EditText) findViewById(R.id.id_edtxtregimeino);
        EditText tmp_edtxtregphoneno = (EditText) findViewById(R.id.id_edtxtregphoneno);
        EditText tmp_edtxtregmmphoneno = (EditText) findViewById(R.id.id_edtxtregmmphoneno);
        EditText tmp_edtxtregemail = (EditText) findViewById(R.id.id_edtxtregemail);
        EditText tmp_edtxtregaltphoneno = (EditText) findViewById(R.id.id_edtxtregaltphoneno);
        EditText tmp_edtxtreglcvillage = (EditText) findViewById(R.id.id_edtxtreglcvillage);
        EditText tmp_edtxtregresidence = (EditText) findViewById(R.id.id_edtxtregresidence);
        EditText tmp_edtxtreglat = (EditText) findViewById(R.id.id_edtxtreglat);
        EditText tmp_edtxtreglong = (EditText) findViewById(R.id.id_edtxtreglong);
		EditText tmp_edtxtregrcvname = (EditText) findViewById(R.id.id_edtxtregrcvname);
		EditText tmp_edtxtregrcvphone = (EditText) findViewById(R.id.id_edtxtregrcvphone);
		EditText tmp_edtxtregrcvlcvillage = (EditText) findViewById(R.id.id_edtxtregrcvlcvillage);
		EditText tmp_edtxtregrcvresidence = (EditText) findViewById(R.id.id_edtxtregrcvresidence);
		EditText tmp_edtxtregrcvlat = (EditText) findViewById(R.id.id_edtxtregrcvlat);
		EditText tmp_edtxtregrcvlong = (EditText) findViewById(R.id.id_edtxtregrcvlong);
		EditText tmp_edtxtregrcvmkt = (EditText) findViewById(R.id.id_edtxtregcltrcvmkt); 

		// set the entries
        tmp_edtxtregfname.setText( str_edtxtregfname);
        tmp_edtxtreglname.setText( str_edtxtreglname);
        tmp_edtxtregimeino.setText( str_edtxtregimeino);
        tmp_edtxtregphoneno.setText( str_edtxtregphoneno);
        tmp_edtxtregmmphoneno.setText( str_edtxtregmmphoneno);
        tmp_edtxtregaltphoneno.setText( str_edtxtregaltphoneno);
        tmp_edtxtregemail.setText( str_edtxtregemail);
        tmp_edtxtreglcvillage.setText( str_edtxtreglcvillage);
        tmp_edtxtregresidence.setText( str_edtxtregresidence);
        tmp_edtxtreglat.setText( str_edtxtreglat);
        tmp_edtxtreglong.setText( str_edtxtreglong);

		// set the receiver entries
		tmp_edtxtregrcvname.setText(str_edtxtregrcvname);
		tmp_edtxtregrcvphone.setText(str_edtxtregrcvphone);
		tmp_edtxtregrcvlcvillage.setText(str_edtxtregrcvlcvillage);
		tmp_edtxtregrcvresidence.setText(str_edtxtregrcvresidence);
		tmp_edtxtregrcvlat.setText(str_edtxtregrcvlat);
		tmp_edtxtregrcvlong.setText(str_edtxtregrcvlong);
		// The market field is filled before the spinner is loaded because cm_loadmktspinner reads
		// it to pick the initial selection.
		tmp_edtxtregrcvmkt.setText(str_edtxtregrcvmkt); 

        // check internet

        if(!KtaleCPageUtils.cm_isdatainternetpresent(this))
        {
            String tmp_text="";
            TextView tmp_regformtxtv = (TextView) findViewById(R.id.id_txtvregformtitle);
            Button btn_regsubmit = (Button) findViewById(R.id.id_btnregformsubmit);
			//If button is invisible, its space-in tact.
			btn_regsubmit.setVisibility(View.INVISIBLE);

            tmp_text="\n(No data/Internet, please get connected)";

            // Without connectivity the market spinner is never loaded and, with submit hidden, the
            // form cannot be submitted.
            tmp_regformtxtv.setText(tmp_text);
        }
        else// load new market user interface
        {
            cm_loadmktspinner(tmp_mktnos, tmp_mktnames);
        }
	}
	
	/**
	 * Binds the market names to the spinner and, on each selection, writes the market number at
	 * the same position into the market field. org_mktnos and org_mktnames must therefore be
	 * parallel lists in the same order. Example: names [North, South] with numbers [4, 9]; picking
	 * South writes "9".
	 */
	private void cm_loadmktspinner(ArrayList<String> org_mktnos, ArrayList<String> org_mktnames)
	{	

	Spinner tmp_grpspinner = (Spinner) findViewById(R.id.cltmktid_spinner);
	//Application of the Array to the Spinner 
	ArrayAdapter<String> newadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, org_mktnames); 
	tmp_grpspinner.setAdapter(newadapter);//set Adapter to tne spinner

	EditText cm_selectedmarket = (EditText) findViewById(R.id.id_edtxtregcltrcvmkt);
	AdapterView.OnItemSelectedListener tmp_itemsellstn = new AdapterView.OnItemSelectedListener() 
	{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			String tmp_str="";
			EditText cm_mktedttxt = null;

				try 
				{
					cm_mktedttxt = (EditText) findViewById(R.id.id_edtxtregcltrcvmkt);
				}
				catch(Exception ex)
				{
					Toast.makeText(getApplicationContext(), "Tip Selection Error", Toast.LENGTH_LONG).show();
				}

			try
			{
				// A position outside the number list shows a toast with the list size and leaves
				// the market field set to an empty string.
				tmp_str= org_mktnos.get(arg2);
			}
			catch(Exception ex)
			{
				Toast.makeText(getApplicationContext(), "GroupId Error " + org_mktnos.size(), Toast.LENGTH_LONG).show();
			}

			cm_mktedttxt.setText(tmp_str);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0){ 
			EditText cm_mktedttxt = null;
			cm_mktedttxt = (EditText) findViewById(R.id.id_edtxtregcltrcvmkt); 
			// When the spinner has no selection, the market field is cleared.
			cm_mktedttxt.setText(""); 
		} 
	};//end of new onItemSelected
	// The listener is attached before the initial selection below, so that selection also writes
	// its market number into the field.
	tmp_grpspinner.setOnItemSelectedListener(tmp_itemsellstn);
		
	// find out which position to select now from the list of spinner tip items 
		String str_selectedmarket = cm_selectedmarket.getText().toString();
		if(str_selectedmarket==null)
				tmp_grpspinner.setSelection(0, true); 
			else if(str_selectedmarket.trim().length()>0)
				{
					// indexOf compares whole strings, so the stored number must match a list entry
					// exactly, including any spaces.
					tmp_grpspinner.setSelection(org_mktnos.indexOf(str_selectedmarket), true); 
				}
				else
				{
					tmp_grpspinner.setSelection(0, true);
				}			 
	
	}// end of cm_loadmktspinner
	
	/**
	 * Copies the client's details into receiver fields that are blank after trimming, leaving any
	 * receiver entry already typed untouched. It runs on every focus change of the residence
	 * field. Name comes from first and last name, phone from the phone field, and village and
	 * residence from their client counterparts.
	 */
	void cm_samediliveryaddress()
	{
		// get everything
		EditText tmp_edtxtregfname = (EditText) findViewById(R.id.id_edtxtregfname);
        EditText tmp_edtxtreglname = (EditText) findViewById(R.id.id_edtxtreglname);
        EditText tmp_edtxtregphoneno = (EditText) findViewById(R.id.id_edtxtregphoneno);
        EditText tmp_edtxtregmmphoneno = (EditText) findViewById(R.id.id_edtxtregmmphoneno);
        EditText tmp_edtxtreglcvillage = (EditText) findViewById(R.id.id_edtxtreglcvillage);
        EditText tmp_edtxtregresidence = (EditText) findViewById(R.id.id_edtxtregresidence);

        EditText tmp_edtxtregrcvname = (EditText) findViewById(R.id.id_edtxtregrcvname);
        EditText tmp_edtxtregrcvphone = (EditText) findViewById(R.id.id_edtxtregrcvphone);
        EditText tmp_edtxtregrcvlcvillage = (EditText) findViewById(R.id.id_edtxtregrcvlcvillage);
        EditText tmp_edtxtregrcvresidence = (EditText) findViewById(R.id.id_edtxtregrcvresidence);

		String str_edtxtregrcvname = null; 
		String str_edtxtregrcvphone = null;
		String str_edtxtregrcvlcvillage = null;
		String str_edtxtregrcvresidence = null;

		
		if(tmp_edtxtregrcvname.getText().toString().trim().length() > 0)
		{
			// I cant wipe off;
		}
		else// I can do something here;
		{
			// Example: first name "Jane" and last name "Doe" give the receiver name "Jane Doe".
			str_edtxtregrcvname = tmp_edtxtregfname.getText().toString()+" "+tmp_edtxtreglname.getText().toString();
			tmp_edtxtregrcvname.setText(str_edtxtregrcvname);
		}
		
		if(tmp_edtxtregrcvphone.getText().toString().trim().length() > 0)
		{
			// I cant wipe off;
		}
		else// I can do something here;
		{
			str_edtxtregrcvphone = tmp_edtxtregphoneno.getText().toString();
			tmp_edtxtregrcvphone.setText(str_edtxtregrcvphone);
		}				
		
		if(tmp_edtxtregrcvlcvillage.getText().toString().trim().length() > 0)
		{
			// I cant wipe off;
		}
		else// I can do something here;
		{
			str_edtxtregrcvlcvillage = tmp_edtxtreglcvillage.getText().toString();
			tmp_edtxtregrcvlcvillage.setText(str_edtxtregrcvlcvillage);
		}				

		if(tmp_edtxtregrcvresidence.getText().toString().trim().length() > 0)
		{
			// I cant wipe off;
		}
		else// I can do something here;
		{
			str_edtxtregrcvresidence = tmp_edtxtregresidence.getText().toString();
			tmp_edtxtregrcvresidence.setText(str_edtxtregrcvresidence);
		}				
		
	} //cm_samediliveryaddress ends here

 @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }// onConfigurationChanged
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Builds the mobile money number from a phone of at least 10 trimmed characters, returning an
     * empty string for shorter input. A leading "+" is dropped, and a leading "0" is replaced by
     * the prefix 256. Examples: "0772123456" becomes "256772123456", "+256772123456" becomes
     * "256772123456", and "256772123456" is returned unchanged.
     */
    private String cm_celltomobilemoneyphone(String str_enteredphonenumber)
    {
        String tmp_enteredphonenumber = str_enteredphonenumber;
        String str_resultmmphone = "";

        if(tmp_enteredphonenumber.trim().length()<10)
        {
            // too short to convert, an empty result is returned
        }
        else
        {
            // Only the original first character is examined, so after a "+" is removed the "0"
            // check below is not applied to the new first character; "+0772123456" becomes
            // "0772123456".
            String str_firstcharacter = tmp_enteredphonenumber.substring(0, 1);
            if(str_firstcharacter.compareTo("+")==0)
            {
				// dont neglect +256 context
                tmp_enteredphonenumber = tmp_enteredphonenumber.substring(1, tmp_enteredphonenumber.length());
            }
            if(str_firstcharacter.compareTo("0")==0)
            {
                tmp_enteredphonenumber = tmp_enteredphonenumber.substring(1, tmp_enteredphonenumber.length());
                tmp_enteredphonenumber="256"+tmp_enteredphonenumber;
            }
            str_resultmmphone = tmp_enteredphonenumber;
        }
        return str_resultmmphone;
    }
    
}
