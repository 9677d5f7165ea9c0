/*
 * Counts failed logins per username in memory and persists a BlockedUser row once
 * BLOCK_FAILED_LOGINS is reached. A user counts as blocked while such a row exists. Successful
 * logins clear only the counter, while unblock deletes the row and clears the counter. All methods
 * run in the class-level transaction.
 */
package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.security.domain.BlockedUser;

import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Counts failed logins per username and blocks the account once BLOCK_FAILED_LOGINS is reached.
 */
@Service
@Transactional
public class BlockedUserService {

	/**
	 * In-memory counters, so they start from zero after a restart, while block rows stay in the
	 * database.
	 */
	private final Map<String, Integer> failedLogins = new ConcurrentHashMap<String, Integer>();

	@Autowired
	private SessionFactory sessionFactory;

	public boolean isUserBlocked(User user) {
		return getForUser(user).isPresent();
	}

	public Optional<BlockedUser> getForUser(User user) {
		return find(user.getUserName());
	}

	private Optional<BlockedUser> find(String username) {
		return sessionFactory.getCurrentSession()
				.createQuery("from BlockedUser where userName = :userName", BlockedUser.class)
				.setParameter("userName", username).uniqueResultOptional();
	}

	public void registerFailedLoginAttempt(String username) {
		// merge returns the new count, for example 1 on the first failure.
		int count = failedLogins.merge(username, 1, Integer::sum);
		// With the default of 5, the fifth failure inserts the row, and later failures find it and
		// add nothing.
		if (count >= SystemProperties.getInt(DefinedSystemParameter.BLOCK_FAILED_LOGINS)) {
			// This check avoids a second row for the same name, which would make find throw.
			if (!find(username).isPresent()) {
				BlockedUser blockedUser = new BlockedUser();
				blockedUser.setUserName(username);
				blockedUser.setBlockedByAdmin(false);
				blockedUser.setBlockDate(new Date());
				sessionFactory.getCurrentSession().save(blockedUser);
			}
		}
	}

	public void invalidateFailedLogins(String username) {
		// Only resets the counter; an existing block stays until unblock.
		failedLogins.remove(username);
	}

	/** Lifts the block of the account. */
	public void unblock(String username) {
		sessionFactory.getCurrentSession().createQuery("delete from BlockedUser where userName = :userName")
				.setParameter("userName", username).executeUpdate();
		// The counter is reset as well, so after unblocking the user gets the full number of
		// attempts again.
		failedLogins.remove(username);
	}
}
