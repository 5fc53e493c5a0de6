/*
 * Holds four string fields of a market entry; each setter trims its argument before storing it, so
 * a null argument throws NullPointerException.
 */
package com.cysaro.k_taleclassic;

public class KtaleMarketitem {

    /**
     * Package-private fields; assigning them directly skips the trimming done by the setters.
     */
    String str_no, str_name, str_location, str_grade;

    String getstr_no() {
        return str_no;
    }

    void setstr_no(String mstr_no) {
        str_no = mstr_no.trim();
    }

    String getstr_name() {
        return str_name;
    }

    void setstr_name(String mstr_name) {
        str_name = mstr_name.trim();
    }

    String getstr_location() {
        return str_location;
    }

    void setstr_location(String mstr_location) {
        str_location = mstr_location.trim();
    }

    String getstr_grade() {
        return str_grade;
    }

    void setstr_grade(String mstr_grade) {
        str_grade = mstr_grade.trim();
    }

}
