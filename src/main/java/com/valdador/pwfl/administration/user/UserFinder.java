/*
 * Repository of users. On top of Finder, it lists the users holding any position that carries a
 * role whose name appears in the given filters.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.structure.role.RoleFilter;
import com.valdador.pwfl.search.Finder;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class UserFinder extends Finder<User> {

	public UserFinder() {
		super(User.class);
	}

	/** The users holding a position that carries one of the filters' roles. */
	public List<User> findByRoles(List<RoleFilter> filters) {
		// distinct returns a user who holds several matching positions only once. Role names are
		// compared by exact equality.
		return sessionFactory.getCurrentSession()
				.createQuery("select distinct u from Position p join p.users u join p.roles r where r.name in :names",
						User.class)
				.setParameterList("names", filters.stream().map(RoleFilter::getName).collect(Collectors.toList()))
				.list();
	}
}
