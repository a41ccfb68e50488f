/*
 * Describes one project: id, code, names, comment, a kilometre range from kmFrom to kmTo, an int
 * status and a network. It also declares int constants for project status and for access levels.
 * The accessors only read and write fields, and the status field is a plain int that none of these
 * constants are checked against.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class ProjectDTO implements Serializable {
	
	private static final long serialVersionUID = -1467392696842882506L;
	/**
	 * Status codes run from 0 to 7 and then jump to 10. The constructor and setStatus accept any
	 * int, including values outside this set.
	 */
	public static final int STATUS_ACTIVE = 0; 
	public static final int STATUS_ARCHIVING_REQUESTED = 1;
	public static final int STATUS_ARCHIVED = 2;
	public static final int STATUS_DATAFILES_DELETED = 3;
	public static final int STATUS_RESTORATION_REQUESTED = 4;
	public static final int STATUS_RESTORED = 5;
	public static final int STATUS_INACTIVE = 6;
	public static final int STATUS_UNFINISHED = 7;
	
	public static final int STATUS_PLANNINGNOTIFICATIONPROJECT = 10;
	
	/**
	 * Access levels 0 to 4 use the same numbers as status codes, so a bare int cannot tell a
	 * status from an access level.
	 */
	public static final int ACCESS_INVISIBLE = 0;
	public static final int ACCESS_READ_ONLY = 1;
	public static final int ACCESS_READ_WRITE = 2;
	
	public static final int ACCESS_INVISIBLE_FORNONADMIN = 3;
	public static final int ACCESS_READ_ONLY_FORNONADMIN = 4;
	
	private Integer id;
	private String code;
	private String name;
	private String stretchName;
	private String comment;
	private String routeName;
	/**
	 * Stored as floats, with no check that kmFrom is at most kmTo.
	 */
	private float kmFrom;
	private float kmTo;
	private int status;
	
	private NetworkDTO network;
	
	/**
	 * Private and not called in the shown code, hence the suppressed warning. An instance made
	 * through it has status 0, which equals STATUS_ACTIVE, along with null references and zero
	 * kilometres.
	 */
	@SuppressWarnings("unused")
	private ProjectDTO() {	};
	
	public ProjectDTO(Integer id, String code, String name, String stretchName, String comment, String routeName,
			float kmFrom, float kmTo, int status, NetworkDTO network) {
		super();
		this.id = id;
		this.code = code;
		this.name = name;
		this.stretchName = stretchName;
		this.comment = comment;
		this.routeName = routeName;
		this.kmFrom = kmFrom;
		this.kmTo = kmTo;
		this.status = status;
		this.network = network;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStretchName() {
		return stretchName;
	}
	public void setStretchName(String stretchName) {
		this.stretchName = stretchName;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public float getKmFrom() {
		return kmFrom;
	}
	public void setKmFrom(float kmFrom) {
		this.kmFrom = kmFrom;
	}
	public float getKmTo() {
		return kmTo;
	}
	public void setKmTo(float kmTo) {
		this.kmTo = kmTo;
	}
	public NetworkDTO getNetwork() {
		return network;
	}
	public void setNetwork(NetworkDTO network) {
		this.network = network;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
