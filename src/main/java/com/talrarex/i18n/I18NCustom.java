package com.talrarex.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Names given by the administrator (positions, reports, variables), from the optional "custom"
 * bundle.
 */
public class I18NCustom extends AbstractI18N {

	public I18NCustom(Locale locale) {
		super("custom", locale);
	}

	public I18NCustom(HttpServletRequest request) {
		this(request.getLocale());
	}
}
