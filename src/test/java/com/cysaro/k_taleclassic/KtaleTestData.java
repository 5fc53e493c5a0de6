package com.cysaro.k_taleclassic;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ktlphp.KtlphpServer;

/** Data that the tests put in place of earlier use of the app, and reads of what it stored. */
class KtaleTestData {
    static final String CLIENT = "2026-01-000007";

    /** A client known to the server (with a loyalty balance) and stored on the phone. */
    static void client(Context ctx, KtlphpServer server) throws Exception {
        sql(server, "INSERT INTO ktl_clients (clt_number, clt_category, clt_fname, clt_lname, clt_cellphoneno, clt_rcvnames, "
                + "clt_rcvcellphoneno, clt_residence, clt_rcvresidence, mkt_number, clt_royaltybal, clt_status) "
                + "VALUES (?, 2, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                CLIENT, "Ann", "Mirembe", "0772123456", "Ann Mirembe", "0772123456", "Ntinda", "Ntinda", "MKT002", 12500.0, "A");
        KtaleCSQLOpenHelper helper = new KtaleCSQLOpenHelper(ctx, "akatale.db", null, 4, null);
        helper.addClientRecord(helper.getWritableDatabase(), 1, 1, CLIENT, "Ann", "Mirembe", "0772123456");
        helper.close();
    }

    /** An order of the client's, placed with cash earlier: on the server with its lines, and
     *  stored on the phone as a current order. */
    static void order(Context ctx, KtlphpServer server, String number) throws Exception {
        String today = KtaleCPageUtils.cmgetDate();
        sql(server, "INSERT INTO ktl_orders (ord_number, ord_category, clt_number, mkt_number, ord_date, ord_paymethod, "
                + "ord_rcvnames, ord_rcvcellphoneno, ord_rcvresidence, ord_rcvlocality, ord_items, ord_amount, "
                + "ord_usedroyaltyamt, ord_service, ord_servicepct, ord_total, ord_currentstatus) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", number, 2, CLIENT, "MKT002", today, "C",
                "Ann Mirembe", "0772123456", "Ntinda", "Nakawa", 2, 11200.0, 0.0, 11000.0, 5.0, 22200.0, "B");
        sql(server, "INSERT INTO ktl_orddetails VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                number, "0001", "Tomatoes", 2, 3500.0, number, "0003", "Beans", 1, 4200.0);
        KtaleCSQLOpenHelper helper = new KtaleCSQLOpenHelper(ctx, "akatale.db", null, 4, null);
        helper.addOrdcurRecord(helper.getWritableDatabase(), 1, number, today, "22200", "B");
        helper.addOrderRecord(helper.getWritableDatabase(), Integer.parseInt(number), 2, number, today, "C", "", "", CLIENT,
                "", "MKT002", "", "0772123456", "Ann Mirembe", "Ntinda", "Ntinda", "", "", 2, 11200, 11000, 5, 22200, "B");
        helper.close();
    }

    /** The hub as a returning client reaches it from the splash, with the given orders placed earlier. */
    static KtaleCGrocerySelectActivity hub(KtlphpServer server, String... orders) throws Exception {
        KtaleClassicMainActivity splash = org.robolectric.Robolectric.buildActivity(KtaleClassicMainActivity.class).setup().get();
        client(splash, server);
        for (String n : orders) { order(splash, server, n); }
        splash.findViewById(R.id.id_btncontinue).performClick();
        return KtalePhone.follow(splash);
    }

    /** Opens a drawer item of the hub and the screen it starts. */
    static <T extends android.app.Activity> T drawer(KtaleCGrocerySelectActivity hub, int item) throws Exception {
        ((android.support.design.widget.NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return KtalePhone.follow(hub);
    }

    static int sql(KtlphpServer server, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = server.db().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) { ps.setObject(i + 1, values[i]); }
            return ps.executeUpdate();
        }
    }

    /** The first column of the first row of a server query, or null. */
    static String one(KtlphpServer server, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = server.db().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) { ps.setObject(i + 1, values[i]); }
            try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getString(1) : null; }
        }
    }

    /** Lays a list out as the screen would, so that its rows can be read and tapped. */
    static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    static void tap(ListView list, int position) {
        laidOut(list);
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    /** Waits for the app's background work to end, running what it posts back. */
    static void settle(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            KtalePhone.idle();
            Thread.sleep(50);
        }
        KtalePhone.idle();
    }
}
