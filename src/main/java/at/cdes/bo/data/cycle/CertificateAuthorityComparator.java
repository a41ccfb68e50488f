/*
 * Raw comparator that orders CDESCertificateAuthority objects by validFrom, latest first, by
 * negating the date comparison; getInstance exposes one shared stateless instance.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.certificate.CDESCertificateAuthority;

import java.util.Comparator;

public class CertificateAuthorityComparator implements Comparator {
	private static final CertificateAuthorityComparator INSTANCE = new CertificateAuthorityComparator();
	
	public static CertificateAuthorityComparator getInstance(){
		return INSTANCE;
	}
	
	public int compare(Object first, Object second) {
		CDESCertificateAuthority firstAuth = (CDESCertificateAuthority)first;
		CDESCertificateAuthority secondAuth = (CDESCertificateAuthority)second;
		// A null validFrom on either side throws NullPointerException.
		return (firstAuth.getValidFrom().compareTo(secondAuth.getValidFrom()))*-1;
	}

}
