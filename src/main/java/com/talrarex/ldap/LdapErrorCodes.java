/*
 * Maps the sub-code from a failed directory bind to a constant that carries a message key.
 * fromCode checks the constants in declaration order and falls back to UNKNOWN.
 */
package com.talrarex.ldap;

import lombok.Getter;

/**
 * Sub-codes of a failed bind, read from the "data NNN" part of the directory's answer.
 */
@Getter
public enum LdapErrorCodes {

	USER_NOT_FOUND("525", "ldap_error_525"),
	INVALID_CREDENTIALS("52e", "ldap_error_52e"),
	NOT_PERMITTED_TIME("530", "ldap_error_530"),
	NOT_PERMITTED_WORKSTATION("531", "ldap_error_531"),
	PASSWORD_EXPIRED("532", "ldap_error_532"),
	ACCOUNT_DISABLED("533", "ldap_error_533"),
	ACCOUNT_EXPIRED("701", "ldap_error_701"),
	MUST_RESET_PASSWORD("773", "ldap_error_773"),
	ACCOUNT_LOCKED("775", "ldap_error_775"),
	UNKNOWN("", "ldap_error_unknown");

	private final String code;

	private final String errorMessage;

	LdapErrorCodes(String code, String errorMessage) {
		this.code = code;
		this.errorMessage = errorMessage;
	}

	public static LdapErrorCodes fromCode(String code) {
		for (LdapErrorCodes error : values()) {
			// equalsIgnoreCase makes "52E" match INVALID_CREDENTIALS; a null code matches nothing
			// and gives UNKNOWN.
			if (error.code.equalsIgnoreCase(code)) {
				return error;
			}
		}
		return UNKNOWN;
	}
}
