/*
 * Static access to the user and user settings service beans through SpringContext; like the other
 * factories, it needs the root context set before the first call.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;

public class ServiceFactory {

	public static UserService getUserService() {
		return SpringContext.getBean(UserService.class);
	}

	public static UserSettingsService getUserSettingsService() {
		return SpringContext.getBean(UserSettingsService.class);
	}
}
