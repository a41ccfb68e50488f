/*
 * Declares access to CDESSignature records and their calculator types, plus two aggregate queries
 * per certificate and per project.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.SignatureCalculatorType;

import java.util.List;

public interface SignatureDAO {

    public CDESSignature get(Integer id);

    public List getAll();

    public CDESSignature save(CDESSignature signature);

    public void delete(CDESSignature signature);

    SignatureCalculatorType getSignatureCalculatorType(Integer id);

    /**
     * Returns only a yes or no for the certificate id, not the matching signatures themselves.
     */
    boolean hasCertificateSignatures(Integer certificateId);

    int getSignatureCount(Integer projectId);
}
