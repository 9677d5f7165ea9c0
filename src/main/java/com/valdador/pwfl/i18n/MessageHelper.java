package com.valdador.pwfl.i18n;

import com.talrarex.i18n.AbstractI18N;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * The application's messages in the locale of the current request.
 */
public class MessageHelper {

	public static String getMessage(String key, Object... args) {
		return AbstractI18N.lookup("messages", LocaleContextHolder.getLocale(), key, args);
	}
}
