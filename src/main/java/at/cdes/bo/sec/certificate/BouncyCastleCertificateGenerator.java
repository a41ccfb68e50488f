/*
 * Builds and manages a Bouncy Castle RSA/X.509 hierarchy: a self-signed root CA, intermediate CAs
 * signed by the root, and end-entity certificates signed by a CA. Enrollment runs as
 * generateInvitation, then generateCertificateRequest, then signCertificateRequest, and the same
 * CertificateRequest object moves from type "Invitation" to "Request" to "Accepted" along the way.
 * renewCertificate, and the pair generateDirectCertificate plus signCertificateDirectly, instead
 * issue a certificate for a public key read from an existing certificate. Each generated private
 * key is kept only as a PEM string encrypted with AES-256-CBC under a caller's password, and each
 * method that signs with an existing CA first reopens that CA's key through KeyHelper and parses
 * its PEM certificate to copy its subject as issuer DN. One SecureRandom feeds both serial numbers
 * and challenge strings, and checked library exceptions are mostly wrapped in
 * CDESCertificateException.
 */
package at.cdes.bo.sec.certificate;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.certificate.CDESCertificateAuthority;
import at.cdes.bo.data.certificate.CertificateRequest;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.service.exception.CDESCertificateException;
import at.cdes.service.exception.WrongPasswordException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptor;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Its only field is the random source; every other value a method needs comes in through
 * parameters and goes back out on the entity it returns.
 */
public class BouncyCastleCertificateGenerator implements
		CDESCertificateGenerator {

	static {
		// The "BC" provider every certificate, digest and signature call names.
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Used by generateSerialNumber and generateChallenge; generateRootCA and generateUserCA give
	 * their key generators a new SecureRandom of their own, and generateCertificateRequest passes
	 * none.
	 */
	private SecureRandom secureRandom = new SecureRandom();

	/**
	 * Draws 64 random bits and forces the top one, so the serial is always positive and exactly 64
	 * bits long, between 2^63 and 2^64 - 1; its hex form from toString(16) is therefore always 16
	 * digits, 8000000000000000 at the smallest.
	 */
	private BigInteger generateSerialNumber() {
		return new BigInteger(64, secureRandom).setBit(63);
	}

	/**
	 * First enrollment stage: a CertificateRequest with no PKCS#10 data yet, two independent
	 * 16-character challenges and the current time; no key material is produced, and neither
	 * person argument is checked for null.
	 */
	@Override
	public CertificateRequest generateInvitation(OrganisationPerson for_orgperson,
			OrganisationPerson created_by) {

		CertificateRequest cdes_request = new CertificateRequest();

		// generate challenge
		cdes_request.setChallenge1(generateChallenge());
		cdes_request.setChallenge2(generateChallenge());

		cdes_request.setCreatedBy(created_by);

		cdes_request.setCreatedFor(for_orgperson);

		// The request bytes stay null until generateCertificateRequest fills them in on this same
		// object.
		cdes_request.setRequest(null);

		// This string is the state marker that generateCertificateRequest advances to "Request"
		// and signCertificateRequest to "Accepted".
		cdes_request.setRequestType("Invitation");

		cdes_request.setRequestDate(new Date());

		return cdes_request;
	}

	/**
	 * Generates the requester's RSA key pair and keeps the private half only in encrypted PEM form
	 * on the returned CDESCertificate. It also writes a PKCS#10 request into the passed
	 * invitation, which is changed in place and linked from the result. A null password, or a
	 * requester without person, organisation or country, ends in NullPointerException rather than
	 * CDESCertificateException.
	 */
	@Override
	public CDESCertificate generateCertificateRequest(CertificateRequest invitation,
			OrganisationPerson requester, String password)
			throws CDESCertificateException {

		// Only the invitation is checked up front; a null requester or password surfaces later as
		// a NullPointerException.
		if (invitation == null)
			throw new CDESCertificateException("generateCertificateRequest(): invitation==null");

		String privkey_pem;

		JcaPEMWriter pemWriter = null;
		try {

			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");

			// 2048-bit modulus, the same size generateRootCA and generateUserCA use for CA keys.
			kpg.initialize(2048);

			KeyPair kp = kpg.genKeyPair();

			StringWriter sw = new StringWriter();

			pemWriter = new JcaPEMWriter(sw);

			// The private key is encrypted with AES-256-CBC under the caller's password;
			// KeyHelper.openKeyPair needs that same password to use the key again, as
			// changePassword does with oldPassword.
			JcePEMEncryptorBuilder builder = new JcePEMEncryptorBuilder(
					"AES-256-CBC");

			PEMEncryptor encryptor = builder.build(password.toCharArray());

			pemWriter.writeObject(kp.getPrivate(), encryptor);

			// Closing flushes the PEM into sw. Setting the writer to null tells the finally block
			// it is already closed, so the finally block closes it only when an exception came
			// before this point.
			pemWriter.close();
			pemWriter = null;

			privkey_pem = sw.toString();

			// generate certificate signing/creation request
			String name = "CN="
					+ requester.getPerson().getCommonName().replace("+", "*")
							.replace(",", ";")
					+ ", O="
					+ requester.getOrganisation().getName().replace("+", "*")
							.replace(",", ";") + ", C="
					+ requester.getCountry().getCode2().toUpperCase();

			// The DN string is built from the requester's names with '+' replaced by '*' and ','
			// by ';', since both characters separate parts of a DN string. A common name "Doe,
			// Jane" thus becomes "CN=Doe; Jane" instead of splitting into two components. The
			// two-letter country code is upper-cased, so "at" gives "C=AT".
			X509Name xName = new X509Name(name);

			X509Principal subject = new X509Principal(xName);

			// The request is signed with the new private key itself, which proves possession of
			// the key; the null argument means no attributes. Only the DER encoding is kept.
			PKCS10CertificationRequest request = new PKCS10CertificationRequest(
					"SHA256withRSA", subject, kp.getPublic(), null, kp
							.getPrivate());

			
			
			// Stored as DER bytes on the invitation; signCertificateRequest parses these bytes
			// back to get the public key and subject.
			invitation.setRequest(request.getEncoded());

			invitation.setRequestDate(new Date());

			// update invitation state to Request
			invitation.setRequestType("Request");

			// generate the final cdes certificate
			CDESCertificate cert = new CDESCertificate();

			cert.setCertificateRequest(invitation);

			// no certificate created yet
			cert.setCertificate(null);

			// The DN is stored in the principal's string form. signCertificateDirectly later
			// parses this string again with new X509Name, so its format must stay parseable.
			cert.setDn(subject.toString());

			cert.setCreatedBy(requester);

			// user may log in only when his/her certificate has been signed
			// certificate not yet open
			cert.setMayLogin(false);

			
			
			// Signing rights also stay off until a CA issues the certificate.
			cert.setMaySign(false);

			cert.setOrganisationPerson(requester);

			cert.setPrivateKey(privkey_pem);

			// Serial and end date stay null until signing; validFrom here only marks when the
			// request was made, and signCertificateRequest overwrites it with the certificate's
			// notBefore.
			cert.setSerial(null);

			cert.setValidFrom(new Date());

			cert.setValidTo(null);

			return cert;

		} catch (IOException e) {
			// Each checked failure from key generation, PEM writing or request signing is wrapped
			// the same way.
			throw new CDESCertificateException(e);
		} catch (InvalidKeyException e) {
			throw new CDESCertificateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new CDESCertificateException(e);
		} catch (NoSuchProviderException e) {
			throw new CDESCertificateException(e);
		} catch (SignatureException e) {
			throw new CDESCertificateException(e);
		} finally {
			// Runs as cleanup only after a failure, because the success path has already closed
			// the writer and set it to null.
			try {
				if (pemWriter != null)
					pemWriter.close();
			} catch (IOException e) {
				throw new CDESCertificateException("Verifying PKCS7 Signature", e);
			}
		}

	}

	/**
	 * Issues the end-entity certificate for a request built by generateCertificateRequest. The CA
	 * key is opened with ca_password, and the PKCS#10 bytes on cert2sign's request supply the
	 * public key and subject. The CA certificate's subject becomes the issuer. cert2sign and its
	 * request are updated in place and returned, valid from now for the given number of calendar
	 * years.
	 */
	@Override
	public CDESCertificate signCertificateRequest(CDESCertificate cert2sign,
			CDESCertificateAuthority ca, String ca_password,
			OrganisationPerson signer, int years)
			throws CDESCertificateException, WrongPasswordException {

		PEMParser caParser = null;
		try {
			// open the private key of the authority
			KeyPair ca_keypair = KeyHelper.openKeyPair(ca.getPrivateKey(),
					ca_password);
			
			
			
			// The CA certificate is stored as a PEM string and is parsed only to read its subject,
			// which becomes the issuer DN so that the new certificate chains to this CA.
			StringReader caReader = new StringReader(ca.getCertificate());
			caParser = new PEMParser(caReader);
			Object caObject = caParser.readObject();
			// The cast expects the first PEM object to be a certificate; any other object type
			// ends in ClassCastException, which none of the catch clauses below handle.
			X509CertificateHolder caCertHolder = (X509CertificateHolder) caObject;
			X509Certificate ca_cert = new JcaX509CertificateConverter()
					.setProvider("BC").getCertificate(caCertHolder);
			
			
			// parse the PKCS10 request stored in the invitation
			CertificateRequest request2sign = cert2sign.getCertificateRequest();
		

			// getRequest() must hold the PKCS#10 DER written by generateCertificateRequest; an
			// invitation still in its first stage carries none.
			PKCS10CertificationRequest pkcs10_request = new PKCS10CertificationRequest(request2sign.getRequest());
			
			

			X509V3CertificateGenerator gen = new X509V3CertificateGenerator();

			CertificateRequest req = cert2sign.getCertificateRequest();

			PKCS10CertificationRequest request = new PKCS10CertificationRequest(
					req.getRequest());

			

			// A critical BasicConstraints with cA false marks the result as an end-entity
			// certificate that cannot issue other certificates.
			gen.addExtension(X509Extensions.BasicConstraints, true,
					new BasicConstraints(false));

			gen.setPublicKey(request.getPublicKey());

			gen.setSubjectDN(X509Name.getInstance(request
					.getCertificationRequestInfo().getSubject()));

			gen.setSignatureAlgorithm("SHA256withRSA");

			// set public key from request
			gen.setPublicKey(pkcs10_request.getPublicKey());


			// set choosen subject DN
			gen.setSubjectDN(X509Name.getInstance(pkcs10_request
					.getCertificationRequestInfo().getSubject()));

			// The same instant serves as notBefore and as validFrom on the entity, so the stored
			// dates match the certificate exactly.
			long now = System.currentTimeMillis();
			Date from_date = new Date(now);

			gen.setNotBefore(from_date);

			// add years to the after date of the generated certificate
			Calendar cal = new GregorianCalendar();
			cal.setTime(from_date);
			// The end date is the given number of years after from_date. Calendar keeps the day of
			// month where it can, so 29 Feb 2024 plus one year becomes 28 Feb 2025.
			cal.add(Calendar.YEAR, years);
			// With a years value of 0, notAfter equals notBefore; a negative value puts notAfter
			// before notBefore. Calendar.add accepts both, and this method does not check them.
			Date to_date = cal.getTime();

			gen.setNotAfter(to_date);

			// Each certificate gets a fresh random serial from generateSerialNumber.
			gen.setSerialNumber(generateSerialNumber());

			gen.setSignatureAlgorithm("SHA256withRSA");

			// set x500 subject dn as issuer dn from the certificate authority
			// used to sign
			gen.setIssuerDN(ca_cert.getSubjectX500Principal());

			// sign the user's certificate
			X509Certificate cert = gen.generateX509Certificate(ca_keypair
					.getPrivate());

			// The signed certificate is written as PEM text, and that string, not the
			// X509Certificate object, is what the entity keeps.
			StringWriter sw = new StringWriter();

			PEMWriter pw = new PEMWriter(sw);

			pw.writeObject(cert);

			pw.close();

			String cert_pem = sw.toString();
			
			cert2sign.setCertificate(cert_pem);

			// The serial is stored as lower-case hex, always 16 digits for serials from
			// generateSerialNumber.
			cert2sign.setSerial(cert.getSerialNumber().toString(16));

			// set the user who signed the certificate
			cert2sign.setCreatedBy(signer);

			// certificate may now be used for login
			cert2sign.setMayLogin(true);
			
			// Login and signing rights switch on together once a certificate exists.
			cert2sign.setMaySign(true);
			
			
			// set new dates in the certificate
			cert2sign.setValidFrom(from_date);
			cert2sign.setValidTo(to_date);

			// set existing request invitation to Accepted
			request2sign.setRequestType("Accepted");
			
			cert2sign.setCertificateRequest(request2sign);
			
			
			return cert2sign;

		} catch (CertificateException e) {
			throw new CDESCertificateException(e);
		} catch (InvalidKeyException e) {
			throw new CDESCertificateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new CDESCertificateException(e);
		} catch (NoSuchProviderException e) {
			throw new CDESCertificateException(e);
		} catch (IOException e) {
			throw new CDESCertificateException(e);
		} catch (SecurityException e) {
			throw new CDESCertificateException(e);
		} catch (SignatureException e) {
			throw new CDESCertificateException(e);
		}
		finally
		{
			// The CA parser is closed here on every path, since it is never closed inside the try
			// block.
			try {
				if (caParser != null)
					caParser.close();
			} catch (IOException e) {
				throw new CDESCertificateException("Verifying PKCS7 Signature", e);
			}
		}

		}

	
	
	
	
	
	/**
	 * Creates a self-signed root CA: a new 2048-bit RSA key signs its own certificate, with
	 * subject_dn as both subject and issuer, valid from now for the given number of years. The
	 * private key is returned encrypted under password.
	 */
	@Override
	public CDESCertificateAuthority generateRootCA(String subject_dn,
			String password, int years, OrganisationPerson created_by)
			throws CDESCertificateException {

		JcaPEMWriter keyWriter = null;
		try {
			KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA", "BC");
			kpGen.initialize(2048, new SecureRandom());
			KeyPair pair = kpGen.generateKeyPair();

			X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

			certGen.setSerialNumber(generateSerialNumber());

			// subject_dn must be a DN string X509Principal can parse, such as "CN=Root, O=Example,
			// C=AT"; using it unchanged for issuer and subject makes the certificate self-signed.
			X509Principal subject = new X509Principal(subject_dn);

			certGen.setIssuerDN(subject);

			// set validity dates, it expires after the given number of years

			long now = System.currentTimeMillis();
			Date from_date = new Date(now);

			

			certGen.setNotBefore(from_date);

			// add years to the after date of the generated certificate
			Calendar cal = new GregorianCalendar();
			cal.setTime(from_date);
			cal.add(Calendar.YEAR, years);
			Date to_date = cal.getTime();

		

			certGen.setNotAfter(to_date);

			certGen.setSubjectDN(subject);

			certGen.setPublicKey(pair.getPublic());

			certGen.setSignatureAlgorithm("SHA256withRSA");

			// A critical cA=true marks this certificate as an authority; generateUserCA adds the
			// same three critical extensions to intermediate CAs.
			certGen.addExtension(X509Extensions.BasicConstraints, true,
					new BasicConstraints(true));

			// Key usage allows signing certificates and CRLs as well as digital signatures and key
			// encipherment, and is marked critical.
			certGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(
					KeyUsage.keyCertSign | KeyUsage.cRLSign
							| KeyUsage.digitalSignature
							| KeyUsage.keyEncipherment));

			// The extended key usage lists server authentication only and is marked critical.
			certGen.addExtension(X509Extensions.ExtendedKeyUsage, true,
					new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));

			// Signed with the pair's own private key through the "BC" provider registered in the
			// static block.
			X509Certificate x509_cert = certGen.generateX509Certificate(
					pair.getPrivate(), "BC");

			CDESCertificateAuthority cdes_ca = new CDESCertificateAuthority();

			
			// A null parent marks this authority as a root; generateUserCA sets the parent to the
			// root it was signed by.
			cdes_ca.setCaCert(null);

			// For a self-signed certificate the issuer DN equals the subject, so this records the
			// root's own DN as its CA DN.
			cdes_ca.setCertCaDn(x509_cert.getIssuerDN().toString());

			StringWriter sw = new StringWriter();

			PEMWriter pw = new PEMWriter(sw);
			pw.writeObject(x509_cert);
			pw.close();

			cdes_ca.setCertificate(sw.toString());

			cdes_ca.setSerial(x509_cert.getSerialNumber().toString(16));

			StringWriter sw2 = new StringWriter();

			// This is the same AES-256-CBC PEM encryption used for user keys; signing with this CA
			// later opens the PEM with the password given here.
			keyWriter = new JcaPEMWriter(sw2);

			JcePEMEncryptorBuilder builder = new JcePEMEncryptorBuilder(
					"AES-256-CBC");

			PEMEncryptor encryptor = builder.build(password.toCharArray());

			keyWriter.writeObject(pair.getPrivate(), encryptor);
			keyWriter.close();
			keyWriter = null;

			cdes_ca.setPrivateKey(sw2.toString());

			// A new root is enabled both for authenticating and for issuing.
			cdes_ca.setMayAuthenticate(true);

			// this is used to sign new users
			cdes_ca.setMayIssue(true);

			// the person who created this CA
			cdes_ca.setCreatedBy(created_by);

			cdes_ca.setSerial(x509_cert.getSerialNumber().toString());

			// this is the dn of the issuer
			cdes_ca.setSubjectDn(subject_dn);

			cdes_ca.setValidFrom(from_date);

			cdes_ca.setValidTo(to_date);

			return cdes_ca;
			
		} catch (InvalidKeyException e) {
			throw new CDESCertificateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new CDESCertificateException(e);
		} catch (NoSuchProviderException e) {
			throw new CDESCertificateException(e);
		} catch (SecurityException e) {
			throw new CDESCertificateException(e);
		} catch (SignatureException e) {
			throw new CDESCertificateException(e);
		} catch (IOException e) {
			throw new CDESCertificateException(e);
		}
		finally
		{
			// Closes the key writer only if it was not already closed and nulled after a
			// successful write.
			try {
				if (keyWriter != null)
					keyWriter.close();
			} catch (IOException e) {
				throw new CDESCertificateException("Verifying PKCS7 Signature", e);
			}
		}

	}

	/**
	 * Creates an intermediate CA for a network. It is signed by rootca's private key, opened with
	 * rootcapassword, and has its own new key pair encrypted under password. Its issuer is the
	 * root certificate's subject. Its notAfter is copied from the root certificate rather than
	 * computed from a year count, so it never outlives the root.
	 */
	@Override
	public CDESCertificateAuthority generateUserCA(String subject_dn,
			String password, Network for_network, OrganisationPerson created_by,
			CDESCertificateAuthority rootca, String rootcapassword)
			throws CDESCertificateException, WrongPasswordException {

		PEMParser caParser = null;
		JcaPEMWriter keyWriter = null;
		try {
			KeyPair rootca_keypair = KeyHelper.openKeyPair(
					rootca.getPrivateKey(), rootcapassword);

			StringReader caReader = new StringReader(rootca.getCertificate());
			caParser = new PEMParser(caReader);
			Object caObject = caParser.readObject();
			X509CertificateHolder caCertHolder = (X509CertificateHolder) caObject;
			X509Certificate rootca_cert = new JcaX509CertificateConverter()
					.setProvider("BC").getCertificate(caCertHolder);

			KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA", "BC");
			kpGen.initialize(2048, new SecureRandom());
			KeyPair upair = kpGen.generateKeyPair();

			X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

			certGen.setSerialNumber(generateSerialNumber());

			// The issuer is taken from the parsed root certificate, so the new certificate chains
			// to it.
			certGen.setIssuerDN(rootca_cert.getSubjectX500Principal());

			// set validity dates
			long now = System.currentTimeMillis();
			Date from_date = new Date(now);

			certGen.setNotBefore(from_date);

			// user's CA expires when the base rootca expires
			certGen.setNotAfter(rootca_cert.getNotAfter());

			// The intermediate gets its own DN from subject_dn and the new pair's public key,
			// which lets its entity later serve as the ca argument when signing user certificates.
			certGen.setSubjectDN(new X509Principal(subject_dn));

			certGen.setPublicKey(upair.getPublic());

			certGen.setSignatureAlgorithm("SHA256withRSA");

			certGen.addExtension(X509Extensions.BasicConstraints, true,
					new BasicConstraints(true));

			certGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(
					KeyUsage.keyCertSign | KeyUsage.cRLSign
							| KeyUsage.digitalSignature
							| KeyUsage.keyEncipherment));

			certGen.addExtension(X509Extensions.ExtendedKeyUsage, true,
					new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));

			// Signed with the root's private key, not the new one; this is what makes it an
			// intermediate rather than another self-signed root.
			X509Certificate x509_cert = certGen.generateX509Certificate(
					rootca_keypair.getPrivate(), "BC");

			CDESCertificateAuthority cdes_userca = new CDESCertificateAuthority();

			// Links the new authority to its parent entity and records the parent's stored DN
			// string as the CA DN.
			cdes_userca.setCaCert(rootca);

			cdes_userca.setCertCaDn(rootca.getSubjectDn());

			cdes_userca.setNetwork(for_network);

			StringWriter sw = new StringWriter();

			PEMWriter pw = new PEMWriter(sw);
			pw.writeObject(x509_cert);
			pw.close();

			cdes_userca.setCertificate(sw.toString());

			cdes_userca.setSerial(x509_cert.getSerialNumber().toString(16));

			StringWriter sw2 = new StringWriter();

			keyWriter = new JcaPEMWriter(sw2);

			JcePEMEncryptorBuilder builder = new JcePEMEncryptorBuilder(
					"AES-256-CBC");

			PEMEncryptor encryptor = builder.build(password.toCharArray());

			keyWriter.writeObject(upair.getPrivate(), encryptor);
			keyWriter.close();
			keyWriter = null;

			cdes_userca.setPrivateKey(sw2.toString());

			cdes_userca.setMayAuthenticate(true);

			cdes_userca.setMayIssue(true);

			cdes_userca.setCreatedBy(created_by);

			cdes_userca.setSerial(x509_cert.getSerialNumber().toString());

			cdes_userca.setSubjectDn(subject_dn);

			cdes_userca.setValidFrom(from_date);

			// The stored end date is the root's, matching the certificate's notAfter.
			cdes_userca.setValidTo(rootca_cert.getNotAfter());

			return cdes_userca;

			
		} catch (CertificateException e) {
			throw new CDESCertificateException(e);
		} catch (InvalidKeyException e) {
			throw new CDESCertificateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new CDESCertificateException(e);
		} catch (NoSuchProviderException e) {
			throw new CDESCertificateException(e);
		} catch (SecurityException e) {
			throw new CDESCertificateException(e);
		} catch (SignatureException e) {
			throw new CDESCertificateException(e);
		} catch (IOException e) {
			throw new CDESCertificateException(e);
		}
		finally
		{
			// Closes the parser on every path, and the key writer only if a failure left it open.
			try {
				if (caParser != null)
					caParser.close();
				if (keyWriter != null)
					keyWriter.close();
			} catch (IOException e) {
				throw new CDESCertificateException("Verifying PKCS7 Signature", e);
			}
		}

	}

	
	
	
	/**
	 * The default challenge has 16 characters; with 32 possible characters per position that is
	 * 32^16 = 2^80 combinations.
	 */
	@Override
	public String generateChallenge()
	{
		int length = 16;
		return generateChallenge(length);
	}
	
	
	/**
	 * Each character is drawn uniformly from a 32-character alphabet using the shared
	 * SecureRandom. A length of 0 gives an empty string, and a negative length throws
	 * NegativeArraySizeException when the array is allocated.
	 */
	@Override
	public String generateChallenge(int length) {

		// generate a challenge
		
		String randomChars = "123456789ABCDEFGHJKLMNPQRSTUVWXZ";

		char[] newpwd = new char[length];
		
		for (int i = 0; i <length;i++)
		newpwd[i] = randomChars.charAt(secureRandom.nextInt(randomChars.length()));

		
		String challenge = new String(newpwd);
		
		return challenge;
	}

	/**
	 * Re-encrypts the certificate's private key under newPassword; the key pair, the certificate
	 * and the serial stay unchanged. The key is opened with oldPassword before the try block, so a
	 * failure there reaches the caller directly, while an IOException during re-encryption is
	 * reported as WrongPasswordException.
	 */
	@Override
	public CDESCertificate changePassword(String newPassword,
			String oldPassword, CDESCertificate cert) throws WrongPasswordException {

		KeyPair pair = KeyHelper.openKeyPair(cert.getPrivateKey(),
				oldPassword);

		JcaPEMWriter keyWriter = null;
		try {
			StringWriter sw2 = new StringWriter();

		
			keyWriter = new JcaPEMWriter(sw2);

			JcePEMEncryptorBuilder builder = new JcePEMEncryptorBuilder(
					"AES-256-CBC");

			PEMEncryptor encryptor = builder.build(newPassword.toCharArray());

			keyWriter.writeObject(pair.getPrivate(), encryptor);
			keyWriter.close();
			keyWriter = null;

			// Only the stored PEM string changes, on the passed object, which is also returned.
			cert.setPrivateKey(sw2.toString());
			
			return cert;

			
		} catch (IOException e) {
			throw new WrongPasswordException();
		}
		finally
		{
			try {
				if (keyWriter != null)
					keyWriter.close();
				
			} catch (IOException e) {
				throw new WrongPasswordException("Verifying PKCS7 Signature", e);
			}
		}

	}

	/**
	 * Applies the same re-encryption to an authority's private key; the steps match the
	 * certificate overload, except that the key is opened inside the try block.
	 */
	@Override
	public CDESCertificateAuthority changePassword(String newPassword,
			String oldPassword, CDESCertificateAuthority ca)
			throws WrongPasswordException {

		JcaPEMWriter keyWriter = null;
		try {
			KeyPair pair = KeyHelper.openKeyPair(ca.getPrivateKey(),
					oldPassword);

			StringWriter sw2 = new StringWriter();

			keyWriter = new JcaPEMWriter(sw2);

			JcePEMEncryptorBuilder builder = new JcePEMEncryptorBuilder(
					"AES-256-CBC");

			PEMEncryptor encryptor = builder.build(newPassword.toCharArray());

			keyWriter.writeObject(pair.getPrivate(), encryptor);
			keyWriter.close();
			keyWriter = null;

			ca.setPrivateKey(sw2.toString());
			
			return ca;
			
		} catch (IOException e) {
			throw new WrongPasswordException();
		}
		finally
		{
			try {
				if ( keyWriter != null)
				keyWriter.close();
			} catch (IOException e) {
				throw new WrongPasswordException("Verifying PKCS7 Signature", e);
			}
		}


	}

	/**
	 * Issues a new certificate valid for the given years with a fresh serial into cert2sign, signed by ca, for the
	 * public key and subject of oldCert. The certificate request is not touched.
	 */
	@Override
	public CDESCertificate renewCertificate(CDESCertificate oldCert,
			CDESCertificate cert2sign, CDESCertificateAuthority ca, String ca_password,
			OrganisationPerson signer, int years) throws CDESCertificateException, WrongPasswordException {
		
		PEMParser certParser = null;
		PEMParser caParser = null;
		try {
			// open the private key of the authority
			KeyPair ca_keypair = KeyHelper.openKeyPair(ca.getPrivateKey(),
					ca_password);
			
			
			
			// The CA certificate is parsed only for its subject, which becomes the issuer DN of
			// the renewed certificate.
			StringReader caReader = new StringReader(ca.getCertificate());
			caParser = new PEMParser(caReader);
			Object caObject = caParser.readObject();
			X509CertificateHolder caCertHolder = (X509CertificateHolder) caObject;
			X509Certificate ca_cert = new JcaX509CertificateConverter()
					.setProvider("BC").getCertificate(caCertHolder);
			
			
		
			X509V3CertificateGenerator gen = new X509V3CertificateGenerator();

			
			// read the old certificate to take over its public key and subject
			StringReader certReader = new StringReader(oldCert.getCertificate());
			// oldCert must hold a PEM certificate. Its public key and subject principal are
			// reused, so the renewed certificate certifies the same key under the same name.
			certParser = new PEMParser(certReader);
			Object certObject = certParser.readObject();
			X509CertificateHolder certHolder = (X509CertificateHolder) certObject;
			X509Certificate x509Cert = new JcaX509CertificateConverter()
					.setProvider("BC").getCertificate(certHolder);

		

			
			// set public key from the certificate read above
			gen.setPublicKey(x509Cert.getPublicKey());


			// set choosen subject DN
			gen.setSubjectDN(x509Cert.getSubjectX500Principal());

			gen.setSignatureAlgorithm("SHA256withRSA");
			
			long now = System.currentTimeMillis();
			Date from_date = new Date(now);

			gen.setNotBefore(from_date);

			// add years to the after date of the generated certificate
			Calendar cal = new GregorianCalendar();
			cal.setTime(from_date);
			cal.add(Calendar.YEAR, years);
			Date to_date = cal.getTime();

			
			gen.setNotAfter(to_date);

			// A new serial distinguishes the renewed certificate from oldCert even though key and
			// subject are the same.
			gen.setSerialNumber(generateSerialNumber());

			gen.setSignatureAlgorithm("SHA256withRSA");

			// set x500 subject dn as issuer dn from the certificate authority
			// used to sign
			gen.setIssuerDN(ca_cert.getSubjectX500Principal());

			// sign the user's certificate
			X509Certificate cert = gen.generateX509Certificate(ca_keypair
					.getPrivate());

			StringWriter sw = new StringWriter();

			PEMWriter pw = new PEMWriter(sw);

			pw.writeObject(cert);

			pw.close();

			String cert_pem = sw.toString();
			
			// The new PEM replaces whatever certificate cert2sign held before.
			cert2sign.setCertificate(cert_pem);

			cert2sign.setSerial(cert.getSerialNumber().toString(16));

			// set the user who signed the certificate
			cert2sign.setCreatedBy(signer);

			// certificate may now be used for login
			cert2sign.setMayLogin(true);
			
			cert2sign.setMaySign(true);
			
			
			// set new dates in the certificate
			cert2sign.setValidFrom(from_date);
			cert2sign.setValidTo(to_date);

		
			return cert2sign;

		} catch (CertificateException e) {
			throw new CDESCertificateException(e);
		} catch (InvalidKeyException e) {
			throw new CDESCertificateException(e);
		
		} catch (IOException e) {
			throw new CDESCertificateException(e);
		} catch (SecurityException e) {
			throw new CDESCertificateException(e);
		} catch (SignatureException e) {
			throw new CDESCertificateException(e);
		}
		finally
		{
			// Both parsers are closed here on every path.
			try {
				if ( certParser != null)
				certParser.close();
				if ( caParser != null)
					caParser.close();
			} catch (IOException e) {
				throw new CDESCertificateException("Verifying PKCS7 Signature", e);
			}
		}

		}

	/**
	 * Builds an unsigned certificate entity for requester around a private key PEM supplied by the
	 * caller. It uses the same escaped DN as generateCertificateRequest, but generates no keys and
	 * attaches no certificate request. signCertificateDirectly reads back the DN set here.
	 */
	@Override
	public CDESCertificate generateDirectCertificate(OrganisationPerson requester, String privkey) {
		

		// generate the subject DN of the certificate
		String name = "CN="
				+ requester.getPerson().getCommonName().replace("+", "*")
						.replace(",", ";")
				+ ", O="
				+ requester.getOrganisation().getName().replace("+", "*")
						.replace(",", ";") + ", C="
				+ requester.getCountry().getCode2().toUpperCase();

		// The same '+' and ',' replacement as in generateCertificateRequest gives identical DNs
		// for the same requester on both paths.
		X509Name xName = new X509Name(name);

		X509Principal subject = new X509Principal(xName);


		
			CDESCertificate cert = new CDESCertificate();
			// no certificate created yet
			cert.setCertificate(null);

			cert.setDn(subject.toString());

			cert.setCreatedBy(requester);

			// user may log in only when his/her certificate has been signed
			// certificate not yet open
			cert.setMayLogin(false);

			
			
			cert.setMaySign(false);

			cert.setOrganisationPerson(requester);

			// privkey is stored as given; nothing here checks its format or that it matches any
			// certificate.
			cert.setPrivateKey(privkey);

			cert.setSerial(null);

			// validFrom marks creation time until signCertificateDirectly replaces it with the
			// certificate's notBefore.
			cert.setValidFrom(new Date());

			cert.setValidTo(null);

			return cert;
	
	}

	/**
	 * Re-issues a certificate for the public key in oldCert's PEM, under the DN already stored in
	 * cert2sign. ca_password must open the CA's private key.
	 */
	@Override
	public CDESCertificate signCertificateDirectly(CDESCertificate cert2sign,
			CDESCertificateAuthority ca, String ca_password, OrganisationPerson signer,
			int duration_years, CDESCertificate oldCert) throws CDESCertificateException, WrongPasswordException {
PEMParser certParser = null;
		
		PEMParser caParser = null;
		try {
			// open the private key of the authority
			KeyPair ca_keypair = KeyHelper.openKeyPair(ca.getPrivateKey(),
					ca_password);
			
			
			
			StringReader caReader = new StringReader(ca.getCertificate());
			caParser = new PEMParser(caReader);
			Object caObject = caParser.readObject();
			X509CertificateHolder caCertHolder = (X509CertificateHolder) caObject;
			X509Certificate ca_cert = new JcaX509CertificateConverter()
					.setProvider("BC").getCertificate(caCertHolder);
			
			
		

			X509V3CertificateGenerator gen = new X509V3CertificateGenerator();

			
			// read the old certificate to take over its public key
			StringReader certReader = new StringReader(oldCert.getCertificate());
			// Only oldCert's public key is used; the subject comes from cert2sign's stored DN
			// instead.
			certParser = new PEMParser(certReader);
			Object certObject = certParser.readObject();
			X509CertificateHolder certHolder = (X509CertificateHolder) certObject;
			X509Certificate x509Cert = new JcaX509CertificateConverter()
					.setProvider("BC").getCertificate(certHolder);

		

			// A critical cA=false, as in signCertificateRequest, makes the result an end-entity
			// certificate.
			gen.addExtension(X509Extensions.BasicConstraints, true,
					new BasicConstraints(false));

			gen.setPublicKey(x509Cert.getPublicKey());

			// cert2sign.getDn() must be a DN string X509Name can parse, such as the X509Principal
			// string that generateDirectCertificate stores.
			gen.setSubjectDN(new X509Name(cert2sign.getDn()));

			

			
			long now = System.currentTimeMillis();
			Date from_date = new Date(now);

			gen.setNotBefore(from_date);

			// add years to the after date of the generated certificate
			Calendar cal = new GregorianCalendar();
			cal.setTime(from_date);
			cal.add(Calendar.YEAR, duration_years);
			Date to_date = cal.getTime();

			
			gen.setNotAfter(to_date);

			gen.setSerialNumber(generateSerialNumber());

			gen.setSignatureAlgorithm("SHA256withRSA");

			// set x500 subject dn as issuer dn from the certificate authority
			// used to sign
			gen.setIssuerDN(ca_cert.getSubjectX500Principal());

			// sign the user's certificate
			X509Certificate cert = gen.generateX509Certificate(ca_keypair
					.getPrivate());

			StringWriter sw = new StringWriter();

			PEMWriter pw = new PEMWriter(sw);

			pw.writeObject(cert);

			pw.close();

			String cert_pem = sw.toString();
			
			cert2sign.setCertificate(cert_pem);

			// oldCert's request record is carried over, so the new entity points at the same
			// request as the certificate it re-issues.
			cert2sign.setCertificateRequest(oldCert.getCertificateRequest());
			
			
			cert2sign.setSerial(cert.getSerialNumber().toString(16));

			// set the user who signed the certificate
			cert2sign.setCreatedBy(signer);

			// certificate may now be used for login
			cert2sign.setMayLogin(true);
			
			cert2sign.setMaySign(true);
			
			
			// set new dates in the certificate
			cert2sign.setValidFrom(from_date);
			cert2sign.setValidTo(to_date);

			
			
			return cert2sign;

		} catch (CertificateException e) {
			throw new CDESCertificateException(e);
		} catch (InvalidKeyException e) {
			throw new CDESCertificateException(e);
		
		} catch (IOException e) {
			throw new CDESCertificateException(e);
		} catch (SecurityException e) {
			throw new CDESCertificateException(e);
		} catch (SignatureException e) {
			throw new CDESCertificateException(e);
		}
		finally
		{
			// Closes the CA parser on every path.
			try {
				if ( caParser != null)
					caParser.close();
			} catch (IOException e) {
				throw new CDESCertificateException("Verifying PKCS7 Signature", e);
			}
		}

		}

}
