package at.cdes.db.dao;

import at.cdes.bo.data.certificate.CDESCertificateAuthority;
import at.cdes.bo.data.network.Network;

import java.util.List;

/**
 * Persistence methods for the CDESCertificateAuthority object.
 * CA means in this context certificate authority.
 */
public interface
CertificateAuthorityDAO
{ 
    /**
     * Retry the specific CA.
     * 
     * @param ca_id
     * Pass the ID to recieve the desired CA. 
     * @return
     * The specific CA.
     */
    public CDESCertificateAuthority
    get(Integer ca_id);

    /**
     * Get all CAs from the DB. A typical method can be used
     * for clearing the DB. 
     * @return
     * All found CAs.
     */
    public List
    getAll();

    /**
     * Get all already set root CAs.
     * The method is designed for the signing
     * of a CA. Only trusted CAs
     * can be a root CA.
     * @return
     * A list contains path lengths and
     * ID of a root certificate.
     */
    public List
    getRootCAs();
    
    /**
     * Get all CAs which are not paths.
     * These CAs can be used for signing
     * user certificates. Normally these CAs
     * are set as link certification authority
     * for certificates.
     * @return
     * All user certificate authorities.
     */
    public List
    getUserCAs();
    
    /**
     * Get all CAs which are not paths.
     * These CAs can be used for signing
     * user certificates. Normally these CAs
     * are set as link certification authority
     * for certificates.
     * Get all user certificate authorities
     * from one specific network.
     * 
     * @param network
     * Pass the network from where the CAs
     * are set.
     * @return
     * All CAs from the specific network.
     */
    public List
    getUserCAs(Network network);
    
    
    /**
     * Save the CA. A check will be done
     * which type of CA it is. It is for
     * example possible that the CA can be
     * only used for signing user
     * certificates.
     * 
     * @param ca
     * Pass the CA.
     * @return
     * The refreshed CA after
     * the save action.
     */
    public CDESCertificateAuthority
    save(CDESCertificateAuthority ca);

    /**
     * Updates the CA. A check will be done
     * which type of CA it is. It is for
     * example possible that the CA can be
     * only used for signing user
     * certificates.
     * @param ca
     * @return
     * The refreshed CA after
     * the update action.
     */
    public CDESCertificateAuthority
    update(CDESCertificateAuthority ca);
    
    
    /**
     * Delete the specific CA from 
     * the persistence and handle
     * all warnings for dependent
     * components.
     * 
     * @param ca
     * Pass the CA
     * to delete.
     */
    public void
    delete(CDESCertificateAuthority ca);


    /**
     * Keyed by a network ID, while the getUserCAs overloads take nothing or a Network. The result
     * is an untyped List like the other lookups here, so callers cast the elements.
     */
    public List
    getValidUserCAs(
        Integer networkId);
}
