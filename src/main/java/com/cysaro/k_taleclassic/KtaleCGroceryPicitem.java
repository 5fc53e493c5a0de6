/*
 * Pairs an image number, trimmed when set, with raw image bytes; setbyt_image stores the given
 * array reference without copying it.
 */
package com.cysaro.k_taleclassic;

public class KtaleCGroceryPicitem {
	String str_imgno;
	byte[] byt_image;

	public KtaleCGroceryPicitem() {
		// empty constructor
	}

	String getstr_imgno() {
		return this.str_imgno;
	}

	void setstr_imgno(final String in_str_imgno) {
		this.str_imgno = in_str_imgno.trim();
	}

	byte[] getbyt_image() {
		return this.byt_image;
	}

	void setbyt_image(final byte[] in_byt_image) {
		this.byt_image = in_byt_image;
	}
}
