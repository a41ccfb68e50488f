/*
 * Visitor over the FrontendException subtypes: each subtype's accept calls visit(this), and static
 * overloading picks the matching method below, so a handler writes one method per case. A new
 * subtype needs its own overload here and in every implementation, because without one its accept
 * has no visit method to call.
 */
package at.cdes.service.exception;

public interface FrontendExceptionVisitor {

	void visit(Challenge1AreadyUsedException exception);

	void visit(Challenge1NotFoundException exception);

	void visit(Challenge2EnrolementException exception);

	void visit(DuplicateEntryException exception);

	void visit(LockedException exception);

	void visit(MimeHPGSError exception);

	void visit(MimeSeekIOError exception);

	void visit(MimeSeekTimeout exception);

	void visit(NewPasswordEmptyException exception);

	void visit(NewPasswordsDifferException exception);

	void visit(NoPasswordException exception);

	void visit(OutdatedRedliningException exception);

	void visit(ProposedLoginBlockedException exception);

	void visit(ProposedLoginEmptyException exception);

	void visit(SecurityQuestionEmptyException exception);

	void visit(UnkownLoginException exception);

	void visit(UserNotLoggedInException exception);

	void visit(WrongPasswordException exception);

	void visit(MimeDRMError exception);

	/**
	 * The argument exposes getRedirectURL, so a handler can send the user to that address.
	 */
	void visit(RedirectLoginException exception);

	void visit(MissingContractorRoleException exception);
}
