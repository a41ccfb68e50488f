package at.cdes.bo.data;

import at.cdes.bo.data.sec.CDESSignature;

/**
 * Holds one CDESSignature. Each set replaces it.
 */
public interface SignedObject {
	public void setSignature(CDESSignature signature);
	public CDESSignature getSignature();
}
