/*
 * Checks the app's start screen under Robolectric against a local ktlphp server: what the splash
 * shows, how a new client registers, how a known client goes straight to the hub, and how the app
 * exits. Each flow test starts the server through startSplash, which points the screens at it
 * before the activity is built. Screens the app opens are reached with KtalePhone.follow, and
 * results go back with KtalePhone.back. The test then reads what was stored from both the server's
 * H2 database and the phone's akatale.db.
 */
package com.cysaro.k_taleclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.ResultSet;

import ktlphp.KtlphpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start-up, first-run registration, returning client and exit. */
@RunWith(RobolectricTestRunner.class)
public class KtaleStartupTest {
    /**
     * Set only by startSplash; JUnit makes a new instance per test, so it stays null in tests that
     * never call it.
     */
    private KtlphpServer server;

    @After
    public void stopServer() throws Exception {
        // The null check lets tests that start no server finish without error.
        if (server != null) { server.close(); }
    }

    private ActivityController<KtaleClassicMainActivity> startSplash() throws Exception {
        // Must run before the activity is built, so the screens already point at this server and
        // hold its permissions when they start.
        server = KtalePhone.server();
        return Robolectric.buildActivity(KtaleClassicMainActivity.class).setup();
    }

    @Test
    public void splashShowsVersionOpensDbAndAsksForStorage() {
        // Built without startSplash, so no permissions are granted first and the app's storage
        // request is left for the shadow to record.
        ActivityController<KtaleClassicMainActivity> ctl = Robolectric.buildActivity(KtaleClassicMainActivity.class).setup();
        KtaleClassicMainActivity act = ctl.get();
        assertEquals("Version 1.1.9", ((TextView) act.findViewById(R.id.id_txtvappversion)).getText().toString());
        assertTrue(act.getDatabasePath("akatale.db").exists());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void firstRunRegistersTheClientAndOpensTheHub() throws Exception {
        ActivityController<KtaleClassicMainActivity> ctl = startSplash();
        ctl.windowFocusChanged(true);                       // its own Continue fires 2 s later
        KtaleClientregActivity reg = KtalePhone.follow(ctl.get());
        assertEquals("New Client ", ((TextView) reg.findViewById(R.id.id_txtvregformtitle)).getText().toString());
        // The three entries are the market choices the form loaded.
        assertEquals(3, ((Spinner) reg.findViewById(R.id.cltmktid_spinner)).getCount());

        // Submitting the empty form must raise a validation toast and leave the form open.
        reg.findViewById(R.id.id_btnregformsubmit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Validation"));
        assertFalse(reg.isFinishing());

        register(reg, "0772123456");
        reg.findViewById(R.id.id_btnregformsubmit).performClick();
        // A valid form finishes itself; back then hands its result to the splash, which goes on to
        // the hub checked at the end.
        assertTrue(reg.isFinishing());
        KtalePhone.back(reg, ctl.get());

        String year = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
        // The join keeps only the 'client' row of ktl_lists, so the first row pairs the new client
        // with that list's counter.
        try (ResultSet rs = server.db().createStatement().executeQuery(
                "SELECT c.clt_number, c.clt_fname, c.mkt_number, l.lst_number FROM ktl_clients c, ktl_lists l WHERE l.lst_name = 'client'")) {
            assertTrue(rs.next());
            // The expected number is the year, then "-01-", then the counter 42 padded to six
            // digits, e.g. 2026-01-000042.
            assertEquals(year + "-01-000042", rs.getString(1));
            assertEquals("Ann", rs.getString(2));
            assertEquals("MKT001", rs.getString(3));
            assertEquals(42, rs.getInt(4));
        }
        // The phone's own database must hold the same client number as the server.
        SQLiteDatabase local = SQLiteDatabase.openDatabase(ctl.get().getDatabasePath("akatale.db").getPath(), null, 0);
        try (android.database.Cursor c = local.rawQuery("SELECT clt_number FROM ktl_clients", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(year + "-01-000042", c.getString(0));
        }
        assertNotNull(KtalePhone.<KtaleCGrocerySelectActivity>follow(ctl.get()));
    }

    @Test
    public void shortPhoneIsRefused() throws Exception {
        ActivityController<KtaleClassicMainActivity> ctl = startSplash();
        ctl.get().findViewById(R.id.id_btncontinue).performClick();
        KtaleClientregActivity reg = KtalePhone.follow(ctl.get());
        // Nine digits, one fewer than the ten accepted in the first-run test, so validation
        // refuses it.
        register(reg, "077212345");
        reg.findViewById(R.id.id_btnregformsubmit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Validation"));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void returningClientGoesStraightToTheHub() throws Exception {
        ActivityController<KtaleClassicMainActivity> ctl = startSplash();
        // Stores the client on both the server and the phone, so Continue skips registration.
        KtaleTestData.client(ctl.get(), server);
        ctl.get().findViewById(R.id.id_btncontinue).performClick();
        assertTrue(KtalePhone.follow(ctl.get()) instanceof KtaleCGrocerySelectActivity);
    }

    @Test
    public void exitButtonClosesWithTheExitMessage() throws Exception {
        KtaleClassicMainActivity act = startSplash().get();
        act.findViewById(R.id.id_btnexitapp).performClick();
        assertEquals(act.getString(R.string.str_appexitmessage), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());

        // A second launch still reaches registration with the three markets.
        KtaleClassicMainActivity again = Robolectric.buildActivity(KtaleClassicMainActivity.class).setup().get();  // launched again
        again.findViewById(R.id.id_btncontinue).performClick();
        KtaleClientregActivity reg = KtalePhone.follow(again);
        assertEquals(3, ((Spinner) reg.findViewById(R.id.cltmktid_spinner)).getCount());
    }

    @Test
    public void regainingFocusExitsTheApp() throws Exception {
        ActivityController<KtaleClassicMainActivity> ctl = startSplash();
        KtaleTestData.client(ctl.get(), server);
        ctl.windowFocusChanged(true);
        KtalePhone.idle();
        // Losing focus and then regaining it stands for coming back from the hub, which makes the
        // splash close.
        ctl.windowFocusChanged(false);
        ctl.windowFocusChanged(true);                       // back from the hub
        KtalePhone.idle();
        assertEquals("Closing Please Wait ...", ((TextView) ctl.get().findViewById(R.id.id_txtvloadclose)).getText().toString());
        assertTrue(ctl.get().isFinishing());
    }

    /** Fills the registration form's required fields for Ann with the given phone. */
    private static void register(KtaleClientregActivity reg, String phone) {
        fill(reg, R.id.id_edtxtregfname, "Ann");
        fill(reg, R.id.id_edtxtreglname, "Mirembe");
        fill(reg, R.id.id_edtxtregphoneno, phone);
        fill(reg, R.id.id_edtxtregrcvname, "Ann Mirembe");
        fill(reg, R.id.id_edtxtregrcvphone, phone);
    }

    /**
     * Package-private so other tests can use it; the id must name an EditText or the cast fails.
     */
    static void fill(android.app.Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }
}
