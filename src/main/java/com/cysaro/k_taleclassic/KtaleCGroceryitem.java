/*
 * Holds one grocery row as four strings: number, name, measure and price, read and written by the
 * list activity in the same package.
 */
package com.cysaro.k_taleclassic;

public class KtaleCGroceryitem {
    String str_no;
    String str_name;
	String str_measure;
    String str_price;


    String getstr_no() {
        return str_no;
    }

    /**
     * Each setter trims its argument, so passing null throws NullPointerException instead of
     * storing null.
     */
    void setstr_no(String str_no) {
        this.str_no = str_no.trim();
    }

    String getstr_name() {
        return str_name;
    }

    void setstr_name(String str_name) {
        this.str_name = str_name.trim();
    }

	String getstr_measure() {
        return str_measure;
    }

    void setstr_measure(String str_measure) {
        this.str_measure = str_measure.trim();
    }

    String getstr_price() {
        return str_price;
    }

    void setstr_price(String str_price) {
        this.str_price = str_price.trim();
    }

}
