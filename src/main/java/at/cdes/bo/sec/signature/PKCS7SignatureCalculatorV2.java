/*
 * Signs text as a CMS/PKCS#7 SignedData with SHA1withRSA and checks such signatures, using
 * BouncyCastle's "BC" provider, which must be registered. getSignature opens the key pair from the
 * certificate's stored private key with the password. It embeds both the content and the signer
 * certificate in the result. createSignature wraps that DER in a base64 PEM block and stores it on
 * a new CDESSignature together with the content, certificate and the type set earlier through
 * setSignatureType. verifySignature parses that PEM back, requires the embedded content to equal
 * the stored content, and then lets verify check the signer infos against the stored certificate.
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
import java.util.Arrays;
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

public class PKCS7SignatureCalculatorV2 implements SignatureCalculator {

	/**
	 * Set by the factory right after instantiation and copied into each created CDESSignature; it
	 * stays null until setSignatureType runs.
	 */
	private SignatureCalculatorType signatureType;
	static Logger logger = Logger.getLogger(PKCS7SignatureCalculatorV2.class);

	/**
	 * KeyHelper.openKeyPair may throw WrongPasswordException, which passes through unwrapped. Only
	 * the first PEM object of the certificate string is read. The returned bytes are the DER
	 * encoding of the whole SignedData.
	 */
	public byte[] getSignature(byte[] b, CDESCertificate cert, String pass)
			throws SignatureCalculatorException, WrongPasswordException {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		PEMParser pemParser = null;
		try {
			KeyPair keyPair = KeyHelper
					.openKeyPair(cert.getPrivateKey(), pass);
			PrivateKey privKey = keyPair.getPrivate();
			StringReader sr = new StringReader(cert.getCertificate());
			pemParser = new PEMParser(sr);
			Object object = pemParser.readObject();
			// The PEM must hold a certificate; any other object makes this cast throw
			// ClassCastException, which none of the catch blocks below handle.
			X509CertificateHolder x509CertHolder = (X509CertificateHolder) object;
			X509Certificate x509Cert = new JcaX509CertificateConverter()
					.setProvider("BC").getCertificate(x509CertHolder);
			ContentSigner sha1Signer = (new JcaContentSignerBuilder(
					"SHA1withRSA")).setProvider("BC").build(privKey);

			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider("BC")
							.build()).build(sha1Signer, x509Cert));
			List<X509Certificate> certList = new ArrayList<X509Certificate>();
			certList.add(x509Cert);
			// The signer certificate goes into the SignedData so that readers of the blob can find
			// it without looking it up elsewhere.
			Store certs = new JcaCertStore(certList);
			generator.addCertificates(certs);
			CMSProcessableByteArray content = new CMSProcessableByteArray(b);
			// Passing true encapsulates b inside the SignedData; verifySignature depends on this
			// because it compares getSignedContent with the stored text.
			CMSSignedData s = generator.generate(content, true);
			return s.getEncoded();

		} catch (OperatorCreationException e) {
			throw new SignatureCalculatorException(
					"Calculating PKCS7 Signature", e);
		} catch (CertificateException e) {
			throw new SignatureCalculatorException(
					"Calculating PKCS7 Signature", e);
		} catch (CMSException e) {
			throw new SignatureCalculatorException(
					"Calculating PKCS7 Signature", e);
		} catch (IOException e) {
			throw new SignatureCalculatorException(
					"Calculating PKCS7 Signature", e);
		}
		finally {
			// Closing happens even after a return or an exception; a failed close throws from
			// finally, and that replaces whatever result or exception was pending.
			try {
				if (pemParser != null){
					pemParser.close();
				}
			} catch (IOException e) {
				throw new SignatureCalculatorException(
						"Verifying PKCS7 Signature", e);
			}
		}
	}

	/**
	 * Returns true as soon as one signer info verifies against the public key of the given
	 * certificate. It returns false when none do or when there are no signers. Parsing and
	 * operator failures are wrapped in SignatureCalculatorException.
	 */
	public boolean verify(ContentInfo info, CDESCertificate cert)
			throws SignatureCalculatorException {
		PEMParser pemParser = null;
		try {
			// The ContentInfo is re-encoded to bytes so that CMSSignedData can parse it as a full
			// SignedData structure.
			CMSSignedData signedData = new CMSSignedData(info.getEncoded());
			SignerInformationStore signers = signedData.getSignerInfos();
			Collection<SignerInformation> signerCollection = signers
					.getSigners();
			Iterator<SignerInformation> it = signerCollection.iterator();
			StringReader sr = new StringReader(cert.getCertificate());
			pemParser = new PEMParser(sr);
			Object object = pemParser.readObject();
			X509CertificateHolder x509CertHolder = (X509CertificateHolder) object;
			X509Certificate x509Cert = new JcaX509CertificateConverter()
					.setProvider("BC").getCertificate(x509CertHolder);
			while (it.hasNext()) {
				SignerInformation signer = it.next();
				if (signer
						.verify(new JcaSimpleSignerInfoVerifierBuilder()
								.setProvider("BC").build(x509Cert))) {
					return true;
				}
			}
			return false;
		} catch (CMSException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		} catch (CertificateException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		} catch (OperatorCreationException e) {
			throw new SignatureCalculatorException(
					"Calculating PKCS7 Signature", e);
		}catch (IOException e) {
			throw new SignatureCalculatorException(
					"Verifying PKCS7 Signature", e);
		}
		finally {
			try {
				if (pemParser != null){
					pemParser.close();
				}
			} catch (IOException e) {
				throw new SignatureCalculatorException(
						"Verifying PKCS7 Signature", e);
			}
		}
	}

	/**
	 * The text is turned into bytes with the platform default charset, the same conversion
	 * verifySignature uses before it compares. The timestamp is the current time when the method
	 * is called.
	 */
	@Override
	public CDESSignature createSignature(ProjectParticipant pp, String content,
			CDESCertificate cert, String pass)
			throws SignatureCalculatorException, WrongPasswordException {
		CDESSignature sign = new CDESSignature();
		sign.setProjectParticipant(pp);
		sign.setTime(new Date(System.currentTimeMillis()));
		sign.setType(signatureType);
		sign.setContent(content);
		sign.setCertificate(cert);
		sign.setSignature(getPKCS7String(getSignature(content.getBytes(), cert,
				pass)));
		return sign;
	}

	/**
	 * Base64-encodes the block and breaks it into lines of at most 64 characters, each ending in a
	 * newline. For example, 100 base64 characters give one line of 64 and one line of 36. An empty
	 * block gives only the header and footer lines.
	 */
	public String getPKCS7String(byte sigBlock[]) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("-----BEGIN PKCS7-----\n");
		char buf[] = new char[64];
		byte bytes[] = Base64.encode(sigBlock);
		for (int i = 0; i < bytes.length; i += buf.length) {
			int j;
			// The inner loop copies until 64 characters are collected or the input ends, so j is
			// the length of the last, shorter line.
			for (j = 0; j != buf.length && i + j < bytes.length; j++)
				buf[j] = (char) bytes[i + j];

			buffer.append(buf, 0, j);
			buffer.append("\n");
		}

		buffer.append("-----END PKCS7-----\n");
		return buffer.toString();
	}

	@Override
	public void setSignatureType(SignatureCalculatorType type) {
		this.signatureType = type;

	}

	@Override
	public boolean verifySignature(CDESSignature sign)
			throws SignatureCalculatorException {
		PEMParser pemParser = null;
		try {
			StringReader sr = new StringReader(sign.getSignature());
			pemParser = new PEMParser(sr);
			// The signature string must be a PEM block that PEMParser returns as a ContentInfo;
			// any other object fails this cast.
			ContentInfo contentInfo = (ContentInfo) pemParser.readObject();
			CMSSignedData signedData = new CMSSignedData(contentInfo);
			// This guard returns false without any cryptographic check when nothing is
			// encapsulated, when no content is stored, or when the bytes differ. A signature that
			// is valid but covers different text is therefore rejected.
			if (signedData.getSignedContent() == null
					|| sign.getContent() == null
					|| !Arrays.equals((byte[]) signedData.getSignedContent().getContent(),
							sign.getContent().getBytes())) {
				return false;
			}
			// Only signer infos that verify with the certificate stored on the signature count as
			// a match.
			return verify(contentInfo, sign.getCertificate());
		} catch (CMSException e) {
			throw new SignatureCalculatorException("Verify Signature", e);
		} catch (IOException e) {
			throw new SignatureCalculatorException("Verify Signature", e);
		} finally{
			try {
				if (pemParser != null){
					pemParser.close();
				}
			} catch (IOException e) {
				throw new SignatureCalculatorException(
						"Verifying PKCS7 Signature", e);
			}
		}
	}

}
