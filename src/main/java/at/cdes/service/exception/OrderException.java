/*
 * Unchecked frontend exception carrying an int code from 0 to 2, which a visitor reads through
 * getType. With a cause it gets a fixed English message; without one the message stays null.
 */
package at.cdes.service.exception;

public class OrderException extends UncheckedFrontendException {

	static final long serialVersionUID = 1L;
	
	private int type;
	
	public final static int DOCUMENTVERSIONEMPTY = 0;
	public final static int TASKEMPTY = 1;
	public final static int NOPARTICIPANTFOUND = 2;

	/**
	 * t is stored unchecked, so values outside the three constants are kept as given.
	 */
	public OrderException(final int t) {
		super();
		type = t;
	}

	public OrderException(final int t, final Throwable cause) {
		super("The order could not be continued.", cause);
		type = t;
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}
	
	public int getType(){
		return type;
	}

}
