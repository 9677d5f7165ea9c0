package com.valdador.pwfl.license;

import com.valdador.pwfl.i18n.MessageHelper;

/**
 * STAND-IN for the vendor's licence check, which cannot be had: no valid licence is ever installed.
 */
public class LicenseVerificator {

	public static String validateOnLogin() {
		return MessageHelper.getMessage("license_not_installed");
	}

	/** No session limit to enforce. */
	public static boolean isNextSessionAllowed() {
		return true;
	}
}
