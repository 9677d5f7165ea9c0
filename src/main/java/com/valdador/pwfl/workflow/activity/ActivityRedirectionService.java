/*
 * Read-only lookup of activity redirections by their target group, through HQL on the current
 * Hibernate session inside the class-level transaction.
 */
package com.valdador.pwfl.workflow.activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class ActivityRedirectionService {

	@Autowired
	private SessionFactory sessionFactory;

	/** The redirections to the group of the given URL-encoded name. */
	public List<ActivityRedirection> getRedirectionsToGroup(String group) throws UnsupportedEncodingException {
		// The name is URL-decoded as UTF-8 before the query, so "Sales%20Team" and "Sales+Team"
		// both match the group "Sales Team"; a malformed escape throws IllegalArgumentException.
		return sessionFactory.getCurrentSession()
				.createQuery("from ActivityRedirection where groupName = :group", ActivityRedirection.class)
				.setParameter("group", URLDecoder.decode(group, "UTF-8")).list();
	}
}
