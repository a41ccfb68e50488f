/*
 * Unchecked frontend exception tagged with an int code, which a visitor reads through getType. The
 * cause constructor adds a fixed German message; the one-argument constructor leaves the message
 * null.
 */
package at.cdes.service.exception;

public class DocumentListException extends UncheckedFrontendException {

	static final long serialVersionUID = 1L;
	
	private int type;
	
	/**
	 * The codes are 0, 1 and 3, and the constructors accept any int without checking it.
	 */
	public final static int LISTEMPTY = 0;
	public final static int ALREADYSIGNED = 1;
	public final static int NOLIST = 3;
	


	public DocumentListException(final int t) {
		super();
		type = t;
	}

	public DocumentListException(final int t, final Throwable cause) {
		super("Die Aktion kann nicht durchgeführt werden" , cause);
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
