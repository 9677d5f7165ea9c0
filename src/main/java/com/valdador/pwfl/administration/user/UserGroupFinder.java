/*
 * Repository of user groups with only what Finder supplies.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.search.Finder;

import org.springframework.stereotype.Repository;

@Repository
public class UserGroupFinder extends Finder<UserGroup> {

	public UserGroupFinder() {
		super(UserGroup.class);
	}
}
