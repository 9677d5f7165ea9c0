package com.valdador.pwfl.form.language;

import com.talrarex.i18n.AbstractI18N;

import java.util.Locale;

import org.springframework.stereotype.Component;

/**
 * The forms' messages, from the application's messages bundle.
 */
@Component
public class FormTranslator {

	public String translateMessage(Locale locale, String key) {
		return AbstractI18N.lookup("messages", locale, key);
	}
}
