/*
 * Chooses and builds a SignatureCalculator for an object. A SignedObject that already carries a
 * signature uses that signature's type; otherwise the network's configured type is used. Each call
 * creates a fresh instance by reflection and sets its type, and any other kind of object is
 * rejected.
 */
package at.cdes.bo.sec.signature;

import at.cdes.bo.data.SignedObject;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.sec.SignatureCalculatorType;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class SignatureCalculatorFactory implements Serializable {

	static final long serialVersionUID = 1L;
	static Logger logger = Logger.getLogger(SignatureCalculatorFactory.class);

	public SignatureCalculator getSignatureCalculator(Network network, Object o)
			throws SignatureCalculatorException {
		if (o instanceof SignedObject) {
			SignedObject signable = (SignedObject) o;
			// Taking the existing signature's type means verification uses the same kind of
			// calculator that created the signature, even if the network's setting has changed
			// since.
			if (signable.getSignature() != null) {
				return getSignatureCalculator(
						signable.getSignature()
								.getType());
			}
			return getSignatureCalculator(network.getSignatureCalculatorType());
		} else {
			// A null object also ends up here, since instanceof is false for null, and
			// o.getClass() then throws NullPointerException instead of this exception.
			throw new SignatureCalculatorException(
					"No SignatureCalculator found for Class "
							+ o.getClass().getName() + " in Network "
							+ network.getName());
		}
	}

	private SignatureCalculator getSignatureCalculator(
			SignatureCalculatorType type) throws SignatureCalculatorException {
		SignatureCalculator calc = null;
		try {
			// The type name must be the fully qualified name of a SignatureCalculator class with
			// an accessible no-argument constructor. A class that does not implement the interface
			// causes a ClassCastException, which is not wrapped.
			calc = (SignatureCalculator) Class.forName(type.getName())
					.newInstance();
			calc.setSignatureType(type);
		} catch (ClassNotFoundException e) {
			throw new SignatureCalculatorException("Instantiation failed", e);
		} catch (InstantiationException e) {
			throw new SignatureCalculatorException("Instantiation failed", e);
		} catch (IllegalAccessException e) {
			throw new SignatureCalculatorException("Instantiation failed", e);
		}
		return calc;
	}

}
