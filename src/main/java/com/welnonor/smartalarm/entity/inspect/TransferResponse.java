/*
 * Pairs an integer code with an error string as plain mutable fields, defaulting to 0 and null.
 */
package com.welnonor.smartalarm.entity.inspect;

public class TransferResponse {

	private int code;
	private String err;

	public int getCode() {
		return code;
	}

	public String getErr() {
		return err;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErr(String err) {
		this.err = err;
	}

}
