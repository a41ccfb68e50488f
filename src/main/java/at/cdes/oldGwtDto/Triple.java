/*
 * Groups three values of any types into one serializable object; the constructor sets them and the
 * getters return them, with no setters.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * Three values sent to the client together.
 */
public class Triple<A, B, C> implements Serializable {

	private static final long serialVersionUID = 4172248016582191922L;

	/**
	 * Serialization also writes these three values, so each must itself be serializable or null.
	 */
	private A first;
	private B second;
	private C third;

	public Triple() {
	}

	public Triple(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public C getThird() {
		return third;
	}
}
