/*
 * Lets an object carry a digest string together with the DigestCalculatorType paired with it.
 */
package at.cdes.bo.data;

import at.cdes.bo.data.sec.DigestCalculatorType;

public interface HashedObject {
	public void setDigest(String digest);
	public String getDigest();
	public DigestCalculatorType getDigestCalculatorType();
	public void setDigestCalculatorType(DigestCalculatorType digestCalculatorType);
}
