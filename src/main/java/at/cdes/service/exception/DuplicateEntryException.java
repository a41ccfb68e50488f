/*
 * FrontendException naming the field and value that clashed, which a visitor reads through
 * getField and getValue. The constructor passes no message upward, so these getters carry the
 * detail.
 */
package at.cdes.service.exception;

public class DuplicateEntryException extends FrontendException {

	private String field;
	private String value;

	private static final long serialVersionUID = 1L;

	public DuplicateEntryException(String field, String value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

	public String getField(){
		return field;
	}
	
	public String getValue(){
		return value;
	}

}
