/*
 * Represents a mismatch between a declared and an expected encoding, passing the source, position
 * zero, the found name's last character and a message to ParseException, and keeps the found name
 * for g.
 */
package com.hp.hpl.sparta;

public class EncodingMismatchException extends ParseException {

	EncodingMismatchException(String sourceURL, String foundEncoding, String expectedEncoding) {
		super(
			sourceURL,
			0,
			foundEncoding.charAt(foundEncoding.length() - 1),
			foundEncoding,
			"encoding '" + foundEncoding + "' declared instead of of " + expectedEncoding + " as expected");
		this.c = foundEncoding;
	}
	String g() {
		return c;
	}
	private String c;
}
