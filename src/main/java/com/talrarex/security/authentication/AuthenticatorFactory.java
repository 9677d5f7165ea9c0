/*
 * Picks the authenticator from the principal's domain id. No id means a local account; otherwise
 * the domain is loaded by that id, which must be numeric, for an LDAP bind.
 */
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.util.SpringContext;

import javax.servlet.http.HttpSession;

public class AuthenticatorFactory {

	/** An LDAP authenticator for a domain principal, else the database one. */
	public static Authenticator getAuthenticator(WorkflowPrincipal principal, HttpSession session) {
		if (principal.getDomainId() == null) {
			return new DatabaseAuthenticator(principal, session);
		}
		return new LdapAuthenticator(principal, session,
				SpringContext.getBean(DomainService.class).getDomain(Long.valueOf(principal.getDomainId())));
	}
}
