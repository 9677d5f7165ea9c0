/*
 * Reads the user's PAGE_SIZE setting, trimmed, and falls back to the DEFAULT_PAGE_SIZE system
 * parameter when the setting is blank; either value must be an integer, or parseInt throws
 * NumberFormatException.
 */
package com.talrarex.util;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.util.ServiceFactory;

import org.apache.commons.lang3.StringUtils;

public class UsersManagement {

	/** The user's PAGE_SIZE setting, else the default page size. */
	public static int getUserDefinedPageSize(String userName) {
		String pageSize = ServiceFactory.getUserSettingsService().getSetting(userName,
				UserSettingsService.UserSetting.PAGE_SIZE);
		return Integer.parseInt(StringUtils.isNotBlank(pageSize) ? pageSize.trim()
				: SystemProperties.getString(DefinedSystemParameter.DEFAULT_PAGE_SIZE));
	}
}
