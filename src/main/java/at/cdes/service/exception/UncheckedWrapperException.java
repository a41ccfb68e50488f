/*
 * Holds a FrontendException inside an unchecked frontend exception, with no message or cause set;
 * getOrignalException returns it for FrontendExceptionVisitor dispatch.
 */
package at.cdes.service.exception;

public class UncheckedWrapperException extends UncheckedFrontendException {

	private static final long serialVersionUID = 1L;
	FrontendException orig;

	public UncheckedWrapperException(FrontendException orig) {
		this.orig = orig;
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}
	
	public FrontendException getOrignalException(){
		return orig;
	}

}
