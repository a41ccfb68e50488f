/*
 * Chooses the DigestCalculator that hashes a given domain object or class. An object implementing
 * HashedObject that names its own calculator type gets that class built by reflection. Otherwise a
 * chain of type tests maps each supported type to a fresh V1 digester or to the file calculator.
 * The Class overload mirrors the same table but matches exact class names only. Every call returns
 * a new instance, and the network appears only in the error message.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.CDESObject;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.project.ProjectStatusChange;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;

import java.io.File;
import java.io.Serializable;

public class DigestCalculatorFactory implements Serializable {

	/**
	 * Factory to get the correct DigestCalculator
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Resolves by runtime type, and a calculator type stored on the object takes precedence over
	 * the built-in table; a null type falls through to the instanceof chain. Tests run top to
	 * bottom, so an object matching several types gets the first matching calculator. A null o
	 * fails every test and reaches the last branch, where o.getClass() throws
	 * NullPointerException.
	 */
	public DigestCalculator getDigestCalculator(Network network, Object o) throws DigestCalculatorException {
		
		if(o instanceof HashedObject) {
			HashedObject hashable = (HashedObject) o;
			if(hashable.getDigestCalculatorType() != null)
				return getDigestCalculator(hashable.getDigestCalculatorType());
		}

		// for any kind of ObjectListEntry special digesters are needed.
		if(o instanceof ObjectList || o instanceof CDESObject || o instanceof ObjectPlanner) {
			return new ObjectDigesterV1();
		}
		else if(o instanceof DocumentList || o instanceof Document) {
			return new DocumentDigesterV1();
		}	
		else if(o instanceof ReviewCycleEntryResult) {
			return new ReviewCycleEntryResultDigesterV1();
		}
		else if(o instanceof File) {
			return new FileDigestCalculator();
		}
		else if(o instanceof ReviewCyclePositionResult) {
			return new ReviewResultDigesterV1();
		}
		else if(o instanceof ReviewCycleCellConnectionResult) {
			return new ReviewCycleCellConnectionResultDigesterV1();
		}
		else if(o instanceof OrderStep) {
			return new OrderStepDigesterV1();
		}
		else if(o instanceof ProjectStatusChange) {
			return new ProjectStatusChangeDigesterV1();
		}
		else if(o instanceof WorkflowActivityPositionResult) {
			return new WorkflowActivityPositionResultDigesterV1();
		}
		else {
			// Unsupported types end here; the message names the class and the network name, or
			// prints null when no network is given.
			throw new DigestCalculatorException("No DigestCalculator found for Class " + o.getClass().getName() + " in Network " + (network!=null?network.getName():null));
		}
	}
	
	/**
	 * Compares fully qualified names for equality, so a subclass of a listed type is rejected here
	 * even where the object overload would accept it through instanceof. The HashedObject
	 * calculator type is not consulted in this overload.
	 */
	@SuppressWarnings("unchecked")
	public DigestCalculator getDigestCalculator(Network network, Class c) throws DigestCalculatorException {
		
		// for any kind of ObjectListEntry special digesters are needed.
		if(c.getName().equals(ObjectList.class.getName()) || c.getName().equals(CDESObject.class.getName()) || c.getName().equals(ObjectPlanner.class.getName())) {
			return new ObjectDigesterV1();
		}
		else if(c.getName().equals(DocumentList.class.getName()) || c.getName().equals(Document.class.getName())) {
			return new DocumentDigesterV1();
		}	
		else if(c.getName().equals(ReviewCycleEntryResult.class.getName())) {
			return new ReviewCycleEntryResultDigesterV1();
		}
		else if(c.getName().equals(File.class.getName())) {
			return new FileDigestCalculator();
		}
		else if(c.getName().equals(ReviewCyclePositionResult.class.getName())) {
			return new ReviewResultDigesterV1();
		}
		else if(c.getName().equals(ReviewCycleCellConnectionResult.class.getName())) {
			return new ReviewCycleCellConnectionResultDigesterV1();
		}
		else if(c.getName().equals(OrderStep.class.getName())) {
			return new OrderStepDigesterV1();
		}
		else if(c.getName().equals(ProjectStatusChange.class.getName())) {
			return new ProjectStatusChangeDigesterV1();
		}
		else if(c.getName().equals(WorkflowActivityPositionResult.class.getName())) {
			return new WorkflowActivityPositionResultDigesterV1();
		}
		else {
			throw new DigestCalculatorException("No DigestCalculator found for Class " + c.getName() + " in Network " + (network!=null?network.getName():null));
		}
	}
	
	/**
	 * Loads the class named by the type and calls its no-argument constructor. The three checked
	 * reflection failures are wrapped. A class that does not implement DigestCalculator surfaces
	 * as an unwrapped ClassCastException from the cast.
	 */
	private DigestCalculator getDigestCalculator(DigestCalculatorType type) throws DigestCalculatorException {
		try {
			Class c = Class.forName(type.getName());
			DigestCalculator calc = (DigestCalculator) c.newInstance();
			return calc;
		}
		catch(ClassNotFoundException ex) {
			throw new DigestCalculatorException("Instantiation failed",ex);
		}
		catch(InstantiationException ex) {
			throw new DigestCalculatorException("Instantiation failed",ex);
		}
		catch(IllegalAccessException ex) {
			throw new DigestCalculatorException("Instantiation failed",ex);
		}
	}
}
