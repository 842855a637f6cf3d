/*
 * A pair of string fields with plain get and set access and no other logic; both start as null.
 */
package com.selbenix.moudle.g18.bean;

public class NONC {
	private String nonc51;
	private String nonc52;

	public String getNonc51() {
		return nonc51;
	}

	public void setNonc51(String nonc51) {
		this.nonc51 = nonc51;
	}

	public String getNonc52() {
		return nonc52;
	}

	public void setNonc52(String nonc52) {
		this.nonc52 = nonc52;
	}

}
