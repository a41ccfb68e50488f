/*
 * A checked exception for workflow failures, created with or without a message.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class WorkflowException extends Exception implements Serializable {

	private static final long serialVersionUID = 8561758104920254505L;
	
	
	public WorkflowException(){
		super();
	}
	
	public WorkflowException(String msg){
		super(msg);
	}
}
