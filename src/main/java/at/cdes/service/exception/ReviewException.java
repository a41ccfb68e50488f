/*
 * Unchecked frontend exception tagged with an int code that visitors read through getType. The
 * one-argument constructor leaves the message null, while the cause constructor sets a fixed
 * English message and keeps the cause.
 */
package at.cdes.service.exception;

public class ReviewException extends UncheckedFrontendException {

	static final long serialVersionUID = 1L;
	
	private int type;
	/**
	 * UNKNOWN is -1 and the other codes run from 0 to 12 without gaps. No constructor defaults to
	 * UNKNOWN, so callers must pass it explicitly.
	 */
	public static final int UNKNOWN = -1;
	public static final int TDVEMPTY = 0;
	public static final int REVIEWEMPTY = 1;
	public static final int TASKEMPTY = 2;
	public static final int DOCUMENTEMPTY = 3;
	public static final int DOCUMENTHASVERSION = 4;
	public static final int ALREADYSIGNED = 5;
	public static final int ALREADYINVALIDATED = 6;
	public static final int DOCUMENTVERSIONEMPTY = 7;
	public static final int OBJECTPLANNEREMPTY = 8;
	public static final int REVIEWCYCLENODERULEERROR = 9;
	public static final int SIGNATUREFOLDERCANNOTFINDRESULT = 10;
	public static final int ATTACHMENTHANDLINGERROR = 11;
	public static final int REVIEWCYCLENOCELLFOUNDERROR = 12;

	/**
	 * t is stored without a range check, so any int, including values outside -1 to 12, comes back
	 * from getType.
	 */
	public ReviewException(final int t) {
		super();
		this.type = t;
	}

	public ReviewException(final int t, final Throwable cause) {
		super("The review could not be performed.", cause);
		this.type = t;
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

	public int getType() {
		return type;
	}
}
