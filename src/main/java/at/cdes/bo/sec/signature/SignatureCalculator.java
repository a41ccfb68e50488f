/*
 * Contract for creating a CDESSignature over text with a certificate and password, and for
 * checking one. SignatureCalculatorFactory calls setSignatureType right after it instantiates a
 * calculator.
 */
package at.cdes.bo.sec.signature;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.SignatureCalculatorType;
import at.cdes.service.exception.WrongPasswordException;

public interface SignatureCalculator {
	public CDESSignature createSignature(ProjectParticipant pp, String content,
			CDESCertificate cert, String password)
			throws SignatureCalculatorException, WrongPasswordException;

	public boolean verifySignature(CDESSignature sign)
			throws SignatureCalculatorException, WrongPasswordException;

	/**
	 * The type is stored on each signature that is created, so the factory can later pick the same
	 * calculator to verify it.
	 */
	public void setSignatureType(SignatureCalculatorType type);
}
