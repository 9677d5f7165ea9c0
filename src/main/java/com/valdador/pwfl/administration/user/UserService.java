/*
 * Looks up users by name, loading the associations the caller names, and hashes passwords.
 */
package com.valdador.pwfl.administration.user;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserService {

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * The user of the given name with the named associations loaded, or null.
	 */
	@Transactional(readOnly = true)
	public User getUser(String userName, String... associationsToLoad) {
		User user = sessionFactory.getCurrentSession()
				.createQuery("from User where userName = :userName", User.class)
				.setParameter("userName", userName).uniqueResult();
		if (user != null) {
			for (String association : associationsToLoad) {
				// Each name is read as a bean property; for example, "groups" calls getGroups().
				// Hibernate.initialize then loads the lazy collection while the transaction's
				// session is still open. An unknown property name throws.
				Hibernate.initialize(new BeanWrapperImpl(user).getPropertyValue(association));
			}
		}
		return user;
	}

	/** SHA-256 of the password, as hex. */
	public String hashPassword(String password) {
		// The same input always gives the same 64-character hex string, so stored hashes can be
		// compared by equality.
		return Hashing.sha256().hashString(password, StandardCharsets.UTF_8).toString();
	}
}
