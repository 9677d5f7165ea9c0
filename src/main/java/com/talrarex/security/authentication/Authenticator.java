/*
 * Base of the credential checks. Subclasses implement authenticate and, on success, call login,
 * which records the method on the principal and stores the user name and domain in the session.
 */
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;

import javax.servlet.http.HttpSession;

/**
 * Checks a principal's credentials; on success the session holds "username" and "domain".
 */
public abstract class Authenticator {

	protected final WorkflowPrincipal principal;

	private final HttpSession session;

	protected Authenticator(WorkflowPrincipal principal, HttpSession session) {
		this.principal = principal;
		this.session = session;
	}

	public abstract boolean authenticate();

	protected boolean login(String username, String domain, WorkflowPrincipal.AuthenticationMethod method) {
		principal.setAuthenticationMethod(method);
		session.setAttribute("username", username);
		session.setAttribute("domain", domain);
		// Always true, so subclasses can return the result of login directly.
		return true;
	}
}
