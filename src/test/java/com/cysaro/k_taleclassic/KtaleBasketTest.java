/*
 * Drives the basket screen end to end under Robolectric against a local KtlphpServer stub. Each
 * test fills the hub's product list through the quantity rows, opens the basket from the badge,
 * and then checks the bill, the local SQLite tables and the server's tables. The server and hub
 * are kept in fields so the @After hook can close the server and the mobile money test can reopen
 * the basket from the same hub. Stubs that override answer or mobileMoney change one server reply
 * to reach the refused-line and paid cases.
 */
package com.cysaro.k_taleclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import ktlphp.KtlphpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Basket screen, order with cash, and mobile money. */
@RunWith(RobolectricTestRunner.class)
public class KtaleBasketTest {
    /**
     * Set inside basket, so it stays null when a test fails before that point, which the null
     * check in stopServer allows for.
     */
    private KtlphpServer server;
    /**
     * Kept so a test can finish the first basket screen and open the basket again from the same
     * hub.
     */
    private KtaleCGrocerySelectActivity hub;

    @After
    public void stopServer() throws Exception {
        if (server != null) { server.close(); }
    }

    /** The basket as the client opens it from the hub's badge, with the given products in it. */
    private KtaleCShoppingActivity basket(KtlphpServer stub, String... products) throws Exception {
        // The wrapped server goes into the field before anything else runs, so stopServer still
        // closes it if a later step throws.
        server = KtalePhone.server(stub);
        hub = KtaleTestData.hub(server);
        ListView list = hub.findViewById(R.id.id_grocerylistlistv);
        for (String p : products) {
            // Each entry is "row:quantity". The first character is the list row, so only rows 1 to
            // 9 fit, and everything after the colon is typed as the count; "1:2" puts 2 of row 1
            // in the basket.
            int row = Integer.parseInt(p.substring(0, 1));
            // Row 0 of the list is a header, so products start at row 1; the tap shows the row's
            // quantity row, which qtyRow then reaches.
            KtaleTestData.tap(list, row);
            TableRow qty = qtyRow(list.getChildAt(row));
            ((TextView) qty.getChildAt(4)).setText(p.substring(2));
            // Child 8 is the add button, which writes the line to the local basket with the count
            // typed into child 4.
            qty.getChildAt(8).performClick();
        }
        // The badge opens the basket, and follow returns the activity that the click started.
        hub.findViewById(R.id.id_btnorddtlsumtoggle).performClick();
        return KtalePhone.follow(hub);
    }

    private static TableRow qtyRow(View row) {
        // The row's first child is a TableLayout whose third row holds minus, count, plus and add
        // at indexes 2, 4, 6 and 8.
        return (TableRow) ((TableLayout) ((ViewGroup) row).getChildAt(0)).getChildAt(2);
    }

    private static String bill(KtaleCShoppingActivity act) {
        // laidOut makes the list create its child views so getChildAt works; the header row comes
        // out as Item=Amount.
        ListView list = KtaleTestData.laidOut(act.findViewById(R.id.id_neworderlistv));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(text(row, R.id.id_customlistviewtextviewname).trim()).append('=')
                    .append(text(row, R.id.id_customlistviewtextviewamt)).append(';');
        }
        return out.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int localCount(KtaleCShoppingActivity act, String sql) {
        // Opens the same local database, akatale.db at version 4, that the activity writes, so the
        // counts see its saves.
        KtaleCSQLOpenHelper helper = new KtaleCSQLOpenHelper(act, "akatale.db", null, 4, null);
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) { return c.getCount(); }
    }

    private static void payWith(KtaleCShoppingActivity act, int choice) {
        ((Spinner) act.findViewById(R.id.id_paymethodspinner)).setSelection(choice);
        // idle lets the spinner's selection reach the activity before the next click; in the tests
        // below choice 0 gives paymethod C and choice 1 gives M.
        KtalePhone.idle();
    }

    @Test
    public void basketShowsTheBillAndTheClientsForm() throws Exception {
        KtaleCShoppingActivity act = basket(KtlphpServer.start(), "1:2", "3:1");
        // Tomatoes 2 × 3,500 = 7,000 plus Beans 1 × 4,200 = 4,200 gives the subtotal 11,200, and
        // adding the 11,000 fee gives 22,200; the 12,500 loyalty line is not taken off that total.
        assertEquals("Item=Amount;Tomatoes=7,000;Beans=4,200;Subtotal=11,200;Service Fee=11,000;Loyalty=12,500;Total=22,200;",
                bill(act));
        assertEquals("Ann", ((EditText) act.findViewById(R.id.id_edtxtregfname)).getText().toString());
        assertEquals("Ann Mirembe", ((EditText) act.findViewById(R.id.id_edtxtordrcvname)).getText().toString());
        assertEquals(1, localCount(act, "SELECT * FROM ktl_orders"));      // the first Update saved the draft

        // loyalty used is capped at the balance
        EditText used = act.findViewById(R.id.id_edtxtvordroyaltyused);
        used.setText("99999");
        // The cap is applied when the field loses focus, so the listener is called directly.
        used.getOnFocusChangeListener().onFocusChange(used, false);
        assertEquals("12500.0", used.getText().toString());

        // a row's plus and update change its line; Cancel empties the basket
        ListView list = KtaleTestData.laidOut(act.findViewById(R.id.id_neworderlistv));
        // Row 1 is Tomatoes; the click shows its quantity row.
        list.performItemClick(list.getChildAt(1), 1, 0);
        TableRow plusminus = (TableRow) ((TableLayout) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getChildAt(2);
        plusminus.getChildAt(4).performClick();
        plusminus.getChildAt(6).performClick();
        // Tomatoes goes from 2 to 3, and 3 × 3,500 = 10,500.
        assertTrue(bill(act).contains("Tomatoes=10,500;"));
        act.findViewById(R.id.id_btnordcancel).performClick();
        assertEquals(0, localCount(act, "SELECT * FROM ktl_ordprds"));
        assertEquals("No Groceries=;", bill(act));
    }

    @Test
    public void okToConfirmNeedsATotalAboveTheMinimumOrderValue() throws Exception {
        KtaleCShoppingActivity act = basket(KtlphpServer.start(), "1:1");       // 3,500 + 11,000 < 20,000
        act.findViewById(R.id.id_btnordconfirm).performClick();
        // Below the minimum, Confirm leaves the OK button hidden, so no order can be sent.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.id_btnoktoconfirm).getVisibility());
    }

    @Test
    public void cashOrderReachesTheServer() throws Exception {
        KtaleCShoppingActivity act = basket(KtlphpServer.start(), "1:2", "3:1");
        payWith(act, 0);
        act.findViewById(R.id.id_btnordconfirm).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.id_btnoktoconfirm).getVisibility());
        act.findViewById(R.id.id_btnoktoconfirm).performClick();

        // The first order gets number 0000121: the order counter in ktl_lists reads 121 afterwards
        // and the number carries seven digits.
        assertEquals("C", KtaleTestData.one(server, "SELECT ord_paymethod FROM ktl_orders WHERE ord_number = ? AND clt_number = ?",
                "0000121", KtaleTestData.CLIENT));
        assertEquals("22200.0", KtaleTestData.one(server, "SELECT ord_total FROM ktl_orders WHERE ord_number = ?", "0000121"));
        assertEquals("121", KtaleTestData.one(server, "SELECT lst_number FROM ktl_lists WHERE lst_name = 'order'"));
        assertEquals("2", KtaleTestData.one(server, "SELECT COUNT(*) FROM ktl_orddetails WHERE ord_number = ?", "0000121"));
        // The placed order is kept locally in ktl_ordcurs with status B, and the basket table is
        // emptied.
        assertEquals(1, localCount(act, "SELECT * FROM ktl_ordcurs WHERE ord_number = '0000121' AND ord_currentstatus = 'B'"));
        assertEquals(0, localCount(act, "SELECT * FROM ktl_ordprds"));
        // 9,700 is the 22,200 total less the 12,500 loyalty balance.
        assertTrue(ShadowToast.showedToast("CASH PAYMENT\nPlease prepare to pay\n UGX 9,700 \nCash on Deliverly\nYour Order number is 0000121"));
    }

    @Test
    public void aLineTheServerRefusesKeepsTheBasket() throws Exception {
        // Only the order-lines script answers "false"; every other call gets the default reply.
        KtaleCShoppingActivity act = basket(new KtlphpServer("127.0.0.1", 0) {
            @Override
            protected String answer(String name, Map<String, String> form) throws Exception {
                return name.equals("cmktaleneworddtlsscript") ? "false" : super.answer(name, form);
            }
        }, "1:2", "3:1");
        payWith(act, 0);
        act.findViewById(R.id.id_btnordconfirm).performClick();
        act.findViewById(R.id.id_btnoktoconfirm).performClick();
        // Both lines stay in the local basket after the refusal.
        assertEquals(2, localCount(act, "SELECT * FROM ktl_ordprds"));
    }

    @Test
    public void mobileMoneyStaysPendingAndLocksTheBasket() throws Exception {
        KtaleCShoppingActivity act = basket(KtlphpServer.start(), "2:1");
        payWith(act, 1);
        act.findViewById(R.id.id_btnordconfirm).performClick();
        act.findViewById(R.id.id_btnoktoconfirm).performClick();
        // While payment is pending the order sits in ktl_trnorders and ktl_mmpayments but not in
        // ktl_orders, and the basket keeps its single line.
        assertEquals("M", KtaleTestData.one(server, "SELECT ord_paymethod FROM ktl_trnorders WHERE ord_number = ?", "0000121"));
        assertEquals("0000121", KtaleTestData.one(server, "SELECT ord_number FROM ktl_mmpayments"));
        assertTrue(ShadowToast.showedToast("Mobile Money\nTransaction Started,\n Please authorize payment when asked"));
        assertNull(KtaleTestData.one(server, "SELECT ord_number FROM ktl_orders"));
        assertEquals(1, localCount(act, "SELECT * FROM ktl_ordprds"));

        act.finish();
        hub.findViewById(R.id.id_btnorddtlsumtoggle).performClick();        // reopened: the check still answers pending
        KtaleCShoppingActivity again = KtalePhone.follow(hub);
        again.findViewById(R.id.id_btnordconfirm).performClick();
        // With that payment still pending, Confirm keeps OK hidden, so a second order can't start
        // from the same basket.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.id_btnoktoconfirm).getVisibility());
        assertNull(KtaleTestData.one(server, "SELECT ord_number FROM ktl_orders"));
    }

    @Test
    public void paidMobileMoneyPlacesTheOrder() throws Exception {
        KtaleCShoppingActivity act = basket(new KtlphpServer("127.0.0.1", 0) {
            @Override
            protected String mobileMoney(String name, Map<String, String> form) {
                // Answers every mobile money call with a SUCCEEDED status.
                return mmAnswer("OK", "200", "MM000001", "Paid", "SUCCEEDED");
            }
        }, "2:1");
        payWith(act, 1);
        act.findViewById(R.id.id_btnordconfirm).performClick();
        act.findViewById(R.id.id_btnoktoconfirm).performClick();
        // Once paid, the order lands in ktl_orders and the local basket is emptied, as with cash.
        assertEquals("M", KtaleTestData.one(server, "SELECT ord_paymethod FROM ktl_orders WHERE ord_number = ?", "0000121"));
        assertEquals(0, localCount(act, "SELECT * FROM ktl_ordprds"));
    }
}
