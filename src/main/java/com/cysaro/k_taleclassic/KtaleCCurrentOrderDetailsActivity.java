/*
 * Displays a fixed order summary: a hard-coded array of pre-aligned text rows (header, items,
 * blank spacer, fee, total and end marker) is bound to the layout's ListView through an
 * ArrayAdapter, one row per entry. Nothing is fetched or computed; the amounts are literal
 * strings, so changing the order means editing the array.
 */
package com.cysaro.k_taleclassic;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class KtaleCCurrentOrderDetailsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		} catch (Exception e) {
		}
		setContentView(R.layout.ll_currentorder);
		try {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color
					.parseColor(getString(R.string.app_actionbarstrbg))));
			getSupportActionBar().setIcon(R.mipmap.ic_launcher);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
		} catch (Exception e) {
		}
		
		//mocking data
		String[] mystring = new String[] { "Item      Qty     Price    Amount",
		        "Eggs M      2      7500     15000", "Cabagess M  1      2000      2000",
		        "Bananas H   3      5000     15000", " ", "Service fee                  3500",
		        "Total                       35500", "    *** end of list ****" };
		// simple_list_item_1 renders each string in a single TextView, so column alignment depends
		// only on the spaces inside the strings.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_list_item_1, mystring);
		
		// Identify the ListView
		ListView listView = (ListView) findViewById(R.id.id_curorderlistv);
		listView.setAdapter(adapter); // Assign the adapter to the ListView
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
