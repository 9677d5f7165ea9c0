package com.valdador.pwfl.search;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base of the finders: queries given as Hibernate criteria over one entity.
 */
@Transactional(readOnly = true)
public abstract class Finder<T> {

	@Autowired
	protected SessionFactory sessionFactory;

	private final Class<T> entityClass;

	protected Finder(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	public List<T> getAll() {
		return findByCriteria(DetachedCriteria.forClass(entityClass));
	}

	public List<T> findByCriteria(DetachedCriteria dc) {
		return findByCriteria(dc, null, null);
	}

	/** A null start or limit means no bound. */
	@SuppressWarnings("unchecked")
	public List<T> findByCriteria(DetachedCriteria dc, Integer start, Integer limit) {
		Criteria criteria = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		if (start != null) {
			criteria.setFirstResult(start);
		}
		if (limit != null) {
			criteria.setMaxResults(limit);
		}
		return criteria.list();
	}

	/** Sets the row-count projection on the given criteria. */
	public Long count(DetachedCriteria dc) {
		dc.setProjection(Projections.rowCount());
		return (Long) dc.getExecutableCriteria(sessionFactory.getCurrentSession()).uniqueResult();
	}
}
