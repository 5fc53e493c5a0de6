package com.cysaro.k_taleclassic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.Date;

public class KtaleCPageUtils {

    // Shows the title and the message to the user. A toast on the application context is used,
    // so screens that are already finishing can call it too.
    public static void cm_lzappmsg(Context ctx, int int_msgtype, String str_title, String str_message) {
        try {
            Toast.makeText(ctx.getApplicationContext(), str_title + "\n" + str_message,
                    int_msgtype == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (Exception e) { }
    }

    // Cleans a value before it goes to the server or into a form; null gives "".
    public static String cm_replacebadstring(String str_org) {
        if (str_org == null) { return ""; }
        return str_org.replace("'", "`").replace("\"", "").replace("\\", "").trim();
    }

    // Today's date as ord_date takes it.
    public static String cmgetDate() {
        return (String) DateFormat.format("yyyy-MM-dd", new Date());
    }

    // The device's IMEI, or its Android id where the IMEI can't be read; never null.
    public static String cmgetImei(Context ctx) {
        String str_imei = null;
        try {
            TelephonyManager tmp_tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            str_imei = tmp_tm.getDeviceId();
        } catch (Exception e) { }
        if (str_imei == null || str_imei.trim().length() == 0) {
            try {
                str_imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) { }
        }
        return str_imei == null ? "" : str_imei;
    }

    // The order status code as words; other codes as they are.
    public static String cmktaleorderstatus(String str_status) {
        if (str_status == null) { return ""; }
        switch (str_status.trim()) {
            case "D": return "Delivered";
            case "C": return "Cancelled";
            case "A": return "Approved";
            case "R": return "Assigned";
            default: return str_status;
        }
    }

    public static Bitmap cm_bytetobm(byte[] byt_image) {
        return BitmapFactory.decodeByteArray(byt_image, 0, byt_image.length);
    }

    public static boolean cm_isdatainternetpresent(Context ctx) {
        ConnectivityManager tmp_cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo tmp_info = tmp_cm == null ? null : tmp_cm.getActiveNetworkInfo();
        return tmp_info != null && tmp_info.isConnected();
    }
}
