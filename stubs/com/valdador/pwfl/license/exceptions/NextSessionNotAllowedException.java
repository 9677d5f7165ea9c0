package com.valdador.pwfl.license.exceptions;

import com.valdador.pwfl.i18n.MessageHelper;

/**
 * STAND-IN for the vendor licence's exception: the licence's limit of sessions is reached.
 */
public class NextSessionNotAllowedException extends RuntimeException {

	public String getMessageTranslated() {
		return MessageHelper.getMessage("license_session_limit");
	}
}
