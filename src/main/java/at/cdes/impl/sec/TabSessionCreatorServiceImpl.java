/*
 * Opens a new tab session for the user behind the HTTP request bound to the current thread and
 * returns the login details the client needs. The request is fetched from ThreadLocalManager under
 * requestThreadLocalKey and checked by the delegate login service. Without a principal it throws
 * LoginRequiredException carrying the delegate's login URL. Otherwise personOperations opens a tab
 * session for the principal's user name, which is registered in the shared session controller
 * before CdesGwtLoginInfo is filled. All collaborators are injected through the setters and must
 * be set before openTabSession runs.
 */
package at.cdes.impl.sec;

import at.cdes.api.guiService.TabSessionCreatorService;
import at.cdes.api.sec.CdesGwtLoginInfo;
import at.cdes.api.sec.CdesPrincipal;
import at.cdes.api.sec.ClientConfiguration;
import at.cdes.api.sec.PasswordStatus;
import at.cdes.api.sec.PersonVariablesDTO;
import at.cdes.api.sec.UserPolicyStatus;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.bo.sec.TapestryPasswordStatusChecker;
import at.cdes.bo.sec.TapestryUserPolicyStatusChecker;
import at.cdes.service.PersonOperations;

import javax.servlet.http.HttpServletRequest;

import org.clazzes.util.aop.ThreadLocalManager;
import org.clazzes.util.http.sec.HttpLoginService;
import org.clazzes.util.http.sec.LoginRequiredException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabSessionCreatorServiceImpl implements TabSessionCreatorService {
	
	private CdesSessionControllerImpl sessionController;

	private ClientConfiguration clientConfiguration;
	
	private HttpLoginService delegate;
	
	private PersonOperations personOperations;

	private String requestThreadLocalKey;
	
	private TapestryPasswordStatusChecker tapestryPasswordStatusChecker;
	
	private TapestryUserPolicyStatusChecker tapestryUserPolicyStatusChecker;
	
	public void setSessionController(CdesSessionControllerImpl sessionController) {
		this.sessionController = sessionController;
	}

	public void setClientConfiguration(ClientConfiguration clientConfiguration) {
		this.clientConfiguration = clientConfiguration;
	}

	public void setDelegate(HttpLoginService delegate) {
		this.delegate = delegate;
	}

	public void setPersonOperations(PersonOperations personOperations) {
		this.personOperations = personOperations;
	}

	public void setRequestThreadLocalKey(String requestThreadLocalKey) {
		this.requestThreadLocalKey = requestThreadLocalKey;
	}

	public void setTapestryPasswordStatusChecker(
			TapestryPasswordStatusChecker tapestryPasswordStatusChecker) {
		this.tapestryPasswordStatusChecker = tapestryPasswordStatusChecker;
	}

	public void setTapestryUserPolicyStatusChecker(
			TapestryUserPolicyStatusChecker tapestryUserPolicyStatusChecker) {
		this.tapestryUserPolicyStatusChecker = tapestryUserPolicyStatusChecker;
	}

	private final static Logger log = LoggerFactory.getLogger(TabSessionCreatorService.class);

	public CdesGwtLoginInfo openTabSession() {
		// The key must match the one under which the current request was bound to this thread.
		HttpServletRequest request = (HttpServletRequest) ThreadLocalManager.getBoundResource(requestThreadLocalKey);
		log.info("Received request [" + request + "] for key [" + requestThreadLocalKey + "] of current thread [" + Thread.currentThread().getName() + "]");
		CdesPrincipal principal = (CdesPrincipal) delegate.checkLogin(request);
		if(principal != null) {
			String userName = principal.getUserName();
			
			TabSession tabSession = personOperations.openTabSession(userName);
			// Registration happens before the person-variables check, so a null return below still
			// leaves this tab session registered.
			this.sessionController.registerTabSession(tabSession);

			Integer personId = tabSession.getPersonId();

			personOperations.getPerson(personId);

			PersonVariablesDTO personVariables = personOperations.getPersonVariablesDTO(personId);
			if(personVariables == null) {
				// Without person variables the caller gets null and never learns the new tab
				// session id.
				return null;
			} else {
				CdesGwtLoginInfo loginInfo = new CdesGwtLoginInfo();
				loginInfo.setTabSessionId(tabSession.getTabSessionId());
				loginInfo.setClientConfig(this.clientConfiguration);
				loginInfo.setPersonVariables(personVariables);
				// Any status other than VALID marks the password as expired.
				loginInfo.setPasswordExpired(tapestryPasswordStatusChecker.checkPasswordStatus(personId) != PasswordStatus.VALID);
				// Likewise, any user-policy status other than UP_TO_DATE counts as expired.
				loginInfo.setUserPolicyExpired(tapestryUserPolicyStatusChecker.checkStatus(personId) != UserPolicyStatus.UP_TO_DATE);
				return loginInfo;
			}
		} else {
			throw new LoginRequiredException(delegate.getLoginUrl());
		}
	}

	
	private ClientConfiguration getClientConfiguration() {
		ClientConfiguration clientConfig = new ClientConfiguration();
		return clientConfig;
	}
}
