/*
 * Unchecked frontend exception tagged with an int code, which getType returns to a visitor. The
 * cause constructor sets a fixed English message, while the one-argument constructor leaves the
 * message null.
 */
package at.cdes.service.exception;

public class ObjectListException extends UncheckedFrontendException {

	static final long serialVersionUID = 1L;
	
	private int type;
	
	/**
	 * The codes are 0, 1, 3 and 4; none is checked, so any int passed in is kept as given.
	 */
	public final static int LISTEMPTY = 0;
	public final static int ALREADYSIGNED = 1;
	public final static int NOLIST = 3;

	public final static int NOREVIEWCYCLEINSTANCESET = 4;

	public ObjectListException(final int t) {
		super();
		type = t;
	}

	public ObjectListException(final int t, final Throwable cause) {
		super("The object list operation could not be performed.", cause);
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
