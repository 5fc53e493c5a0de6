/*
 * Holds four text fields of one order row, and each setter trims its input. A null argument to a
 * setter throws NullPointerException, and each getter returns null until its setter has run.
 */
package com.cysaro.k_taleclassic;

public class KtaleCOrderitem{
    String str_no;
    String str_date;
    String str_total;
    String str_currentstatus;

    String getstr_no(){
        return str_no;
    }
    void setstr_no(String no){
        str_no=no.trim();
    }

    String getstr_date(){
        return str_date;
    }
    void setstr_date(String date){
        str_date=date.trim();
    }

    String getstr_total(){
        return str_total;
    }
    void setstr_total(String total){
        str_total=total.trim();
    }

    String getstr_currentstatus(){
        return str_currentstatus;
    }
    void setstr_currentstatus(String currentstatus){
        str_currentstatus=currentstatus.trim();
    }
}
