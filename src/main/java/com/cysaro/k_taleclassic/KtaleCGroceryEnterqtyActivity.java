/*
 * Edits one product's fields and returns them to the calling activity. onCreate fills the form
 * from the launching intent only on a fresh start, and the NEWMOD extra chooses the submit
 * button's label. The click handler first runs cm_entriesvalid on the quantity. When that passes,
 * cm_prdsvrrecupdate packs every field into a result intent, calls setResult with RESULT_OK and
 * finishes. The caller learns whether the record was new from the button label at submit time, not
 * from the original extra.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class KtaleCGroceryEnterqtyActivity extends AppCompatActivity {
	static final int GROCERY_SELECT_REQUESTCODE = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		} catch (Exception e) {
		}
		setContentView(R.layout.ll_groceryqtysetup);
		try {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color
					.parseColor(getString(R.string.app_actionbarstrbg))));
			getSupportActionBar().setIcon(R.mipmap.ic_launcher);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
		} catch (Exception e) {
		}
		// Defaults to true, so after recreation, when savedInstanceState is non-null and the
		// intent is not read, the title is left unprefixed.
		boolean bln_new = true;
		TextView tmp_regprdformtxtv = (TextView) findViewById(R.id.id_txtvregprdformtitle);
		Intent newmodregprd_intent = getIntent();
		Button btn_regprdsubmit = (Button) findViewById(R.id.id_btnregprdformsubmit);		
		// The form is filled from the intent only on first creation; on recreation the intent is
		// not read again.
		if (savedInstanceState == null) {
			bln_new = newmodregprd_intent.getBooleanExtra("NEWMOD", true);
			cm_updateclientform(newmodregprd_intent);
		}
		// For a modification the title gets a prefix and the button label is cleared after
		// cm_updateclientform set it to Update; because the label is then not Submit,
		// cm_prdsvrrecupdate will report NEWMOD false.
		if (bln_new == false){
			tmp_regprdformtxtv.setText("Market Modification " + tmp_regprdformtxtv.getText());
			btn_regprdsubmit.setText("");
		}		
		btn_regprdsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs before the result is built, which is why cm_prdsvrrecupdate can
				// parse the quantity without a try block.
				if  (cm_entriesvalid() == true) {
					cm_prdsvrrecupdate();
				}
			}			
		});	
	}

	@Override
	public void onBackPressed() {
		cm_exitactivity();
		super.onBackPressed();
	}

	private void cm_exitactivity() {
	}

	/**
	 * Accepts only a whole-number quantity from 1 to 1000: 5 and 1000 pass, while 0, 1001, 2.5,
	 * abc or an empty field fail, and any failure shows an Invalid quantity message before
	 * returning false.
	 */
	private boolean cm_entriesvalid() {
		boolean bln_entriesvalid = false;
		int int_prdqty = 0;
		EditText tmp_edtxtregprdqty = (EditText) findViewById(R.id.id_edtxtregprdqty);
		String str_edtxtregprdqty = tmp_edtxtregprdqty.getText().toString()
				.trim();
			//do checks for valid numbers for qty 
			try {
				// A non-numeric value makes parseInt throw NumberFormatException, which the empty
				// catch turns into a false result.
				if (str_edtxtregprdqty != null
						&& str_edtxtregprdqty.trim().length() > 0) {
					int_prdqty = Integer.parseInt(str_edtxtregprdqty);
					if (int_prdqty > 0 && int_prdqty <= 1000) {
						bln_entriesvalid = true;
					} else {
						bln_entriesvalid = false;
					}
				}
			} catch (NumberFormatException e) {
			}

		if (bln_entriesvalid == false) {
			KtaleCPageUtils.cm_lzappmsg(KtaleCGroceryEnterqtyActivity.this, 2,
					"Validation", "Invalid quantity");
		}
		return bln_entriesvalid;	
	}

	private void cm_prdsvrrecupdate() {
		   double d_prdprice = 0;
	       int int_prdqty = 0;
		   Button	btn_tmpclicked = (Button) findViewById(R.id.id_btnregprdformsubmit);
		   EditText tmp_edtxtregprdname = (EditText) findViewById(R.id.id_edtxtregprdname);
		   EditText tmp_edtxtregprddesc = (EditText) findViewById(R.id.id_edtxtregprddesc);
		   EditText tmp_edtxtregprdnumber = (EditText) findViewById(R.id.id_edtxtregprdnumber);
		   EditText tmp_edtxtregprdcategory = (EditText) findViewById(R.id.id_edtxtregprdcategory);
		   EditText tmp_edtxtregprdprice = (EditText) findViewById(R.id.id_edtxtregprdprice);
		   EditText tmp_edtxtregprdqty = (EditText) findViewById(R.id.id_edtxtregprdqty);
		   EditText tmp_edtxtregprdmeasure = (EditText) findViewById(R.id.id_edtxtregprdmeasure);
		   String str_edtxtregprdname = tmp_edtxtregprdname.getText().toString()
					.trim();
           String str_edtxtregprddesc = tmp_edtxtregprddesc.getText().toString()
					.trim();
		   String str_edtxtregprdcategory = tmp_edtxtregprdcategory.getText().toString()
					.trim();
		   String str_edtxtregprdprice = tmp_edtxtregprdprice.getText().toString()
					.trim();
		   String str_edtxtregprdqty = tmp_edtxtregprdqty.getText().toString()
					.trim();

			String str_edtxtregprdnumber = tmp_edtxtregprdnumber.getText()
					.toString().trim();
			String str_edtxtregprdmeasure = tmp_edtxtregprdmeasure.getText()
					.toString().trim();

			Intent tmp_updateprdintent = new Intent();
			// NEWMOD is derived from the current button label: only Submit yields true, so any
			// other label, including an empty one, is reported as a modification.
			if (btn_tmpclicked.getText().toString().compareTo("Submit") == 0) {
				tmp_updateprdintent.putExtra("NEWMOD", true);
			} else {
				tmp_updateprdintent.putExtra("NEWMOD", false);
			}

			tmp_updateprdintent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
			tmp_updateprdintent.putExtra("PRD_NAME", str_edtxtregprdname);
			tmp_updateprdintent.putExtra("PRD_DESC", str_edtxtregprddesc);
			tmp_updateprdintent.putExtra("PRD_CATEGORY", str_edtxtregprdcategory);
			// An empty price is sent as 0; a non-numeric price shows Invalid price and returns
			// before setResult, so the screen stays open and nothing is returned.
			if (str_edtxtregprdprice != null
					&& str_edtxtregprdprice.trim().length() > 0) {
				try { d_prdprice = Double.parseDouble(str_edtxtregprdprice); } catch (NumberFormatException e) {
					KtaleCPageUtils.cm_lzappmsg(KtaleCGroceryEnterqtyActivity.this, 2, "Validation", "Invalid price");
					return;
				}
			}
			tmp_updateprdintent.putExtra("PRD_PRICE", d_prdprice);

			if (str_edtxtregprdqty != null
					&& str_edtxtregprdqty.trim().length() > 0) {
				// cm_entriesvalid has already checked this field, so this parse receives an
				// integer from 1 to 1000.
				int_prdqty = Integer.parseInt(str_edtxtregprdqty);
			}
			tmp_updateprdintent.putExtra("PRD_QTY", int_prdqty);
			tmp_updateprdintent.putExtra("PRD_MEASURE", str_edtxtregprdmeasure);
			// setResult must come before finish so that the caller receives RESULT_OK with these
			// extras in onActivityResult.
			setResult(RESULT_OK, tmp_updateprdintent);
			finish();		
		}

	private void cm_updateclientform(Intent prd_intent) {
			Intent tmp_prdintent = prd_intent;
			Button	btn_tmpclicked = (Button) findViewById(R.id.id_btnregprdformsubmit);
			// A missing NEWMOD extra reads as false here but as true in onCreate, so such a launch
			// shows Update with the plain title.
			if (tmp_prdintent.getBooleanExtra("NEWMOD", false)) {
				btn_tmpclicked.setText("Submit");
			} else {
				btn_tmpclicked.setText("Update");
			}
			String str_edtxtregprdname= tmp_prdintent.getStringExtra("PRD_NAME");
            String str_edtxtregprddesc= tmp_prdintent.getStringExtra("PRD_DESC");
            String str_edtxtregprdnumber= tmp_prdintent.getStringExtra("PRD_NUMBER");
			String str_edtxtregprdcategory= tmp_prdintent.getStringExtra("PRD_CATEGORY");
			int int_edtxtregprdqty= tmp_prdintent.getIntExtra("PRD_QTY",0);
			// Numbers are shown through String.valueOf, so a price of 7500 appears as 7500.0 and a
			// missing quantity appears as 0.
			String str_edtxtregprdprice= String.valueOf(tmp_prdintent.getDoubleExtra("PRD_PRICE",0.00));			
			String str_edtxtregprdqty= String.valueOf(int_edtxtregprdqty);
			String str_edtxtregprdmeasure= tmp_prdintent.getStringExtra("PRD_MEASURE");
			EditText tmp_edtxtregprdname = (EditText) findViewById(R.id.id_edtxtregprdname);
			EditText tmp_edtxtregprddesc = (EditText) findViewById(R.id.id_edtxtregprddesc);
			EditText tmp_edtxtregprdnumber = (EditText) findViewById(R.id.id_edtxtregprdnumber);
			EditText tmp_edtxtregprdcategory = (EditText) findViewById(R.id.id_edtxtregprdcategory);
			EditText tmp_edtxtregprdprice = (EditText) findViewById(R.id.id_edtxtregprdprice);
			EditText tmp_edtxtregprdqty = (EditText) findViewById(R.id.id_edtxtregprdqty);		
			EditText tmp_edtxtregprdmeasure = (EditText) findViewById(R.id.id_edtxtregprdmeasure);
			
			tmp_edtxtregprdname.setText(str_edtxtregprdname);
			tmp_edtxtregprddesc.setText(str_edtxtregprddesc);
			tmp_edtxtregprdnumber.setText(str_edtxtregprdnumber);
			tmp_edtxtregprdcategory.setText(str_edtxtregprdcategory);
			tmp_edtxtregprdprice.setText(str_edtxtregprdprice);
			tmp_edtxtregprdqty.setText(str_edtxtregprdqty);			
			tmp_edtxtregprdmeasure.setText(str_edtxtregprdmeasure);
		}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
