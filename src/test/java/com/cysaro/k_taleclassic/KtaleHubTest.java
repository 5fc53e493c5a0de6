/*
 * Tests the grocery hub activity under Robolectric against a local KtlphpServer: the phone state
 * permission request, the product list and its late-loading pictures, the quantity row that writes
 * the local basket, and the drawer items for client modification and loyalty balance. Most tests
 * build the hub through KtaleTestData.hub with a server from KtalePhone.server, kept in a field
 * that the @After hook closes. Stubs override answer to hold back or spoil one named server call,
 * and KtaleTestData.settle polls until asynchronous work shows on screen.
 */
package com.cysaro.k_taleclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import ktlphp.KtlphpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The grocery hub: browse, fill the basket, client modification and loyalty balance. */
@RunWith(RobolectricTestRunner.class)
public class KtaleHubTest {
    /**
     * Assigned by each test before the hub is built, so stopServer closes whatever server the test
     * opened.
     */
    private KtlphpServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) { server.close(); }
    }

    /** The hub as a returning client reaches it from the splash. */
    private KtaleCGrocerySelectActivity hub() throws Exception {
        // The default server, with no overridden replies.
        return hub(KtlphpServer.start());
    }

    private KtaleCGrocerySelectActivity hub(KtlphpServer stub) throws Exception {
        server = KtalePhone.server(stub);
        return KtaleTestData.hub(server);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static TableRow qtyRow(View row) {
        return (TableRow) ((TableLayout) ((ViewGroup) row).getChildAt(0)).getChildAt(2);
    }

    @Test
    public void hubStaysWhileThePhoneStatePermissionIsAsked() throws Exception {
        server = KtalePhone.server(KtlphpServer.start());
        // With READ_PHONE_STATE denied, the hub has to ask for it and keep running rather than
        // finish.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        KtaleCGrocerySelectActivity hub = KtaleTestData.hub(server);
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(hub.isFinishing());
    }

    @Test
    public void browseShowsEveryProductWithItsPicture() throws Exception {
        // Holds back the reply to cmktaleimgschthree until the list has been checked, so the
        // placeholder pictures can be seen first.
        CountDownLatch picturesAsked = new CountDownLatch(1);
        KtaleCGrocerySelectActivity hub = hub(new KtlphpServer("127.0.0.1", 0) {
            @Override
            protected String answer(String name, Map<String, String> form) throws Exception {
                // Only the picture call waits; every other name answers at once.
                if (name.equals("cmktaleimgschthree")) { picturesAsked.await(); }
                return super.answer(name, form);
            }
        });
        ListView list = hub.findViewById(R.id.id_grocerylistlistv);
        // The six rows include the header at row 0.
        assertEquals(6, list.getCount());
        assertEquals("Measure", text(list.getChildAt(0), R.id.id_customlistviewtextviewmeasure));
        View tomatoes = list.getChildAt(1);
        assertEquals("Tomatoes", text(tomatoes, R.id.id_customlistviewtextviewname));
        assertEquals("kg", text(tomatoes, R.id.id_customlistviewtextviewmeasure));
        assertEquals("3,500", text(tomatoes, R.id.id_customlistviewtextviewprice));
        // Until the pictures arrive each row shows the placeholder mipmap.
        assertEquals(R.mipmap.ic_grocerysamplepic, shadowOf(picture(list, 1)).getCreatedFromResId());

        picturesAsked.countDown();
        // the shown list takes the pictures once they are in
        KtaleTestData.settle(() -> width(picture(list, 1)) == 16);
        assertEquals(16, width(picture(list, 1)));
        // Row 4 keeps the placeholder even after the pictures come in.
        assertEquals(R.mipmap.ic_grocerysamplepic, shadowOf(picture(list, 4)).getCreatedFromResId());
    }

    private static int width(android.graphics.drawable.Drawable d) {
        // The bitmap width tells a loaded picture, 16 px wide here, from the placeholder.
        return ((BitmapDrawable) d).getBitmap().getWidth();
    }

    private static android.graphics.drawable.Drawable picture(ListView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(R.id.id_imgvgrocerypic)).getDrawable();
    }

    @Test
    public void noProductsShowsTheNoGroceriesRow() throws Exception {
        // No stub: the server starts with its default data, which this test then empties.
        server = KtalePhone.server();
        KtaleTestData.sql(server, "DELETE FROM ktl_images");
        KtaleTestData.sql(server, "DELETE FROM ktl_products");
        // Built directly rather than through KtaleTestData.hub, and idle lets its load finish
        // before the list is read.
        KtaleCGrocerySelectActivity hub = Robolectric.buildActivity(KtaleCGrocerySelectActivity.class).setup().get();
        KtalePhone.idle();
        ListView list = KtaleTestData.laidOut(hub.findViewById(R.id.id_grocerylistlistv));
        // With no products the list falls back to a single message row.
        assertEquals(1, list.getCount());
        assertEquals("No Groceries Found or No Internet", text(list.getChildAt(0), R.id.id_customlistviewtextviewname));
    }

    @Test
    public void quantityRowFillsAndEmptiesTheBasket() throws Exception {
        KtaleCGrocerySelectActivity hub = hub();
        ListView list = hub.findViewById(R.id.id_grocerylistlistv);
        KtaleTestData.tap(list, 2);
        // Tapping row 2 makes its quantity row visible; children 2, 4, 6 and 8 are minus, count,
        // plus and add.
        TableRow qty = qtyRow(list.getChildAt(2));
        assertEquals(View.VISIBLE, qty.getVisibility());
        TextView count = (TextView) qty.getChildAt(4);
        qty.getChildAt(2).performClick();                    // minus stops at 0
        assertEquals("0", count.getText().toString());
        qty.getChildAt(6).performClick();
        qty.getChildAt(6).performClick();
        // Two plus clicks from 0 give 2.
        assertEquals("2", count.getText().toString());
        qty.getChildAt(8).performClick();                    // add
        Button badge = hub.findViewById(R.id.id_btnorddtlsumtoggle);
        // The badge counts basket lines, not units: one line of quantity 2 shows 1.
        assertEquals("1", badge.getText().toString());
        // Reads the same local akatale.db, version 4, that the hub writes the basket to.
        KtaleCSQLOpenHelper helper = new KtaleCSQLOpenHelper(hub, "akatale.db", null, 4, null);
        try (android.database.Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT prd_number, prd_qty, prd_price FROM ktl_ordprds", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("0002", c.getString(0));
            assertEquals(2, c.getInt(1));
            assertEquals(25000.0, c.getDouble(2), 0.001);
        }
        // The count is set straight to the upper limit to check that plus does not pass it.
        count.setText("1000");
        qty.getChildAt(6).performClick();                    // plus stops at 1000
        assertEquals("1000", count.getText().toString());

        // The row is tapped again and its quantity row fetched afresh before the count is set to
        // zero.
        KtaleTestData.tap(list, 2);
        qty = qtyRow(list.getChildAt(2));
        ((TextView) qty.getChildAt(4)).setText("0");
        qty.getChildAt(8).performClick();                    // quantity 0 removes the line
        assertEquals("0", badge.getText().toString());
        try (android.database.Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM ktl_ordprds", null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void drawerClientItemUpdatesTheClient() throws Exception {
        KtaleCGrocerySelectActivity hub = hub();
        // drawer picks the navigation item and returns the activity it started.
        KtaleClientregActivity reg = KtaleTestData.drawer(hub, R.id.id_navmnktlregclient_menuitem);
        assertEquals("Client Modification ", text(reg.getWindow().getDecorView(), R.id.id_txtvregformtitle));
        assertEquals("Ann", text(reg.getWindow().getDecorView(), R.id.id_edtxtregfname));
        // Rebuilding from the same intent with a saved Bundle checks that the form still opens in
        // update mode with the market spinner's 3 entries.
        KtaleClientregActivity restored = Robolectric.buildActivity(KtaleClientregActivity.class, reg.getIntent())
                .setup(new android.os.Bundle()).get();     // recreated from its saved state
        assertEquals("Update", text(restored.getWindow().getDecorView(), R.id.id_btnregformsubmit));
        assertEquals(3, ((android.widget.Spinner) restored.findViewById(R.id.cltmktid_spinner)).getCount());
        KtaleStartupTest.fill(reg, R.id.id_edtxtregfname, "Anna");
        reg.findViewById(R.id.id_btnregformsubmit).performClick();
        KtalePhone.back(reg, hub);
        assertEquals("Anna", KtaleTestData.one(server, "SELECT clt_fname FROM ktl_clients WHERE clt_number = ?", KtaleTestData.CLIENT));
        // Changing the first name leaves the client's market as MKT002.
        assertEquals("MKT002", KtaleTestData.one(server, "SELECT mkt_number FROM ktl_clients WHERE clt_number = ?", KtaleTestData.CLIENT));
        // The local copy of the client in ktl_clients is updated as well as the server's.
        KtaleCSQLOpenHelper helper = new KtaleCSQLOpenHelper(hub, "akatale.db", null, 4, null);
        try (android.database.Cursor c = helper.getReadableDatabase().rawQuery("SELECT clt_fname FROM ktl_clients", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Anna", c.getString(0));
        }
    }

    @Test
    public void drawerLoyaltyItemShowsTheBalance() throws Exception {
        KtaleCGrocerySelectActivity hub = hub();
        KtaleCClientRoyaltyBalance bal = KtaleTestData.drawer(hub, R.id.id_navmnktlclientroyaltybal_menuitem);
        // The balance shows "0" until the server replies, so the test waits for it to change.
        KtaleTestData.settle(() -> !"0".equals(text(bal.getWindow().getDecorView(), R.id.id_txtvroyalybal2real)));
        // The balance is shown with a thousands separator.
        assertEquals("12,500", text(bal.getWindow().getDecorView(), R.id.id_txtvroyalybal2real));
        KtaleCClientRoyaltyBalance restored = Robolectric.buildActivity(KtaleCClientRoyaltyBalance.class, bal.getIntent())
                .setup(new android.os.Bundle()).get();     // recreated from its saved state
        KtaleTestData.settle(() -> !"0".equals(text(restored.getWindow().getDecorView(), R.id.id_txtvroyalybal2real)));
        assertEquals("12,500", text(restored.getWindow().getDecorView(), R.id.id_txtvroyalybal2real));
    }

    @Test
    public void loyaltyBalanceReportsAnAnswerItCannotRead() throws Exception {
        java.util.concurrent.atomic.AtomicBoolean busy = new java.util.concurrent.atomic.AtomicBoolean();
        KtaleCGrocerySelectActivity hub = hub(new KtlphpServer("127.0.0.1", 0) {
            @Override
            protected String answer(String name, Map<String, String> form) throws Exception {
                // While busy is set, cmktalecltschone gets an HTML page instead of the data it
                // expects.
                return busy.get() && name.equals("cmktalecltschone") ? "<html>Server busy</html>" : super.answer(name, form);
            }
        });
        // Set only after the hub is up, so the hub's own startup gets normal replies and only the
        // balance screen gets the bad page.
        busy.set(true);
        KtaleCClientRoyaltyBalance bal = KtaleTestData.drawer(hub, R.id.id_navmnktlclientroyaltybal_menuitem);
        // The screen reports the unreadable reply with a toast and keeps showing 0.
        KtaleTestData.settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Client data ps Error"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Client data ps Error"));
        assertEquals("0", text(bal.getWindow().getDecorView(), R.id.id_txtvroyalybal2real));
    }
}
