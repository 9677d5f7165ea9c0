/*
 * Static access to the user, user group and position finder beans through SpringContext, for code
 * that Spring does not create; each call asks the context again and nothing is held here.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroupFinder;

public class FinderFactory {

	public static UserFinder getUserFinder() {
		return SpringContext.getBean(UserFinder.class);
	}

	public static UserGroupFinder getUserGroupFinder() {
		return SpringContext.getBean(UserGroupFinder.class);
	}

	public static PositionFinder getPositionFinder() {
		return SpringContext.getBean(PositionFinder.class);
	}
}
