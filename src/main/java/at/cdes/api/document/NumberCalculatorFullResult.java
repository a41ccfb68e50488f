/*
 * A serializable bean that holds a plan number, two version parts and the separator text as four
 * independent strings. Every field starts null and each setter overwrites its field without
 * checks, so readers must allow for any part being unset.
 */
package at.cdes.api.document;

import java.io.Serializable;

/**
 * A plan number together with its version parts and the separator in front of them.
 */
public class NumberCalculatorFullResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String planNumber;
	private String versionPartA;
	private String versionPartB;
	/**
	 * Kept as a String, so the separator may be empty, several characters long or null.
	 */
	private String versionPartSeperator;

	public String getPlanNumber() {
		return planNumber;
	}

	public void setPlanNumber(String planNumber) {
		this.planNumber = planNumber;
	}

	public String getVersionPartA() {
		return versionPartA;
	}

	public void setVersionPartA(String versionPartA) {
		this.versionPartA = versionPartA;
	}

	public String getVersionPartB() {
		return versionPartB;
	}

	public void setVersionPartB(String versionPartB) {
		this.versionPartB = versionPartB;
	}

	public String getVersionPartSeperator() {
		return versionPartSeperator;
	}

	public void setVersionPartSeperator(String versionPartSeperator) {
		this.versionPartSeperator = versionPartSeperator;
	}
}
