package at.cdes.bo.sec.digest;

public abstract interface DigestCalculator {
	
	/**
	 * This method compute a digest for the given object.
	 * In some cases (where the are to many different objects forming one hierarchic tree), all subobjects digests are stringed together and a global 
	 * digest is built.
	 * The signable content method must always be build both.
	 * @param o
	 * @return
	 * @throws DigestCalculatorException
	 */
	public String getDigest(Object o) throws DigestCalculatorException;
	
	/**
	 * Validate the digest.
	 * @param digest
	 * @param o
	 * @return
	 * @throws DigestCalculatorException
	 */
	public boolean validate(byte[] digest, Object o) throws DigestCalculatorException;
	
	/**
	 * This metode gives the calculated digest back as an ASCII representation. This is useful to validate the exactly gathered list 
	 * of hashes.
	 * @param o
	 * @return
	 * @throws DigestCalculatorException
	 */
	public String getSignableContent(Object o) throws DigestCalculatorException;
}
