/*
 * Provides read-only transactional lookups of LDAP domains: either all domains sorted by name, or
 * one domain by id.
 */
package com.valdador.pwfl.administration.user;

import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class DomainService {

	@Autowired
	private SessionFactory sessionFactory;

	public List<Domain> getDomainList() {
		return sessionFactory.getCurrentSession().createQuery("from Domain order by domainName", Domain.class).list();
	}

	public Domain getDomain(Long id) {
		// Session.get returns null for an id with no row.
		return sessionFactory.getCurrentSession().get(Domain.class, id);
	}
}
