/*
 * Holds one login of a person: the person id, a validity window and a session id. The session id
 * is a fresh random UUID string generated by the public constructor. Fields are set only by that
 * constructor; the private no-argument constructor leaves them all null.
 */
package at.cdes.impl.sec;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class LoginSession implements Serializable {

	private static final long serialVersionUID = -6332596726249746162L;

	private Integer personId;

	private String loginSessionId;

	private Date validFrom;

	private Date validTo;

	@SuppressWarnings("unused")
	private LoginSession() {}

	public LoginSession(Integer personId, Date validFrom, Date validTo) {
		this.personId = personId;
		this.loginSessionId = UUID.randomUUID().toString();
		this.validFrom = validFrom;
		this.validTo = validTo;
	}

	public Integer getPersonId() {
		return personId;
	}

	public String getLoginSessionId() {
		return loginSessionId;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

}
