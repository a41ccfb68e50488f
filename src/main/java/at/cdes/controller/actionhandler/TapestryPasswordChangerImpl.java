/*
 * Replaces a person's password with a BCrypt hash and keeps the previous hash, with the time it
 * was set, as an OldPassword history row. The current hash and timestamp are captured before the
 * person is updated, then the history for that person is trimmed so that only the newest rows
 * within the configured limit remain.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.person.OldPassword;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.sec.TapestryPasswordChanger;
import at.cdes.db.dao.OldPasswordDAO;
import at.cdes.db.dao.PersonDAO;

import java.time.Instant;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.clazzes.util.sec.BCryptPasswordHasher;
import org.clazzes.util.sec.PasswordHasher;

public class TapestryPasswordChangerImpl implements TapestryPasswordChanger {
	private OldPasswordDAO oldPasswordDAO;
	private PersonDAO personDAO;
	private Long maximumNumberOfOldPasswords;
	
	
	public void setOldPasswordDAO(OldPasswordDAO oldPasswordDAO) {
		this.oldPasswordDAO = oldPasswordDAO;
	}
	
	
	public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}
	
	
	public void setMaximumNumberOfOldPasswords(Long maximumNumberOfOldPasswords) {
		this.maximumNumberOfOldPasswords = maximumNumberOfOldPasswords;
	}
	
	@Override
	public void setPassword(Integer personId, String newPassword) {
		Person person = personDAO.get(personId);
		// The snapshot must be taken before setPassword below, or the history row would hold the
		// new hash.
		OldPassword oldPassword = new OldPassword();
		oldPassword.setPerson(person);
		oldPassword.setPassword(person.getPassword());
		oldPassword.setSetTs(person.getLastPasswordChangeTs());
		
		// change password
		PasswordHasher pwhasher = new BCryptPasswordHasher();
		String hashed = pwhasher.hashPassword(newPassword);
		// Stored in epoch milliseconds; the password status checker measures password age from
		// this value.
		person.setLastPasswordChangeTs(Instant.now().toEpochMilli());
		person.setPassword(hashed);
		personDAO.update(person);
		
		// Stays 0 when the limit is null or not positive, in which case every history row of the
		// person, including the one just saved, is deleted.
		int maximumNumberOfOldPasswordsToStore = 0;

		// When the person had no previous password, nothing is saved and no trimming happens.
		if(oldPassword.getPassword() != null && !oldPassword.getPassword().isEmpty()) {
			// save old password
			oldPasswordDAO.save(oldPassword);
			
			// remove all old passwords exceeding the limit
			if(maximumNumberOfOldPasswords != null && maximumNumberOfOldPasswords > 0L) {
				// One slot is taken by the current password, so a limit of 5 keeps 4 old rows.
				maximumNumberOfOldPasswordsToStore = maximumNumberOfOldPasswords.intValue()-1;
			}
			List<OldPassword> allOldPasswords =  oldPasswordDAO.getByPerson(personId);
			if(allOldPasswords.size() > maximumNumberOfOldPasswordsToStore) {
				// Sorts oldest first, with a null timestamp treated as 0 and so placed first.
				Collections.sort(allOldPasswords, new Comparator<OldPassword>() {				
					@Override
					public int compare(OldPassword o1, OldPassword o2) {
						Long tsOne = o1.getSetTs();
						Long tsTwo = o2.getSetTs();
						long diff = (tsOne != null ? tsOne.longValue() : 0L) - (tsTwo != null ? tsTwo.longValue() : 0L);
						if(diff < 0L) {
							return -1;
						} else if(diff > 0L) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				if(allOldPasswords.size() > maximumNumberOfOldPasswordsToStore) {
					// Example: keep 4 and 6 rows gives subList(0, 2), deleting the two oldest.
					List<at.cdes.bo.data.person.OldPassword> oldPasswordsToRemove = allOldPasswords.subList(0, allOldPasswords.size() - maximumNumberOfOldPasswordsToStore);
					for(at.cdes.bo.data.person.OldPassword oldPasswordToRemove : oldPasswordsToRemove) {
						oldPasswordDAO.delete(oldPasswordToRemove);
					}
				}
			}
		}		
	}

}
