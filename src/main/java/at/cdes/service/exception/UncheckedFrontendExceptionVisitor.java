/*
 * Visitor over the UncheckedFrontendException subtypes, with one overload per subtype, chosen
 * statically when that subtype's accept calls visit(this). Through UncheckedWrapperException's
 * overload, a handler can reach a wrapped FrontendException via getOrignalException.
 */
package at.cdes.service.exception;

public interface UncheckedFrontendExceptionVisitor {

	void visit(ActionValidationException exception);

	void visit(DefaultException exception);

	void visit(DocumentListException exception);

	void visit(DocumentNameNotUniqueException exception);

	void visit(NoCertificateException exception);

	void visit(NoIdException exception);

	void visit(NoReviewCyclesException exception);

	void visit(ObjectListException exception);

	void visit(OrderException exception);

	void visit(ReviewException exception);

	void visit(ReadOnlyException exception);

	void visit(UncheckedWrapperException exception);
}
