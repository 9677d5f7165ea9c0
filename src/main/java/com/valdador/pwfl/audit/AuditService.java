/*
 * Persists audit records in a write transaction of its own.
 */
package com.valdador.pwfl.audit;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AuditService {

	@Autowired
	private SessionFactory sessionFactory;

	@Transactional
	public void save(Audit audit) {
		sessionFactory.getCurrentSession().save(audit);
	}
}
