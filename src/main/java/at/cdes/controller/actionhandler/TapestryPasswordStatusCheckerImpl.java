/*
 * Classifies a person's password age, in whole days since the last change, as VALID, WARN or
 * EXPIRED using a maximum age and a warning interval given in days.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.sec.PasswordStatus;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.sec.TapestryPasswordStatusChecker;
import at.cdes.db.dao.PersonDAO;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

public class TapestryPasswordStatusCheckerImpl implements TapestryPasswordStatusChecker {
	private Long passwordMaxAge;
	private Long passwordExpireInterval;
	private PersonDAO personDAO;
	
	public void setPasswordMaxAge(Long passwordMaxAge) {
		this.passwordMaxAge = passwordMaxAge;
	}
	
	public void setPasswordExpireInterval(Long passwordExpireInterval) {
		this.passwordExpireInterval = passwordExpireInterval;
	}
	
	
	public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}
	
	@Override
	public PasswordStatus checkPasswordStatus(Integer personId) {
		Person person = personDAO.get(personId);
		// A maximum age of 0 turns expiry off for everyone.
		if(passwordMaxAge == 0L) {
			return PasswordStatus.VALID;
		} else if(person.getLastPasswordChangeTs() == null) {
			return PasswordStatus.WARN;
		} else {
			// Example with max age 90 and interval 14: under 76 days is VALID, 76 to 90 is WARN,
			// 91 or more is EXPIRED.
			Long days = ChronoUnit.DAYS.between(Instant.ofEpochMilli(person.getLastPasswordChangeTs()), Instant.now());
			if(days < (passwordMaxAge-passwordExpireInterval)) {
				return PasswordStatus.VALID;
			} else if(days <= passwordMaxAge) {
				return PasswordStatus.WARN;
			} else {
				return PasswordStatus.EXPIRED;
			}
		}
	}
}
