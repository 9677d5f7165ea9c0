/*
 * Picks the password policy that applies to a user and checks a password against its minimum
 * length.
 */
package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;

import java.util.Optional;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class PasswordPolicyResolverService {

	@Autowired
	private SessionFactory sessionFactory;

	/** The profile linked to one of the user's groups, else the default profile, else empty. */
	public Optional<PasswordPolicyProfile> getForUser(User user) {
		Session session = sessionFactory.getCurrentSession();
		// Matches the profile's groups against the user's groups by identity. setMaxResults(1)
		// returns a single row even when several profiles match; the query has no ordering, so
		// which one is returned is not fixed. Optional.or runs the default-profile query only when
		// no group profile is found.
		return session.createQuery("select p from PasswordPolicyProfile p join p.groups g, User u join u.groups ug"
				+ " where u.id = :userId and g = ug", PasswordPolicyProfile.class)
				.setParameter("userId", user.getId()).setMaxResults(1).uniqueResultOptional()
				.or(() -> session.createQuery("from PasswordPolicyProfile where defaultProfile = true", PasswordPolicyProfile.class)
						.setMaxResults(1).uniqueResultOptional());
	}

	public void validatePasswordFulfillingRequirements(PasswordPolicyProfile profile, String password) {
		// A null minLength means there is no length rule. With a minimum of 8, "secret" (6
		// characters) throws IllegalArgumentException.
		if (profile.getMinLength() != null && password.length() < profile.getMinLength()) {
			throw new IllegalArgumentException("Password shorter than " + profile.getMinLength());
		}
	}
}
