// Stand-in for what the phone does around the app under Robolectric: it points every screen's
// str_specialfolder at the ktlphp stand-in (the setting ktlphp.address), opens the activity that a
// screen starts, hands a finished screen's result back to the screen that started it, and reads a
// screen's texts and picture for the start command. Used by the start and the tests.
package com.cysaro.k_taleclassic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import ktlphp.KtlphpServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class KtalePhone {

    /** Starts the ktlphp stand-in, points every screen at it and grants the permissions that the
     *  manifest asks for, as the user of the phone has. */
    public static KtlphpServer server() throws Exception {
        return server(KtlphpServer.start());
    }

    public static KtlphpServer server(KtlphpServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        pointAll(server.folder());
        return server;
    }

    public static void pointAll(String folder) {
        KtaleClassicMainActivity.str_specialfolder = folder;
        KtaleCGrocerySelectActivity.str_specialfolder = folder;
        KtaleCShoppingActivity.str_specialfolder = folder;
        KtaleCCurrentOrderListActivity.str_specialfolder = folder;
        KtaleCCurrentOrderViewActivity.str_specialfolder = folder;
        KtaleCorderHistoryActivity.str_specialfolder = folder;
        KtaleCClientRoyaltyBalance.str_specialfolder = folder;
        KtaleCGrocerylistActivity.str_specialfolder = folder;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that {@code from} started last, as Android would; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        idle();
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = next != null ? next.intent : shadowOf(from).peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null) { return null; }
        if (next != null) { shadowOf(from).getNextStartedActivityForResult(); }
        shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T to = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return to;
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void back(Activity from, Activity to) {
        idle();
        ShadowActivity shadow = shadowOf(from);
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Every shown text of the screen, one view a line. */
    public static String texts(Activity act) {
        StringBuilder out = new StringBuilder();
        collect(act.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) { return; }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) { out.append(s).append('\n'); }
        } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            out.append("[").append(((Spinner) v).getSelectedItem()).append("]\n");
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { collect(g.getChildAt(i), out); }
        }
    }

    /** Writes a PNG of the screen as it is drawn. */
    public static void screenshot(Activity act, File file) throws Exception {
        View root = act.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
