/*
 * Holds one bill line as five strings: number, name, price, quantity and amount. No arithmetic
 * happens here, so the amount is whatever the caller supplies and is not derived from price and
 * quantity.
 */
package com.cysaro.k_taleclassic;

public class KtaleCbillitem {

    String str_no;
    String str_name;
    String str_price;
    String str_quantity;
    String str_amount;

    String getstr_no() {
        return str_no;
    }

    void setstr_no(String str_no) {
        // Like every setter in this class, it trims its input and throws NullPointerException on
        // null.
        this.str_no = str_no.trim();
    }

    String getstr_name() {
        return str_name;
    }

    void setstr_name(String str_name) {
        this.str_name = str_name.trim();
    }

    String getstr_price() {
        return str_price;
    }

    void setstr_price(String str_price) {
        this.str_price = str_price.trim();
    }

    String getstr_quantity() {
        return str_quantity;
    }

    void setstr_quantity(String str_quantity) {
        this.str_quantity = str_quantity.trim();
    }

    String getstr_amount() {
        return str_amount;
    }

    void setstr_amount(String str_amount) {
        this.str_amount = str_amount.trim();
    }


}
