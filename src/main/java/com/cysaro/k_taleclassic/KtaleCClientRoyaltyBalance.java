/*
 * Shows a client's royalty balance fetched from the server. onCreate reads the client number from
 * the CLT_NUMBER extra into str_cltglbno, then posts cm_getroyaltybalance to a text view so the
 * fetch starts after the view is attached. That method runs the inner AsyncTask. Its
 * doInBackground POSTs clt_number through KtaleCCustomHttpClient, parses the JSON array reply and
 * formats the balance. Its onPostExecute hides the progress bar, writes the figure and shows any
 * stored error. cm_searchcurrentclt performs the same lookup inline on the calling thread.
 */
package com.cysaro.k_taleclassic;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtaleCClientRoyaltyBalance extends AppCompatActivity {
    /**
     * Client number taken from the launching intent, or null if it has no CLT_NUMBER extra; it is
     * set before the posted runnable starts the fetch.
     */
    String str_cltglbno = "";
    /**
     * Base address; each request appends a PHP script name to it, here cmktalecltschone.php.
     */
    static String str_specialfolder = "https://www.app-server.example/ktlphp/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		} catch (Exception e) {
		}
        setContentView(R.layout.ll_royaltybalance);
        // Any failure while styling the action bar, such as a null bar under a theme without one,
        // is swallowed so the screen still opens.
        try {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color
                    .parseColor(getString(R.string.app_actionbarstrbg))));
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
        } catch (Exception e) {
        }

        Intent clientroyaltybal_intent = getIntent();
        str_cltglbno = clientroyaltybal_intent.getStringExtra("CLT_NUMBER");

        TextView tmp_txtvroyalybal1 = (TextView) findViewById(R.id.id_txtvroyalybal1);
        // Posting to the view's queue delays the fetch until the current UI pass finishes, after
        // the layout has been set.
        tmp_txtvroyalybal1.post(new Runnable() {
            public void run() {
                cm_getroyaltybalance();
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

    private void cm_getroyaltybalance() {
        // An AsyncTask instance can run only once, so a new one is made on each call; any
        // exception from execute() is reported through KtaleCPageUtils.cm_lzappmsg.
        cm_asyncsearchallclient tmp_asyncsearchallclient = new cm_asyncsearchallclient();
        try {
            tmp_asyncsearchallclient.execute(str_cltglbno);
        } catch (Exception e) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "Get Client error 0 ", e.toString());
        }
    }

    private class cm_asyncsearchallclient extends AsyncTask<String, Integer, String> {
        /**
         * Error text is set on the background thread and read in onPostExecute; an empty value
         * means there is nothing to report.
         */
        String str_svrerror = "";

        @Override
        protected void onPreExecute() {
            // Shows the wait spinner on the UI thread before the background work begins.
            ProgressBar tmp_pgsaveprogressbar = (ProgressBar) findViewById(R.id.id_processwaitprogressbar);
            tmp_pgsaveprogressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String tmp_cltnum = params[0];

            // Stays 0.0 when the reply is empty or unparsable, or when the request fails, so the
            // screen then shows 0.
            double d_royaltybal = 0.0;
            String str_royaltybal = "";
            // With grouping every three digits and at most two decimals, a balance of 12345.678
            // formats as 12,345.68 in a locale using comma grouping, and 0.0 formats as 0.
            DecimalFormat tmp_deci2format = new DecimalFormat();
            tmp_deci2format.setGroupingSize(3);
            tmp_deci2format.setMaximumFractionDigits(2);

            Uri.Builder itmpostParameters = new Uri.Builder();
            JSONArray jArray = new JSONArray();
            JSONObject json_data;

            String cm_itmqueryparams;
            String cm_tipsfromsvrresult;

            itmpostParameters = new Uri.Builder();
            if (itmpostParameters != null) {
                itmpostParameters.clearQuery();
            }

            try {
                itmpostParameters.appendQueryParameter("clt_number",
                        tmp_cltnum);
                cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
                cm_tipsfromsvrresult = KtaleCCustomHttpClient
                        .executeHttpPost(str_specialfolder
                                + "cmktalecltschone.php", cm_itmqueryparams)
                        .toString();

                // executeHttpPost returns an empty string on any failure or non-200 status, and
                // its text ends with a line separator, so trimming first skips parsing blank
                // replies.
                if (cm_tipsfromsvrresult.trim().length() != 0) {
                    try {
                        jArray = new JSONArray(cm_tipsfromsvrresult);
                    } catch (Exception e) {
                        jArray = new JSONArray();
                        str_svrerror = e.toString();
                    }
                    // Each element overwrites the balance, so when there are several objects the
                    // last one's clt_royaltybal is shown; a missing key throws and is caught below
                    // into str_svrerror.
                    if (jArray.length() > 0) {
                        // parse json data
                        for (int i = 0; i < jArray.length(); i++) {
                            json_data = jArray.getJSONObject(i);
                            d_royaltybal = json_data.getDouble("clt_royaltybal");
                        }
                    }
                }
            } catch (Exception e) {
                str_svrerror = e.toString();
            }
            str_royaltybal = tmp_deci2format.format(d_royaltybal);
            return str_royaltybal;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int int_progresspct = values[0];
            ProgressBar tmp_pgsaveprogressbar = (ProgressBar) findViewById(R.id.id_processwaitprogressbar);
            tmp_pgsaveprogressbar.setProgress(int_progresspct);
            tmp_pgsaveprogressbar.postInvalidate();
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String str_result) {
            // Runs on the UI thread: hides the spinner, shows the formatted balance, then reports
            // any stored error.
            ProgressBar tmp_pgsaveprogressbar = (ProgressBar) findViewById(R.id.id_processwaitprogressbar);
            tmp_pgsaveprogressbar.setVisibility(View.GONE);

            TextView tmp_cltbaltxtv = (TextView) findViewById(R.id.id_txtvroyalybal2real);
            tmp_cltbaltxtv.setText(str_result);
            if (str_svrerror.length() > 0) { KtaleCPageUtils.cm_lzappmsg(KtaleCClientRoyaltyBalance.this, 2, "Client data ps Error", str_svrerror); }
            super.onPostExecute(str_result);
        }
    }

    /**
     * Makes the same request and does the same parsing as the background task, but runs inline on
     * whichever thread calls it, writes the text view directly, and reports parse errors and
     * request errors under separate titles.
     */
    private void cm_searchcurrentclt(String str_clientno) {
        String str_royaltybal = "";
        double d_royaltybal = 0.0;
        DecimalFormat tmp_deci2format = new DecimalFormat();
        tmp_deci2format.setGroupingSize(3);
        tmp_deci2format.setMaximumFractionDigits(2);
        TextView tmp_cltbaltxtv = (TextView) findViewById(R.id.id_txtvroyalybal2real);
        Uri.Builder itmpostParameters = new Uri.Builder();
        JSONArray jArray = new JSONArray();
        JSONObject json_data;

        String cm_itmqueryparams;
        String cm_tipsfromsvrresult;

        itmpostParameters = new Uri.Builder();
        if (itmpostParameters != null) {
            itmpostParameters.clearQuery();
        }

        try {
            itmpostParameters.appendQueryParameter("clt_number",
                    str_clientno);
            cm_itmqueryparams = itmpostParameters.build().getEncodedQuery();
            cm_tipsfromsvrresult = KtaleCCustomHttpClient
                    .executeHttpPost(str_specialfolder
                            + "cmktalecltschone.php", cm_itmqueryparams)
                    .toString();

            try {
                if (cm_tipsfromsvrresult.trim().length() != 0) {
                    try {
                        jArray = new JSONArray(cm_tipsfromsvrresult);
                    } catch (Exception e) {
                        jArray = new JSONArray();
                    }
                    if (jArray.length() > 0) {
                        // parse json data
                        for (int i = 0; i < jArray.length(); i++) {
                            json_data = jArray.getJSONObject(i);
                            d_royaltybal = json_data.getDouble("clt_royaltybal");
                        }
                    }
                }
            } catch (Exception e) {
                KtaleCPageUtils.cm_lzappmsg(this, 2, "Client data ps Error", e.toString());
            }
        } catch (Exception e) {
            KtaleCPageUtils.cm_lzappmsg(this, 2, "Client Sch Error", e.toString());
        }

        str_royaltybal = tmp_deci2format.format(d_royaltybal);
        tmp_cltbaltxtv.setText(str_royaltybal);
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
