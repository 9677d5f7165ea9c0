/*
 * Checks a domain user with a simple bind to the domain's LDAP URL, using a DN made by putting the
 * username into the domain's pattern. The context is closed right after a successful bind. Success
 * stores "domainName/username" and the domain id in the session; failure records the parsed
 * sub-code in errorCode for the caller.
 */
package com.talrarex.security.authentication;

import com.talrarex.ldap.LdapErrorCodes;
import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.administration.user.Domain;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.servlet.http.HttpSession;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A domain user: binds to the domain's LDAP server with the DN made from the domain's pattern.
 */
public class LdapAuthenticator extends Authenticator {

	private static final Logger log = LoggerFactory.getLogger(LdapAuthenticator.class);

	/**
	 * Captures the hex digits that follow "data " in a bind error message.
	 */
	private static final Pattern DATA_CODE = Pattern.compile("data ([0-9a-fA-F]+)");

	private final Domain domain;

	/** Why the last bind failed. */
	@Getter
	private LdapErrorCodes errorCode = LdapErrorCodes.UNKNOWN;

	public LdapAuthenticator(WorkflowPrincipal principal, HttpSession session, Domain domain) {
		super(principal, session);
		this.domain = domain;
	}

	@Override
	public boolean authenticate() {
		// An empty password would be an anonymous bind, which proves nothing.
		if (StringUtils.isEmpty(principal.getPassword())) {
			return false;
		}
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, domain.getLdapUrl());
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		// Every "{0}" is replaced, so the pattern "uid={0},ou=people" with user "user1" gives
		// "uid=user1,ou=people".
		env.put(Context.SECURITY_PRINCIPAL, domain.getDnPattern().replace("{0}", principal.getUsername()));
		env.put(Context.SECURITY_CREDENTIALS, principal.getPassword());
		try {
			new InitialDirContext(env).close();
		} catch (NamingException e) {
			log.warn("LDAP bind failed: {}", e.getMessage());
			// String.valueOf turns a null message into "null", which has no match, so errorCode
			// becomes UNKNOWN.
			Matcher matcher = DATA_CODE.matcher(String.valueOf(e.getMessage()));
			errorCode = matcher.find() ? LdapErrorCodes.fromCode(matcher.group(1)) : LdapErrorCodes.UNKNOWN;
			return false;
		}
		return login(domain.getDomainName() + "/" + principal.getUsername(), domain.getId().toString(),
				WorkflowPrincipal.AuthenticationMethod.LDAP);
	}
}
