/*
 * Unchecked frontend exception tagged with one of the int codes below, 0 to 6. A visitor reads the
 * code through getType to tell the cases apart.
 */
package at.cdes.service.exception;

public class NoIdException extends UncheckedFrontendException {

	static final long serialVersionUID = 1L;
	public static final int NETWORK = 0;
	public static final int PROJECT = 1;
	public static final int SUBPROJECT = 2;
	public static final int DOCUMENT = 3;
	public static final int ORGANISATION = 4;
	public static final int UNDEFINED = 5;
	public static final int NETWORKTYPE = 6;

	public NoIdException(int type) {
		super();
		_type = type;
	}
	
	public NoIdException(String message, int type) {
		super(message);
		_type = type;
	}

	/**
	 * Set only by the constructors and never validated, so getType may return any int the caller
	 * passed, not just 0 to 6.
	 */
	private int _type;
	
	
	public int getType(){
		return _type;
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
