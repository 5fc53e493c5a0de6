/*
 * Shows a product form whose six text fields are filled from the launching intent's PRD_* string
 * extras, and prefixes the title for modification when the NEWMOD extra is false. The form is
 * filled and NEWMOD is read only on first creation, when no saved state exists. cm_prdsvrrecupdate
 * goes the other way: it reads the six fields back, trims them and stores them under the same keys
 * in the launching intent. It then returns that intent to the caller as an OK result and finishes.
 */
package com.cysaro.k_taleclassic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class KtaleGroceryViewActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView; a failure is ignored and the
        // default window is kept.
        try {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
        } catch (Exception crw_exc) {

        }

        setContentView(R.layout.ll_groceryview);

        //Style the action bar and hide the up button
        try {

            // Color.parseColor throws on a malformed colour string, and a missing action bar
            // throws too; either way the catch leaves the default styling.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.app_actionbarstrbg))));
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // A mask of DISPLAY_HOME_AS_UP with value 0 clears only that flag and leaves the icon
            // and home flags set above.
            getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);

        } catch (Exception act_ex) {

        }

        TextView tmp_regprdformtxtv = (TextView) findViewById(R.id.id_txtvregprdformtitle);

        // Starts as true, so on recreation with saved state the NEWMOD extra is not read and the
        // title gets no prefix.
        boolean bln_new = true;
        Intent newmodregprd_intent = getIntent();

        if (savedInstanceState == null) {

            // A missing NEWMOD extra counts as a new product.
            bln_new = newmodregprd_intent.getBooleanExtra("NEWMOD", true);

            cm_updateclientform(newmodregprd_intent);

        }

        if (!bln_new) {

            // Prepends to the layout's title, e.g. "Product" becomes "Market Modification
            // Product".
            tmp_regprdformtxtv.setText("Market Modification " + tmp_regprdformtxtv.getText());

        }

    }

    @Override
    public void onBackPressed() {

        // Runs before super.onBackPressed, which finishes the activity.
        cm_exitactivity();

        super.onBackPressed();
    }

    private void cm_exitactivity() {

    }

    private void cm_prdsvrrecupdate() {

        EditText tmp_edtxtregprdname = (EditText) findViewById(R.id.id_edtxtregprdname);
        EditText tmp_edtxtregprddesc = (EditText) findViewById(R.id.id_edtxtregprddesc);
        EditText tmp_edtxtregprdnumber = (EditText) findViewById(R.id.id_edtxtregprdnumber);
        EditText tmp_edtxtregprdcategory = (EditText) findViewById(R.id.id_edtxtregprdcategory);
        EditText tmp_edtxtregprdprice = (EditText) findViewById(R.id.id_edtxtregprdprice);
        EditText tmp_edtxtregprdmeasure = (EditText) findViewById(R.id.id_edtxtregprdmeasure);


        // Values are trimmed, so " Rice " is sent back as "Rice".
        String str_edtxtregprdname = tmp_edtxtregprdname.getText().toString().trim();
        String str_edtxtregprddesc = tmp_edtxtregprddesc.getText().toString().trim();
        String str_edtxtregprdcategory = tmp_edtxtregprdcategory.getText().toString().trim();
        String str_edtxtregprdprice = tmp_edtxtregprdprice.getText().toString().trim();
        String str_edtxtregprdnumber= tmp_edtxtregprdnumber.getText().toString().trim();
        String str_edtxtregprdmeasure= tmp_edtxtregprdmeasure.getText().toString().trim();


        // The incoming intent is reused as the result, so any other extras it carried, such as
        // NEWMOD, go back to the caller as well.
        Intent tmp_updateprdintent = getIntent();

        tmp_updateprdintent.putExtra("PRD_NUMBER", str_edtxtregprdnumber);
        tmp_updateprdintent.putExtra("PRD_NAME", str_edtxtregprdname);
        tmp_updateprdintent.putExtra("PRD_DESC", str_edtxtregprddesc);
        tmp_updateprdintent.putExtra("PRD_CATEGORY", str_edtxtregprdcategory);
        tmp_updateprdintent.putExtra("PRD_PRICE", str_edtxtregprdprice);
        tmp_updateprdintent.putExtra("PRD_MEASURE", str_edtxtregprdmeasure);

        // The result must be set before finish() for the caller to receive it.
        setResult(Activity.RESULT_OK, tmp_updateprdintent);
        finish();


    }

    private void cm_updateclientform(Intent prd_intent) {


        boolean bln_new = prd_intent.getBooleanExtra("NEWMOD", false);

        String str_edtxtregprdnumber;
        String str_edtxtregprdname;
        String str_edtxtregprddesc;
        String str_edtxtregprdcategory;
        String str_edtxtregprdprice;
        String str_edtxtregprdmeasure;


        // getStringExtra yields null for any key the caller did not supply.
        str_edtxtregprdname = prd_intent.getStringExtra("PRD_NAME");
        str_edtxtregprddesc  = prd_intent.getStringExtra("PRD_DESC");
        str_edtxtregprdnumber = prd_intent.getStringExtra("PRD_NUMBER");
        str_edtxtregprdcategory = prd_intent.getStringExtra("PRD_CATEGORY");
        str_edtxtregprdprice = prd_intent.getStringExtra("PRD_PRICE");
        str_edtxtregprdmeasure = prd_intent.getStringExtra("PRD_MEASURE");


        EditText tmp_edtxtregprdname = (EditText) findViewById(R.id.id_edtxtregprdname);
        EditText tmp_edtxtregprddesc = (EditText) findViewById(R.id.id_edtxtregprddesc);
        EditText tmp_edtxtregprdnumber = (EditText) findViewById(R.id.id_edtxtregprdnumber);
        EditText tmp_edtxtregprdcategory = (EditText) findViewById(R.id.id_edtxtregprdcategory);
        EditText tmp_edtxtregprdprice = (EditText) findViewById(R.id.id_edtxtregprdprice);
        EditText tmp_edtxtregprdmeasure = (EditText) findViewById(R.id.id_edtxtregprdmeasure);


        tmp_edtxtregprdname.setText(str_edtxtregprdname);
        tmp_edtxtregprddesc.setText(str_edtxtregprddesc);
        tmp_edtxtregprdnumber.setText(str_edtxtregprdnumber);
        tmp_edtxtregprdcategory.setText(str_edtxtregprdcategory);
        tmp_edtxtregprdprice.setText(str_edtxtregprdprice);
        tmp_edtxtregprdmeasure.setText(str_edtxtregprdmeasure);


    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
