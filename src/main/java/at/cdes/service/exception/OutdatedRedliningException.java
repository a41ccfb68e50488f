package at.cdes.service.exception;

/**
 * The only constructor takes a message; there is no form taking a cause.
 */
public class OutdatedRedliningException extends FrontendException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new instance.
   *
   * @param msg a human-readable message, connecting the cause of the exception
   */
  public OutdatedRedliningException(final String msg) {
    super(msg);
  }

  @Override
  public void accept(final FrontendExceptionVisitor visitor) {
    visitor.visit(this);
  }
}
