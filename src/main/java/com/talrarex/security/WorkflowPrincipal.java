package com.talrarex.security;

import lombok.Getter;
import lombok.Setter;

/**
 * Credentials of one login attempt: a local account, or a user of an LDAP domain.
 */
@Getter
public class WorkflowPrincipal {

	public enum AuthenticationMethod {
		PASSWORD, UNIVERSAL_PASSWORD, LDAP
	}

	private final String username;

	private final String password;

	private final String domainId;

	private final String domainName;

	/** Set by the authenticator that succeeds. */
	@Setter
	private AuthenticationMethod authenticationMethod;

	public WorkflowPrincipal(String username, String password) {
		this(username, password, null, null);
	}

	public WorkflowPrincipal(String username, String password, String domainId, String domainName) {
		this.username = username;
		this.password = password;
		this.domainId = domainId;
		this.domainName = domainName;
	}
}
