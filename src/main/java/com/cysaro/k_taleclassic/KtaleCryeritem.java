/*
 * Holds a person's number, last and first names, phone and market as package-private strings with
 * getters and setters.
 */
package com.cysaro.k_taleclassic;

public class KtaleCryeritem 
{
	String str_no;
	String str_lname;
	String str_fname;
	String str_phone;
	String str_market;

	String getstr_no()
	{
		return str_no;
	}
	/**
	 * Each setter trims its argument, so stored values carry no surrounding spaces, and a null
	 * argument throws NullPointerException.
	 */
	void setstr_no(String str_no)
	{
		this.str_no=str_no.trim();
	}
	String getstr_lname()
	{
		return this.str_lname;
	}
	void setstr_lname(String str_lname)
	{
		this.str_lname=str_lname.trim();
	}
	String getstr_fname()
	{
		return str_fname;
	}
	void setstr_fname(String str_fname)
	{
		this.str_fname=str_fname.trim();
	}
	String getstr_phone()
	{
		return str_phone;
	}
	void setstr_phone(String str_phone)
	{
		this.str_phone=str_phone.trim();
	}

	String getstr_market()
	{
		return str_market;
	}
	void setstr_market(String str_market)
	{
		this.str_market=str_market.trim();
	}
}
