/*
 * Holds a buyer record of five text fields (number, first name, last name, phone, market) with
 * package-level getters and setters, and does no checking beyond trimming.
 */
package com.cysaro.k_taleclassic;

public class KtaleBuyeritem {
	 String str_no ;
	 String str_fname; 
     String str_lname;
	 String str_phone;   
     String str_market;  
     public KtaleBuyeritem(){
          //constructor 
     }
     String getstr_no(){
        return this.str_no;
      }
      /**
       * Each setter here stores the trimmed value, so leading and trailing spaces never reach the
       * field; a null argument throws NullPointerException from trim().
       */
      void setstr_no(final String in_str_no){
        this.str_no=in_str_no.trim();
      }
      String getstr_lname(){
        return this.str_lname;
      }
      void setstr_lname(final String in_str_lname){
        this.str_lname=in_str_lname.trim();
      }
      String getstr_fname(){
        return this.str_fname;
      }
      void setstr_fname(final String in_str_fname){
        this.str_fname=in_str_fname.trim();
      }
      String getstr_phone(){
        return this.str_phone;
      }
      void setstr_phone(final String in_str_phone){
        this.str_phone=in_str_phone.trim();
      }
      String getstr_market(){
        return this.str_market;
      }
      void setstr_market(final String in_str_market){
        this.str_market=in_str_market.trim();
      }
}
