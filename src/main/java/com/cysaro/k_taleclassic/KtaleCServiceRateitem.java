/*
 * Holds one set of service-rate values: a number and a name, start and end amounts, a rate, a
 * maximum fee and a transport value. The members are package-private, so only classes in this
 * package read or change them. The setters store the numbers unchanged, and only the two text
 * setters do any processing.
 */
package com.cysaro.k_taleclassic;

public class KtaleCServiceRateitem {

    String str_no;
    String str_name;
    double dsvcr_startamt;
    double dsvcr_endamt;
    double dsvcr_servicerate;
    double dsvcr_maxfee;
    double dsvcr_transport;


    String getstr_no() {
        return str_no;
    }

    void setstr_no(String str_no) {
        // trim drops surrounding whitespace, and a null argument throws NullPointerException, as
        // in setstr_name.
        this.str_no = str_no.trim();
    }

    String getstr_name() {
        return str_name;
    }

    void setstr_name(String str_name) {
        this.str_name = str_name.trim();
    }

    double getdouble_dsvcr_startamt() {
        return dsvcr_startamt;
    }

    void setdouble_dsvcr_startamt(double dsvcr_startamt) {
        this.dsvcr_startamt = dsvcr_startamt;
    }

    double getdouble_dsvcr_endamt() {
        return dsvcr_endamt;
    }

    void setdouble_dsvcr_endamt(double dsvcr_endamt) {
        this.dsvcr_endamt = dsvcr_endamt;
    }

    double getdouble_dsvcr_servicerate() {
        return dsvcr_servicerate;
    }

    void setdouble_dsvcr_servicerate(double dsvcr_servicerate) {
        this.dsvcr_servicerate = dsvcr_servicerate;
    }

    double getdouble_dsvcr_maxfee() {
        return dsvcr_maxfee;
    }

    void setdouble_dsvcr_maxfee(double dsvcr_maxfee) {
        this.dsvcr_maxfee = dsvcr_maxfee;
    }

    double getdouble_dsvcr_transport() {
        return dsvcr_transport;
    }

    void setdouble_dsvcr_transport(double dsvcr_transport) {
        this.dsvcr_transport = dsvcr_transport;
    }

}
