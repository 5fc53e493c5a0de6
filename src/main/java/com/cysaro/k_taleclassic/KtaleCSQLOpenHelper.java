/*
 * Stores clients, orders, order line items (ktl_ordprds) and current orders (ktl_ordcurs) in a
 * local SQLite database, with insert, update, delete and query helpers for each table. Every
 * helper works on a SQLiteDatabase the caller passes in, so the caller decides when it is opened
 * and closed, and must close each returned Cursor. Tables are linked only by matching text columns
 * such as ord_number, with no foreign keys. Deleting an order therefore leaves its ktl_ordprds and
 * ktl_ordcurs rows until deleteOrdprdRecord and deleteOrdcurRecord are also called. Changing the
 * schema requires a higher version number, which routes through onUpgrade.
 */
package com.cysaro.k_taleclassic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class KtaleCSQLOpenHelper extends SQLiteOpenHelper {

    public KtaleCSQLOpenHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade runs on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        super(context, name, factory, version);
    }

    public KtaleCSQLOpenHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }


    /*
     * Create a new database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // "_id integer primary key" aliases the rowid, so an explicit _id on insert must not
        // already exist; clt_number carries no unique constraint.
        db.execSQL(" create table ktl_clients " +
                " (_id integer primary key, " +
                " clt_category integer, " +
                " clt_number text, " +
                " clt_fname text, " +
                " clt_lname text, " +
                " clt_cellphoneno text " +
                " )");
        // ord_number is unique, so inserting a second order with the same number fails. ord_date
        // is declared "date", but SQLite keeps the text dates passed by the helpers as text.
        db.execSQL(" create table ktl_orders " +
                "  (_id   integer primary key, " +
                "  ord_category   integer , " +
                "  ord_number   text unique, " +
                "  ord_date   date , " +
                "  ord_paymethod   text, " +
                "  ord_paystatus   text, " +
                "  ord_desc   text, " +
                "  clt_number   text, " +
                "  buy_number   text, " +
                "  mkt_number   text, " +
                "  cry_number   text, " +
                "  ord_rcvcellphoneno   text, " +
                "  ord_rcvnames   text, " +
                "  ord_rcvresidence   text, " +
                "  ord_rcvlocality   text, " +
                "  ord_rcvlongitude   text, " +
                "  ord_rcvlatitude   text, " +
                "  ord_items   integer, " +
                "  ord_amount   double, " +
                "  ord_service   double, " +
                "  ord_servicepct   double, " +
                "  ord_total   double, " +
                "   ord_currentstatus   text) ");
        // _id here is a plain integer and may repeat. prd_number is unique across the whole table,
        // not per order, so one product number can exist in only one row. The cart helpers that
        // update or delete by prd_number rely on that to touch a single row.
        db.execSQL(" create table ktl_ordprds " +
                " ( _id integer, " +
                " ord_number text, " +
                " prd_number text unique, " +
                " prd_name text, " +
                " prd_qty integer, " +
                " prd_price double " +
                " ) ");
        // No column here is unique or a primary key, so repeated inserts for the same ord_number
        // all succeed.
        db.execSQL(" create table ktl_ordcurs " +
                " ( _id integer, " +
                " ord_number text, " +
                " ord_date text, " +
                " ord_total double, " +
                " ord_currentstatus text )");

    }

    /*
     * Upgrading the database to a new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all stored rows whatever oldVersion is; onCreate then rebuilds
        // the four tables empty.
        db.execSQL("DROP TABLE IF EXISTS ktl_ordcurs");
        db.execSQL("DROP TABLE IF EXISTS ktl_ordprds");
        db.execSQL("DROP TABLE IF EXISTS ktl_orders");
        db.execSQL("DROP TABLE IF EXISTS ktl_clients");
        onCreate(db);
    }

    // ****************** BEGIN TABLE CLIENTS ***********************************
    public void addClientRecord(SQLiteDatabase db, int int_cltid, int int_cltcategory, String str_cltnumber, String str_cltfname, String str_cltlname, String str_cltcellphoneno) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("_id", int_cltid);
        contentValues.put("clt_category", int_cltcategory);
        contentValues.put("clt_number", str_cltnumber);
        contentValues.put("clt_fname", str_cltfname);
        contentValues.put("clt_lname", str_cltlname);
        contentValues.put("clt_cellphoneno", str_cltcellphoneno);

        // insert returns -1 instead of throwing on a conflict such as a duplicate _id. The result
        // is dropped here, so a failed insert goes unnoticed.
        db.insert("ktl_clients", null, contentValues);
    }

    public void updateClientRecord(SQLiteDatabase db, int int_id, int int_cltcategory, String str_cltnumber, String str_cltfname, String str_cltlname, String str_cltcellphoneno) {

        String[] tmpstr_whereargs = new String[]{""};
        // Appending the int to the empty string gives its decimal text, e.g. 42 becomes "42". The
        // integer-affinity _id column still matches that bound text.
        tmpstr_whereargs[0] += int_id;

        ContentValues contentValues = new ContentValues();

        contentValues.put("clt_category", int_cltcategory);
        contentValues.put("clt_number", str_cltnumber);
        contentValues.put("clt_fname", str_cltfname);
        contentValues.put("clt_lname", str_cltlname);
        contentValues.put("clt_cellphoneno", str_cltcellphoneno);

        // Every column except _id is overwritten; an id with no row updates nothing.
        db.update("ktl_clients", contentValues, "_id=?", tmpstr_whereargs);
    }

    public void deleteClientRecord(SQLiteDatabase db, int int_id) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += int_id;

        db.delete("ktl_clients", "_id=?", tmpstr_whereargs);

    }

    public Cursor getAllClientsRecords(SQLiteDatabase db, String str_sortcol) {
        // Sorts by category first, then by last name ignoring ASCII case.
        String query = "select * from ktl_clients order by clt_category asc, upper(clt_lname) asc ";
        return db.rawQuery(query, null);
    }

    public Cursor searchAllClientsRecords(SQLiteDatabase db, String str_searchstring){
        String tmp_searchstring = str_searchstring;
        // A null search string throws NullPointerException here.
        tmp_searchstring = tmp_searchstring.trim();
        String query = "select _id, clt_lname from ktl_clients where upper(clt_lname) " +
                "like ? " +
                "order by upper(clt_lname) asc";
        // Locale.US keeps upper-casing independent of the device locale, matching SQLite's
        // upper(). For example, "  smi " becomes "%SMI%" and matches "Smith". Only _id and
        // clt_lname come back.
        return db.rawQuery(query, new String[]{"%" + tmp_searchstring.toUpperCase(Locale.US) + "%"});
    }

    public Cursor getOneClientRecord(SQLiteDatabase db, int clt_id) {

        String query;
        // The int is concatenated directly; since _id is the primary key, the cursor holds zero or
        // one row.
        query = "select * from ktl_clients where _id = " + clt_id;
        return db.rawQuery(query, null);
    }

    // ****************** END TABLE CLIENTS ***********************************

    // ****************** BEGIN TABLE ORDERS ***********************************
    public void addOrderRecord(SQLiteDatabase db, int int_ordid, int int_ordcategory, String str_ordnumber, String str_orddate, String str_ordpaymethod, String str_ordpaystatus, String str_orddesc, String str_cltnumber, String str_buynumber, String str_mktnumber, String str_crynumber, String str_ordrcvcellphoneno, String str_ordrcvnames, String str_ordrcvresidence, String str_ordrcvlocality, String str_ordrcvlongitude, String str_ordrcvlatitude, int int_orditems, double d_ordamount, double d_ordservice, double d_ordservicepct, double d_ordtotal, String str_ordcurrentstatus) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("_id", int_ordid);
        contentValues.put("ord_category", int_ordcategory);
        contentValues.put("ord_number", str_ordnumber);
        contentValues.put("ord_date", str_orddate);
        contentValues.put("ord_paymethod", str_ordpaymethod);
        contentValues.put("ord_paystatus", str_ordpaystatus);
        contentValues.put("ord_desc", str_orddesc);
        contentValues.put("clt_number", str_cltnumber);
        contentValues.put("buy_number", str_buynumber);
        contentValues.put("mkt_number", str_mktnumber);
        contentValues.put("cry_number", str_crynumber);
        contentValues.put("ord_rcvcellphoneno", str_ordrcvcellphoneno);
        contentValues.put("ord_rcvnames", str_ordrcvnames);
        contentValues.put("ord_rcvresidence", str_ordrcvresidence);
        contentValues.put("ord_rcvlocality", str_ordrcvlocality);
        contentValues.put("ord_rcvlongitude", str_ordrcvlongitude);
        contentValues.put("ord_rcvlatitude", str_ordrcvlatitude);
        contentValues.put("ord_items", int_orditems);
        contentValues.put("ord_amount", d_ordamount);
        contentValues.put("ord_service", d_ordservice);
        contentValues.put("ord_servicepct", d_ordservicepct);
        contentValues.put("ord_total", d_ordtotal);
        contentValues.put("ord_currentstatus", str_ordcurrentstatus);

        // Fails and returns -1 when either _id or ord_number already exists; the result is
        // discarded.
        db.insert("ktl_orders", null, contentValues);
    }

    public void updateOrderRecord(SQLiteDatabase db, int int_ordid, int int_ordcategory, String str_ordnumber, String str_orddate, String str_ordpaymethod, String str_ordpaystatus, String str_orddesc, String str_cltnumber, String str_buynumber, String str_mktnumber, String str_crynumber, String str_ordrcvcellphoneno, String str_ordrcvnames, String str_ordrcvresidence, String str_ordrcvlocality, String str_ordrcvlongitude, String str_ordrcvlatitude, int int_orditems, double d_ordamount, double d_ordservice, double d_ordservicepct, double d_ordtotal, String str_ordcurrentstatus) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += int_ordid;

        ContentValues contentValues = new ContentValues();

        contentValues.put("ord_category", int_ordcategory);
        contentValues.put("ord_number", str_ordnumber);
        contentValues.put("ord_date", str_orddate);
        contentValues.put("ord_paymethod", str_ordpaymethod);
        contentValues.put("ord_paystatus", str_ordpaystatus);
        contentValues.put("ord_desc", str_orddesc);
        contentValues.put("clt_number", str_cltnumber);
        contentValues.put("buy_number", str_buynumber);
        contentValues.put("mkt_number", str_mktnumber);
        contentValues.put("cry_number", str_crynumber);
        contentValues.put("ord_rcvcellphoneno", str_ordrcvcellphoneno);
        contentValues.put("ord_rcvnames", str_ordrcvnames);
        contentValues.put("ord_rcvresidence", str_ordrcvresidence);
        contentValues.put("ord_rcvlocality", str_ordrcvlocality);
        contentValues.put("ord_rcvlongitude", str_ordrcvlongitude);
        contentValues.put("ord_rcvlatitude", str_ordrcvlatitude);
        contentValues.put("ord_items", int_orditems);
        contentValues.put("ord_amount", d_ordamount);
        contentValues.put("ord_service", d_ordservice);
        contentValues.put("ord_servicepct", d_ordservicepct);
        contentValues.put("ord_total", d_ordtotal);
        contentValues.put("ord_currentstatus", str_ordcurrentstatus);

        // Rewrites ord_number too, so changing it to another order's number hits the unique
        // constraint.
        db.update("ktl_orders", contentValues, "_id=?", tmpstr_whereargs);
    }

    public void updateOrderRefRecord(SQLiteDatabase db, String str_ordnumber, String str_orddesc) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += str_ordnumber;

        ContentValues contentValues = new ContentValues();

        contentValues.put("ord_desc", str_orddesc);

        // Changes only ord_desc. Because ord_number is unique, at most one row is affected.
        db.update("ktl_orders", contentValues, "ord_number=?", tmpstr_whereargs);
    }

    public int deleteOrderRecord(SQLiteDatabase db, String  str_ordnumber) {

        String[] tmpstr_whereargs = new String[]{""};
        // Trimming both the argument and the stored column lets " A12 " match a stored "A12 ". A
        // null argument throws NullPointerException.
        tmpstr_whereargs[0] += str_ordnumber.trim();

        // Returns the number of deleted rows. Line items and current-order rows for this number
        // stay untouched.
        return db.delete("ktl_orders", "trim(ord_number)=?", tmpstr_whereargs);

    }

    public Cursor getAllOrdersRecords(SQLiteDatabase db, String str_sortcol) {
        // ord_number is text, so "10" sorts before "9".
        String query = "select * from ktl_orders order by ord_number ";
        return db.rawQuery(query, null);
    }

    public Cursor searchAllOrdersRecords(SQLiteDatabase db, String str_searchstring){

        String tmp_searchstring = str_searchstring;
        tmp_searchstring = tmp_searchstring.trim();
        String query = "select _id, ord_number from ktl_orders where upper(ord_number) " +
                "like ? " +
                "order by upper(ord_number) asc";
        // Same case-insensitive substring match as the client search, returning only _id and
        // ord_number.
        return db.rawQuery(query, new String[]{"%" + tmp_searchstring.toUpperCase(Locale.US) + "%"});
    }

    public Cursor getOneOrderRecord(SQLiteDatabase db, int ord_id) {

        String query;
        query = "select * from ktl_orders where _id = " + ord_id;
        return db.rawQuery(query, null);
    }



    // ****************** END TABLE ORDERS ***********************************


    // ****************** BEGIN TABLE ORDPRODS ***********************************
    public long addOrdprdRecord(SQLiteDatabase db, int int_ordprdid, String str_ordnumber, String str_prdnumber, String str_prdname, int int_prdqty, double d_prdprice) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("_id", int_ordprdid);
        contentValues.put("ord_number", str_ordnumber);
        contentValues.put("prd_number", str_prdnumber);
        contentValues.put("prd_name", str_prdname);
        contentValues.put("prd_qty", int_prdqty);
        contentValues.put("prd_price", d_prdprice);

        long tmp_ktlordprd_created = 0;
        // Returns the new rowid, or -1 if the insert fails, for instance on a prd_number already
        // present in any order.
        tmp_ktlordprd_created = db.insert("ktl_ordprds", null, contentValues);

        return tmp_ktlordprd_created;
        
    }

    public void updateOrdprdRecord(SQLiteDatabase db, int int_ordprdid, String str_ordnumber, String str_prdnumber, String str_prdname, int int_prdqty, double d_prdprice) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += int_ordprdid;

        ContentValues contentValues = new ContentValues();

        contentValues.put("ord_number", str_ordnumber);
        contentValues.put("prd_number", str_prdnumber);
        contentValues.put("prd_name", str_prdname);
        contentValues.put("prd_qty", int_prdqty);
        contentValues.put("prd_price", d_prdprice);

        // _id is not unique in this table, so every row sharing this id receives the same values.
        db.update("ktl_ordprds", contentValues, "_id=?", tmpstr_whereargs);


    }

    public void updateOrdprdRecordbyprd(SQLiteDatabase db, int int_ordprdid, String str_ordnumber, String str_prdnumber, String str_prdname, int int_prdqty, double d_prdprice) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += str_prdnumber;

        ContentValues contentValues = new ContentValues();

        contentValues.put("_id", int_ordprdid);
        contentValues.put("ord_number", str_ordnumber);
        contentValues.put("prd_number", str_prdnumber);
        contentValues.put("prd_name", str_prdname);
        contentValues.put("prd_qty", int_prdqty);
        contentValues.put("prd_price", d_prdprice);

        // Matches by the unique prd_number and also rewrites _id and ord_number, moving the row to
        // the given order.
        db.update("ktl_ordprds", contentValues, "prd_number=?", tmpstr_whereargs);

    }

    public void updatecartOrdprdRecordbyprd(SQLiteDatabase db, String str_prdnumber, int int_prdqty) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += str_prdnumber;

        ContentValues contentValues = new ContentValues();

        contentValues.put("prd_qty", int_prdqty);

        // Only the quantity changes; the price and the rest of the row stay as stored.
        db.update("ktl_ordprds", contentValues, "prd_number=?", tmpstr_whereargs);

    }

    // Deletes a cart item by its product number
    public void deletecartOrdprdRecordbyprd(SQLiteDatabase db, String str_prdnumber) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += str_prdnumber;

        db.delete("ktl_ordprds", "prd_number=?", tmpstr_whereargs);

    }

    public void deleteOrdprdRecord(SQLiteDatabase db, String str_ordnumber) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += str_ordnumber;

        // Removes all line items of the order in one call, with an exact, untrimmed match.
        db.delete("ktl_ordprds", "ord_number=?", tmpstr_whereargs);

    }

    public Cursor getAllOrdprdsRecords(SQLiteDatabase db, String str_sortcol) {
        // Orders by order number, then by product number ignoring ASCII case.
        String query = "select * from ktl_ordprds order by ord_number asc, upper(prd_number) asc ";
        return db.rawQuery(query, null);
    }

    public Cursor getAllOrdprdsRecordstotals(SQLiteDatabase db, String str_sortcol) {
        // Aggregates over the whole table, not one order. For example, rows of 100×2 and 50×1 give
        // item_nos 2 and item_subtotal 250. On an empty table item_nos is 0 and item_subtotal is
        // null.
        String query = "select count(*) as item_nos, sum( prd_price * prd_qty) as item_subtotal from ktl_ordprds order by ord_number asc, upper(prd_number) asc ";
        return db.rawQuery(query, null);
    }



    public Cursor searchAllOrdprdsRecords(SQLiteDatabase db, String str_searchstring){
        String tmp_searchstring = str_searchstring;
        tmp_searchstring = tmp_searchstring.trim();
        // Unlike the other searches, this is an exact match on the trimmed order number, returning
        // every column.
        String query = "select * from ktl_ordprds where ord_number = ? order by ord_number, prd_number ";
        return db.rawQuery(query, new String[] {tmp_searchstring});
    }

    public Cursor getOneOrdprdRecord(SQLiteDatabase db, int ordprd_id) {

        String query;
        query = "select * from ktl_ordprds where _id = " + ordprd_id;
        return db.rawQuery(query, null);
    }

    public Cursor getOneOrdprdRecordbyprdno(SQLiteDatabase db, String prd_number) {

        String query;
        query = "select * from ktl_ordprds where prd_number = ?";
        // Prefixing "" turns a null argument into the text "null" instead of throwing. The unique
        // prd_number limits the result to one row.
        return db.rawQuery(query, new String[]{"" + prd_number});
    }


    // ****************** END TABLE ORDPRODS ***********************************

    // ****************** BEGIN TABLE ORDCURS ***********************************
    public void addOrdcurRecord(SQLiteDatabase db, int int_ordcurid, String str_ordnumber, String str_orddate, String d_ordtotal, String str_ordcurrentstatus) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("_id", int_ordcurid);
        contentValues.put("ord_number", str_ordnumber);
        contentValues.put("ord_date", str_orddate);
        // ord_total arrives as a String. The double column's affinity converts numeric text, so
        // "12.50" is stored as the number 12.5, while non-numeric text stays text.
        contentValues.put("ord_total", d_ordtotal);
        contentValues.put("ord_currentstatus", str_ordcurrentstatus);

        db.insert("ktl_ordcurs", null, contentValues);
    }

    public void updateOrdcurRecord(SQLiteDatabase db, int int_ordcurid, String str_ordnumber, String str_orddate, String d_ordtotal, String str_ordcurrentstatus) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += int_ordcurid;

        ContentValues contentValues = new ContentValues();

        contentValues.put("ord_number", str_ordnumber);
        contentValues.put("ord_date", str_orddate);
        contentValues.put("ord_total", d_ordtotal);
        contentValues.put("ord_currentstatus", str_ordcurrentstatus);

        // Because ktl_ordcurs has no unique _id, all rows with this id are rewritten.
        db.update("ktl_ordcurs", contentValues, "_id=?", tmpstr_whereargs);


    }

    public int deleteOrdcurRecord(SQLiteDatabase db, String str_ordnumber) {

        String[] tmpstr_whereargs = new String[]{""};
        tmpstr_whereargs[0] += str_ordnumber;

        // Returns the number of deleted rows. Unlike deleteOrderRecord, the match is exact,
        // without trimming.
        return db.delete("ktl_ordcurs", "ord_number=?", tmpstr_whereargs);
    }

    public Cursor getAllOrdcursRecords(SQLiteDatabase db, String str_sortcol) {
        String query = "select * from ktl_ordcurs order by ord_number ";
        return db.rawQuery(query, null);
    }

    public Cursor getOrdcursRecordCount(SQLiteDatabase db) {
        // Yields one row whose current_orders column holds the table's row count, which is 0 when
        // the table is empty.
        String query = "select count(*) as current_orders from ktl_ordcurs order by ord_number ";
        return db.rawQuery(query, null);
    }

    public Cursor searchAllOrdcursRecords(SQLiteDatabase db, String str_searchstring){
        String tmp_searchstring = str_searchstring;
        tmp_searchstring = tmp_searchstring.trim();
        String query = "select _id, ord_number from ktl_ordcurs where upper(ord_number) " +
                "like ? " +
                "order by upper(ord_number) asc";
        // Same case-insensitive substring search as for orders, run against current orders.
        return db.rawQuery(query, new String[]{"%" + tmp_searchstring.toUpperCase(Locale.US) + "%"});
    }

    public Cursor getOneOrdcurRecord(SQLiteDatabase db, int ordcur_id) {

        String query;
        query = "select * from ktl_ordcurs where _id = " + ordcur_id;
        // _id is not unique here, so the cursor may hold several rows.
        return db.rawQuery(query, null);
    }


    // ****************** END TABLE ORDCURS ***********************************
}
