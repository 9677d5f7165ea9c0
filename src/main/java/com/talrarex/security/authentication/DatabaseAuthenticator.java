/*
 * Checks a local account by hashing the given password with UserService. The hash is compared
 * first with the user's stored hash, then with the configured universal-password hash. On success
 * the session holds the account's stored user name and the local domain id.
 */
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/**
 * A local account: the stored password hash, or the universal password, matches.
 */
public class DatabaseAuthenticator extends Authenticator {

	/** The domain id of local accounts. */
	public static final String LOCAL_DOMAIN = "plusworkflow";

	public DatabaseAuthenticator(WorkflowPrincipal principal, HttpSession session) {
		super(principal, session);
	}

	@Override
	public boolean authenticate() {
		UserService userService = ServiceFactory.getUserService();
		User user = userService.getUser(principal.getUsername());
		// An unknown user or a null password fails before any hashing.
		if (user == null || principal.getPassword() == null) {
			return false;
		}
		String hash = userService.hashPassword(principal.getPassword());
		// The user's own hash is compared case-sensitively; the universal hash is compared
		// case-insensitively.
		if (hash.equals(user.getPassword())) {
			return login(user.getUserName(), LOCAL_DOMAIN, WorkflowPrincipal.AuthenticationMethod.PASSWORD);
		}
		String universalHash = SystemProperties.getString(DefinedSystemParameter.UNIVERSAL_PASSWORD_HASH);
		// An empty or unset UNIVERSAL_PASSWORD_HASH turns this second check off.
		if (StringUtils.isNotEmpty(universalHash) && universalHash.equalsIgnoreCase(hash)) {
			return login(user.getUserName(), LOCAL_DOMAIN, WorkflowPrincipal.AuthenticationMethod.UNIVERSAL_PASSWORD);
		}
		return false;
	}
}
