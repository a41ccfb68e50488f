/*
 * Decides whether a person must sign the current user policy version, based on the versions
 * recorded in their signed certificate requests and on where the current time falls relative to a
 * configured deadline. Without a deadline every person is up to date; otherwise a warning window
 * of a set number of days runs up to the deadline, and expiry follows it.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.sec.UserPolicyStatus;
import at.cdes.bo.data.certificate.CertificateRequest;
import at.cdes.bo.sec.TapestryUserPolicyStatusChecker;
import at.cdes.db.dao.CertificateDAO;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

public class TapestryUserPolicyStatusCheckerImpl implements TapestryUserPolicyStatusChecker {

	private CertificateDAO certificateDAO;
	private Instant userPolicyDeadline;
	private Long userPolicyDeadlineInterval;
	private Integer userPolicyVersion;
	
	public void setCertificateDAO(CertificateDAO certificateDAO) {
		this.certificateDAO = certificateDAO;
	}
	
	public void setUserPolicyDeadline(String userPolicyDeadline) {
		if(userPolicyDeadline != null && userPolicyDeadline.length() > 0) {
			// The pattern is day.month.year; adding one day and taking start of day in the system
			// zone makes the whole deadline day count as before the deadline.
			this.userPolicyDeadline = LocalDate.parse(userPolicyDeadline, DateTimeFormatter.ofPattern("dd.MM.yyyy")).plusDays(1L).atStartOfDay(ZoneId.systemDefault()).toInstant();
		}
	}
	
	public void setUserPolicyDeadlineInterval(Long userPolicyDeadlineInterval) {
		this.userPolicyDeadlineInterval = userPolicyDeadlineInterval;
	}
	
	public void setUserPolicyVersion(Integer userPolicyVersion) {
		this.userPolicyVersion = userPolicyVersion;
	}
	
	@Override
	public UserPolicyStatus checkStatus(Integer personId) {
		// A blank or missing deadline string leaves this field null and turns the check off.
		if(userPolicyDeadline == null) {
			return UserPolicyStatus.UP_TO_DATE;
		} else {
			boolean outdated = false;
			List<CertificateRequest> signedUserPolicyVersions = certificateDAO.getSignedUserPolicyVersionsForPerson(personId);
			// Outdated if any signed record lacks a version or is below the configured one; an
			// empty list leaves it false, giving UP_TO_DATE.
			for(CertificateRequest signedUserPolicyVersion : signedUserPolicyVersions) {
				Integer mostRecentSignedVersion = signedUserPolicyVersion.getRequestPdfUploadVersion();
				outdated |= (mostRecentSignedVersion == null || mostRecentSignedVersion < userPolicyVersion);
			}
			
			// The warning window opens this many days before the deadline instant, e.g. 7 days for
			// an interval of 7.
			Instant shownDeadline = ChronoUnit.DAYS.addTo(userPolicyDeadline, -userPolicyDeadlineInterval);
			
			// Both window ends are inclusive; after the deadline an outdated person is EXPIRED
			// instead.
			if(outdated && Instant.now().compareTo(shownDeadline) >= 0 && Instant.now().compareTo(userPolicyDeadline) <= 0) {
				return UserPolicyStatus.WARN;
			} else if(outdated && Instant.now().compareTo(userPolicyDeadline) > 0){
				return UserPolicyStatus.EXPIRED;
			} else {
				return UserPolicyStatus.UP_TO_DATE;
			}
		}
	}
	
}
