/*
 * Creates and checks CMS/PKCS#7 SignedData signatures with Bouncy Castle, using an application
 * certificate object that holds a PEM certificate and a password-protected private key. Signing
 * opens the key pair, parses the certificate, signs with SHA256withRSA and encapsulates the
 * content together with the signer certificate. createSignature stores the result as PEM text in a
 * CDESSignature, and verifySignature parses that text back and checks it against the signature's
 * content and certificate. Verification succeeds as soon as any signer in the SignedData verifies
 * against the supplied certificate. Every checked library failure is wrapped in
 * SignatureCalculatorException.
 */
package at.cdes.bo.sec.signature;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.SignatureCalculatorType;
import at.cdes.bo.sec.certificate.KeyHelper;
import at.cdes.service.exception.WrongPasswordException;

import java.io.IOException;
import java.io.StringReader;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;

public class PKCS7SignatureCalculatorV1 implements SignatureCalculator 
{

	/**
	 * Written by setSignatureType and copied into each CDESSignature; it stays null until that
	 * setter is called.
	 */
	private SignatureCalculatorType signatureType;
	static Logger logger = Logger.getLogger("PKCS7SignatureCalculatorV1");

	/**
	 * Returns the DER encoding of a SignedData whose content is encapsulated. A
	 * WrongPasswordException from opening the key pair passes to the caller uncaught, unlike in
	 * getSignature2.
	 */
	public byte[] getSignature(byte[] bytes, CDESCertificate cert, String password) throws SignatureCalculatorException, WrongPasswordException 
	{
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		PEMParser pr = null;
		
		try
		{
			KeyPair kp =  KeyHelper.openKeyPair(cert.getPrivateKey(), password);
			PrivateKey privKey = kp.getPrivate();
			StringReader sr = new StringReader(cert.getCertificate());
			pr= new PEMParser(sr);
			// The first PEM object must be a certificate, or the cast throws a ClassCastException
			// that none of the catch blocks handle.
			Object o = pr.readObject();
			X509CertificateHolder  x509CertHolder = (X509CertificateHolder)o;
		    X509Certificate x509Cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509CertHolder);

			
			 // Each "BC" lookup needs the Bouncy Castle provider to be registered with the JCA;
			 // otherwise the builders fail.
			 ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(privKey);
				    
		    gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
		    	     new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(contentSigner, x509Cert));

		    // Adding the signer certificate lets a verifier find it inside the SignedData.
		    List certList = new ArrayList();
		    certList.add(x509Cert);

			Store certs = new JcaCertStore(certList);		    
		    gen.addCertificates(certs);
		    CMSProcessableByteArray content = new CMSProcessableByteArray(bytes);
		    // Passing true encapsulates the content, so the encoded SignedData carries the signed
		    // bytes as well as the signature.
		    CMSSignedData data = gen.generate(content, true);
		    logger.info("signed content ="+	data.getSignedContent().getContent());
		    return data.getEncoded();
		}
		catch (OperatorCreationException e)
		{
			throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
		}
		catch (CertificateException e)
		{
			throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
		}
		catch (CMSException e) 
		{
			throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
		}
		catch (IOException e) 
		{
			throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
		}
		
		finally
		{
			
			// An IOException thrown while closing replaces whatever result or exception the try
			// block produced.
			try {
				if (pr != null)
					pr.close();
			} catch (IOException e)
			{
				throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
			}

		}
		
		
	}
	
	/**
	 * Treats the signature bytes as SignedData with data2verify as its signed content. It returns
	 * true at the first signer that verifies with the given certificate, and false when none do.
	 */
	public boolean verify(byte[] signature, byte[] data2verify, CDESCertificate cert) throws SignatureCalculatorException 
	{
		// Supplying the content here lets detached signatures verify as well as encapsulated ones.
		CMSProcessableByteArray content = new CMSProcessableByteArray(data2verify);
		PEMParser pr = null;
		try 
		{
			CMSSignedData data = new CMSSignedData(content, signature);
			SignerInformationStore signers = data.getSignerInfos();
			Collection c = signers.getSigners();
			Iterator it = c.iterator();

			StringReader sr = new StringReader(cert.getCertificate());
			pr= new PEMParser(sr);
			Object o = pr.readObject();
			X509CertificateHolder  x509CertHolder = (X509CertificateHolder)o;	
			X509Certificate x509Cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509CertHolder);

			while (it.hasNext()) 
			{
				SignerInformation signer = (SignerInformation) it
						.next();
				logger.info("signer = "+signer.getSID());
				if (signer
						.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(x509Cert))) 
				{
					return true;
				}
			}
			// This is logged whenever no signer verified, including when signers were present but
			// all failed.
			logger.warn("has no signers");
			return false;
		}
		catch (CMSException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		}
		catch (CertificateException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		}
		catch (OperatorCreationException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		}
		catch (IOException e)
		{
			throw new SignatureCalculatorException("Verifying PKCS7 Signature", e);
		}
		finally
		{
			try {
				if (pr != null)
					pr.close();
			} catch (IOException e) {
				throw new SignatureCalculatorException("Verifying PKCS7 Signature", e);
			}
		}
	}

	/**
	 * Reads its PEM input from cert.getCertificate(), which must hold a PKCS7 ContentInfo followed
	 * by a certificate in that order. The ContentInfo is rebuilt as SignedData over data2verify.
	 */
	public boolean verify(String signature, byte[] data2verify, CDESCertificate cert) throws SignatureCalculatorException 
	{
		CMSProcessableByteArray content = new CMSProcessableByteArray(data2verify);
		
		PEMParser pr= null;
		try 
		{
			StringReader sr = new StringReader(cert.getCertificate());
			pr= new PEMParser(sr);
			Object o = pr.readObject();
			ContentInfo info = (ContentInfo)o;
			CMSSignedData data = new CMSSignedData(content, info.getEncoded());
			SignerInformationStore signers = data.getSignerInfos();
			Collection c = signers.getSigners();
			Iterator it = c.iterator();

			// The second readObject continues in the same stream, after the PKCS7 block read
			// above.
			o = pr.readObject();
			X509CertificateHolder  x509CertHolder = (X509CertificateHolder)o;
			X509Certificate x509Cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509CertHolder);
			
			while (it.hasNext()) 
			{
				SignerInformation signer = (SignerInformation) it
						.next();
				logger.info("signer = "+signer.getSID());
				if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
					      .setProvider("BC").build(x509Cert))) 
				{
					return true;
				}
			}
			logger.warn("has no signers");
			return false;
		} 
		catch (CMSException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		} 
		catch (CertificateException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		}
		catch (OperatorCreationException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		}
		catch (IOException e) 
		{
			throw new SignatureCalculatorException("Verifying PKCS7 Signature", e);
		}
		finally
		{
			try {
				if (pr != null)
					pr.close();
			} catch (IOException e) {
				throw new SignatureCalculatorException("Verifying PKCS7 Signature", e);
			}
		}
	}

	/**
	 * Builds the same encapsulated SHA256withRSA SignedData as getSignature but returns the
	 * CMSSignedData object, and wraps a wrong password in SignatureCalculatorException.
	 */
	public CMSSignedData getSignature2(byte[] bytes, CDESCertificate cert, String password) throws SignatureCalculatorException 
	{
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		PEMParser pr = null;
		
		try
		{
			KeyPair kp =  KeyHelper.openKeyPair(cert.getPrivateKey(), password);
			PrivateKey privKey = kp.getPrivate();
			StringReader sr = new StringReader(cert.getCertificate());
			pr= new PEMParser(sr);
			Object o = pr.readObject();
			X509CertificateHolder  x509CertHolder = (X509CertificateHolder)o;
		    X509Certificate x509Cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509CertHolder);

		    // This reader is never passed to a parser; the readObject below continues in the
		    // signer-certificate parser.
		    sr = new StringReader(cert.getCertificateAuthority().getCertificate());
		    o = pr.readObject();
		    
			 ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(privKey);
				    
		    gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
		    	     new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(contentSigner, x509Cert));

		    List certList = new ArrayList();
		    certList.add(x509Cert);

			Store certs = new JcaCertStore(certList);		    
		    gen.addCertificates(certs);

		    
		    List list = new ArrayList();
		    list.add(x509Cert);

		    
			
		    CMSProcessableByteArray content = new CMSProcessableByteArray(bytes);
		    CMSSignedData data = gen.generate(content, true);
		    logger.info("signed content ="+	data.getSignedContent().getContent());
		    return data;
		}
		catch (CMSException e) 
		{
			throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
		}
		catch (CertificateException e)
		{
			throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
		}
		catch (OperatorCreationException e)
		{
			throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
		}
		catch (IOException e) 
		{
			throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
		}
		catch (WrongPasswordException e) 
		{
			throw new SignatureCalculatorException("Calculating PKCS7 Signature", e);
		}
		finally
		{
			try {
				if (pr != null)
					pr.close();
			} catch (IOException e) 
			{
				throw new SignatureCalculatorException("Verifying PKCS7 Signature", e);
			}
		}
	}

	/**
	 * Verifies a SignedData that carries its own encapsulated content, so no external data is
	 * involved. As in the other verify methods, the first signer that checks out returns true.
	 */
	public boolean verify(ContentInfo info, CDESCertificate cert) throws SignatureCalculatorException 
	{
		PEMParser pr= null;
		try 
		{
			// Re-encoding the ContentInfo lets CMSSignedData parse it from bytes.
			CMSSignedData data = new CMSSignedData(info.getEncoded());
			SignerInformationStore signers = data.getSignerInfos();
			Collection c = signers.getSigners();
			Iterator it = c.iterator();

			StringReader sr = new StringReader(cert.getCertificate());
			pr= new PEMParser(sr);
			Object o = pr.readObject();
			X509CertificateHolder  x509CertHolder = (X509CertificateHolder)o;
			X509Certificate x509Cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509CertHolder);
			
			while (it.hasNext()) 
			{
				SignerInformation signer = (SignerInformation) it
						.next();
				logger.info("signer = "+signer.getSID());
				if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
					      .setProvider("BC").build(x509Cert))) 
				{
					return true;
				}
			}
			logger.warn("has no signers");
			return false;
		} 
		catch (CMSException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		} 
		catch (CertificateException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		}
		catch (OperatorCreationException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		}
		catch (IOException e) 
		{
			throw new SignatureCalculatorException("Verifying PKCS7 Signature", e);
		}
		finally
		{
			try {
				if (pr != null)
					pr.close();
			} catch (IOException e) {
				throw new SignatureCalculatorException("Verifying PKCS7 Signature", e);
			}
		}
	}

	
	/**
	 * Signs the platform-default-charset bytes of content and stores the PEM-armoured PKCS7
	 * together with the participant, current time, certificate and configured type.
	 * verifySignature later reads content the same way, so both sides depend on the same default
	 * charset.
	 */
	@Override
	public CDESSignature createSignature(ProjectParticipant pp,	String content, CDESCertificate cert, String password) throws SignatureCalculatorException, WrongPasswordException 
	{
		CDESSignature sign = new CDESSignature();
		sign.setProjectParticipant(pp);
		sign.setTime(new Date(System.currentTimeMillis()));
		sign.setType(this.signatureType);
		sign.setContent(content);
		sign.setCertificate(cert);
		sign.setSignature(getPKCS7String(getSignature(content.getBytes(), cert, password)));
		return sign;
	}

	/**
	 * Base64-encodes the content and wraps it in BEGIN/END PKCS7 lines with at most 64 characters
	 * per line. For example, 100 Base64 characters give a line of 64 (i=0), then a line of 36
	 * (i=64), and the loop stops at i=128. Empty input writes only the two armour lines.
	 */
	public String getPKCS7String(byte[] content)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("-----BEGIN PKCS7-----\n");	
		char[] buf = new char[64];
		byte[] bytes = Base64.encode(content);
		for (int i = 0; i < bytes.length; i += buf.length) 
		{
			int index = 0;
			// The inner loop stops early on the last, shorter chunk, and append uses index so that
			// no stale characters from the previous chunk are copied.
			while (index != buf.length) 
			{
				if ((i + index) >= bytes.length) {
					break;
				}
				// Base64 output is plain ASCII, so casting each byte to char maps it exactly.
				buf[index] = (char) bytes[i + index];
				index++;
			}

			buffer.append(buf, 0, index);
			buffer.append("\n");
		}
		buffer.append("-----END PKCS7-----\n");	

		return buffer.toString();
	}
	
	@Override
	public void setSignatureType(SignatureCalculatorType signatureType) 
	{
		this.signatureType = signatureType;		
	}

	/**
	 * Parses the PEM text stored in the signature into a ContentInfo and hands its encoding to
	 * verify(byte[], byte[], CDESCertificate) together with the stored content and certificate. A
	 * CMS or certificate failure surfaces from that call as a SignatureCalculatorException.
	 */
	@Override
	/**
	 * Signature für alles was in CDESSignature steht checken. Abdecken
	 * moeglicher Argumente.
	 */
	public boolean verifySignature(CDESSignature sign)
			throws SignatureCalculatorException 
	{
		PEMParser pemParser = null;
		try 
		{
			
			StringReader sr = new StringReader(sign.getSignature());
			pemParser = new PEMParser(sr);
			// The cast throws ClassCastException if the first PEM block is not PKCS7 SignedData.
			ContentInfo info = (ContentInfo) pemParser.readObject();
			return verify(info.getEncoded(), sign.getContent().getBytes(), sign.getCertificate());
		} 
		catch (IOException e) 
		{
			throw new SignatureCalculatorException(
					"Verify Signature", e);
		}
		finally
		{
			try {
				if (pemParser != null)
					pemParser.close();
			} catch (IOException e) {
				throw new SignatureCalculatorException("Verifying PKCS7 Signature", e);
			}
		}

	}
}
