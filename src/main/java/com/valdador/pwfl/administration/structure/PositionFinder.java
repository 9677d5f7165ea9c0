/*
 * Repository of positions. On top of what Finder supplies, it lists the positions a user holds,
 * sorted by name.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.search.Finder;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PositionFinder extends Finder<Position> {

	public PositionFinder() {
		super(Position.class);
	}

	/** The positions the user holds, by name. */
	public List<Position> findByUserName(String userName) {
		// Uses the current session, so it must be called inside a transaction.
		return sessionFactory.getCurrentSession()
				.createQuery("select p from Position p join p.users u where u.userName = :userName order by p.name",
						Position.class)
				.setParameter("userName", userName).list();
	}
}
