/*
 * Looks up translated text in a named properties bundle and gives back the key itself when the
 * bundle or key is missing. It also lists the supported locales from the SUPPORTED_LANGUAGES
 * system parameter. Subclasses fix the bundle name and the locale.
 */
package com.talrarex.i18n;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the translation helpers: one lookup in a resource bundle, where an unknown key (or a
 * missing bundle) gives back the key itself.
 */
public abstract class AbstractI18N {

	/**
	 * Without fallback, a missing locale does not fall back to the bundle for the JVM's default
	 * locale; only the base bundle remains.
	 */
	private static final ResourceBundle.Control NO_FALLBACK = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private final String bundle;

	protected final Locale locale;

	protected AbstractI18N(String bundle, Locale locale) {
		this.bundle = bundle;
		this.locale = locale;
	}

	public String getString(String key) {
		return lookup(bundle, locale, key);
	}

	public static String lookup(String bundle, Locale locale, String key, Object... args) {
		try {
			String text = ResourceBundle.getBundle(bundle, locale, NO_FALLBACK).getString(key);
			// With no arguments the text is returned unchanged, so apostrophes are not read as
			// MessageFormat quotes; with arguments, placeholders such as "{0}" are filled in.
			return args.length == 0 ? text : MessageFormat.format(text, args);
		} catch (MissingResourceException | NullPointerException e) {
			return key;
		}
	}

	/** The locale of the browser's Accept-Language header, null without that header. */
	public static Locale getFromBrowserSettings(HttpServletRequest request) {
		return request.getHeader("Accept-Language") == null ? null : request.getLocale();
	}

	public static boolean isLocaleSupported(Locale locale) {
		// Only the language is compared, so "de_AT" counts as supported when "de" is listed.
		return getSupportedLocales().contains(new Locale(locale.getLanguage()));
	}

	public static List<Locale> getSupportedLocales() {
		List<Locale> locales = new ArrayList<Locale>();
		// Entries are trimmed, so "en, de" gives the locales en and de.
		for (String language : SystemProperties.getString(DefinedSystemParameter.SUPPORTED_LANGUAGES).split(",")) {
			locales.add(new Locale(language.trim()));
		}
		return locales;
	}
}
