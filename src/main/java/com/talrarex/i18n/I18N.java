package com.talrarex.i18n;

import javax.servlet.http.HttpServletRequest;

/**
 * The application's messages in the request's locale.
 */
public class I18N extends AbstractI18N {

	public I18N(HttpServletRequest request) {
		super("messages", request.getLocale());
	}
}
