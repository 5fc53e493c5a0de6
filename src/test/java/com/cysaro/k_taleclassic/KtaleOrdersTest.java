/*
 * Tests the current-orders and order-history screens and the order view they open, against a
 * KtlphpServer set up with the given order numbers. Each test opens a list from the hub's drawer,
 * taps an order to reach KtaleCCurrentOrderViewActivity, presses Cancel or the confirm button, and
 * goes back to the list. It then checks the order's status and amounts on the server and the rows
 * left in the local database. Opening a list a second time after Back checks that it still loads
 * from the server.
 */
package com.cysaro.k_taleclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ktlphp.KtlphpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Current orders and order history, with the order view's Cancel and Receive. */
@RunWith(RobolectricTestRunner.class)
public class KtaleOrdersTest {
    private KtlphpServer server;
    private KtaleCGrocerySelectActivity hub;

    @After
    public void stopServer() throws Exception {
        if (server != null) { server.close(); }
    }

    private void hubWithOrders(String... numbers) throws Exception {
        server = KtalePhone.server();
        // The orders named here are the ones the lists are expected to show, in this order.
        hub = KtaleTestData.hub(server, numbers);
    }

    private <T extends android.app.Activity> T drawer(int item) throws Exception {
        return KtaleTestData.drawer(hub, item);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int local(android.content.Context ctx, String table) {
        KtaleCSQLOpenHelper helper = new KtaleCSQLOpenHelper(ctx, "akatale.db", null, 4, null);
        // Counts the rows of a table in the same local akatale.db, version 4, that the screens
        // write.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM " + table, null)) { return c.getCount(); }
    }

    /** Taps the first order of a list and acts on it in the order view. */
    private KtaleCCurrentOrderViewActivity open(android.app.Activity list, int listId) throws Exception {
        ListView rows = list.findViewById(listId);
        // The list fills once the server replies, so it is awaited before the tap; row 1 is the
        // first order because row 0 is a header.
        KtaleTestData.settle(() -> rows.getCount() > 0);
        KtaleTestData.tap(list.findViewById(listId), 1);
        // Returns the order view that the tap started.
        return KtalePhone.follow(list);
    }

    @Test
    public void currentOrdersShowCancelAndReceive() throws Exception {
        hubWithOrders("0000122", "0000123");
        KtaleCCurrentOrderListActivity list = drawer(R.id.id_navmnktlcurrentorders_menuitem);
        ListView rows = list.findViewById(R.id.id_currentorderlistlistv);
        KtaleTestData.settle(() -> rows.getCount() > 0);
        KtaleTestData.laidOut(rows);
        // A header plus the two orders.
        assertEquals(3, rows.getCount());
        assertEquals("0000122", text(rows.getChildAt(1), R.id.id_customlistviewtextviewno));
        assertEquals("22,200", text(rows.getChildAt(1), R.id.id_customlistviewtextviewtotal));

        KtaleCCurrentOrderViewActivity view = open(list, R.id.id_currentorderlistlistv);
        assertEquals("0000122", text(view.getWindow().getDecorView(), R.id.id_edtxtordnumber));
        assertEquals("Ann Mirembe", text(view.getWindow().getDecorView(), R.id.id_edtxtordrcvname));
        assertEquals("Nambi Sarah", ((Spinner) view.findViewById(R.id.id_ordbuyerspinner)).getItemAtPosition(1));
        ListView bill = KtaleTestData.laidOut(view.findViewById(R.id.id_neworderlistv));
        assertEquals("Tomatoes", text(bill.getChildAt(1), R.id.id_customlistviewtextviewname));
        KtaleCCurrentOrderViewActivity restored = org.robolectric.Robolectric.buildActivity(KtaleCCurrentOrderViewActivity.class,
                view.getIntent()).setup(new android.os.Bundle()).get();     // recreated from its saved state
        assertEquals("0000122", text(restored.getWindow().getDecorView(), R.id.id_edtxtordnumber));
        // the quantity screen left with Back: the bill is refreshed with the same order's lines
        view.onActivityResult(KtaleCCurrentOrderViewActivity.GROCERY_ENTERQTY_REQUESTCODE, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("Tomatoes", text(KtaleTestData.laidOut(bill).getChildAt(1), R.id.id_customlistviewtextviewname));
        view.findViewById(R.id.id_btnordcancel).performClick();
        KtalePhone.back(view, list);
        // Cancel sends status C to the server and drops the order from local ktl_ordcurs, leaving
        // one row.
        assertEquals("C", KtaleTestData.one(server, "SELECT ord_currentstatus FROM ktl_orders WHERE ord_number = ?", "0000122"));
        assertEquals(1, local(list, "ktl_ordcurs"));
        KtaleTestData.settle(() -> rows.getCount() == 2);      // the list drops the cancelled order
        assertEquals("0000123", text(KtaleTestData.laidOut(rows).getChildAt(1), R.id.id_customlistviewtextviewno));

        list.onBackPressed();                                  // opened again, it still reaches the server
        list = drawer(R.id.id_navmnktlcurrentorders_menuitem);
        view = open(list, R.id.id_currentorderlistlistv);
        // From the current-orders list the confirm button receives the order: status D on the
        // server and no current orders left locally.
        view.findViewById(R.id.id_btnordconfirm).performClick();
        KtalePhone.back(view, list);
        assertEquals("D", KtaleTestData.one(server, "SELECT ord_currentstatus FROM ktl_orders WHERE ord_number = ?", "0000123"));
        assertEquals(0, local(list, "ktl_ordcurs"));
    }

    @Test
    public void historyUpdatesTheOrderWithoutLosingItsAmounts() throws Exception {
        hubWithOrders("0000122", "0000123");
        KtaleCorderHistoryActivity hist = drawer(R.id.id_navmnktlorderhistory_menuitem);
        ListView rows = KtaleTestData.laidOut(hist.findViewById(R.id.id_orderhistlistv));
        // History shows a header and both orders, with 0000123 at row 2.
        assertEquals(3, rows.getCount());
        assertEquals("0000123", text(rows.getChildAt(2), R.id.id_customlistviewtextviewno));

        KtaleCCurrentOrderViewActivity view = open(hist, R.id.id_orderhistlistv);
        view.findViewById(R.id.id_btnordconfirm).performClick();
        KtalePhone.back(view, hist);
        // From history the confirm button sets status R, and the checks after it show that total
        // 22,200, amount 11,200, two items and the residence survive the update.
        assertEquals("R", KtaleTestData.one(server, "SELECT ord_currentstatus FROM ktl_orders WHERE ord_number = ?", "0000122"));
        assertEquals("22200.0", KtaleTestData.one(server, "SELECT ord_total FROM ktl_orders WHERE ord_number = ?", "0000122"));
        assertEquals("11200.0", KtaleTestData.one(server, "SELECT ord_amount FROM ktl_orders WHERE ord_number = ?", "0000122"));
        assertEquals("2", KtaleTestData.one(server, "SELECT ord_items FROM ktl_orders WHERE ord_number = ?", "0000122"));
        assertEquals("Ntinda", KtaleTestData.one(server, "SELECT ord_rcvresidence FROM ktl_orders WHERE ord_number = ?", "0000122"));
        // One local ktl_orders row remains after the update.
        assertEquals(1, local(hist, "ktl_orders"));

        hist.onBackPressed();                                  // opened again, it still reaches the server
        hist = drawer(R.id.id_navmnktlorderhistory_menuitem);
        // Tapping row 2 opens the second order, 0000123.
        KtaleTestData.tap(hist.findViewById(R.id.id_orderhistlistv), 2);
        view = KtalePhone.follow(hist);
        view.findViewById(R.id.id_btnordcancel).performClick();
        KtalePhone.back(view, hist);
        assertEquals("C", KtaleTestData.one(server, "SELECT ord_currentstatus FROM ktl_orders WHERE ord_number = ?", "0000123"));
        assertEquals("22200.0", KtaleTestData.one(server, "SELECT ord_total FROM ktl_orders WHERE ord_number = ?", "0000123"));
        // Cancelling keeps the total and leaves no local ktl_orders rows.
        assertEquals(0, local(hist, "ktl_orders"));
    }
}
