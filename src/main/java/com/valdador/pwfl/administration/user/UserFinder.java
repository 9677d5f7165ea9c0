package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.search.Finder;

import org.springframework.stereotype.Repository;

@Repository
public class UserFinder extends Finder<User> {

	public UserFinder() {
		super(User.class);
	}
}
