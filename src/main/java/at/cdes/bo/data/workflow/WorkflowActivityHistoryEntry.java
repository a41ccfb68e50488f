/*
 * An activity subclass that adds an int type code, with six constants from 0 to 5, and an
 * administrative flag.
 */
package at.cdes.bo.data.workflow;

/**
 * Nicht aktive Aktivitäten dienen lediglich der Erzeugung eines Historieneintrags
 */
public class WorkflowActivityHistoryEntry extends WorkflowActivity {

	private static final long serialVersionUID = 2615884065549910080L;
	
	public static final int TYPE_GENERAL = 0;
	public static final int TYPE_TOKEN_CREATED = 1;
	public static final int TYPE_TOKEN_DELETED = 2;
	public static final int TYPE_INTERMEDIATE_RESULT_REQUESTED = 3;
	public static final int TYPE_STATUS_CHANGE = 4;
	public static final int TYPE_WORKFLOW_INITIALIZED = 5;
	
	/**
	 * This is a primitive boolean, so it is false unless it is set.
	 */
	private boolean administrative;
	
	/**
	 * The value is not checked against the constants, and when unset it is 0, which equals
	 * TYPE_GENERAL.
	 */
	private int type;

	public boolean isAdministrative() {
		return administrative;
	}

	public void setAdministrative(boolean administrative) {
		this.administrative = administrative;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
