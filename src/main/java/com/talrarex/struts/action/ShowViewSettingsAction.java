/*
 * Maps each given locale, in list order, to its "languageName" message from the messages bundle in
 * that same locale; a locale without that message maps to the key itself.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.AbstractI18N;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShowViewSettingsAction {

	/** Each locale's own name (its "languageName" message). */
	public static Map<Locale, String> getLocalesTranslations(List<Locale> locales) {
		Map<Locale, String> translations = new LinkedHashMap<Locale, String>();
		for (Locale locale : locales) {
			translations.put(locale, AbstractI18N.lookup("messages", locale, "languageName"));
		}
		return translations;
	}
}
