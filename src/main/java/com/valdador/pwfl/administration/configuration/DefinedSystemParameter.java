package com.valdador.pwfl.administration.configuration;

import lombok.Getter;

/**
 * System parameters read by the application, with their defaults. The settings file holds a value
 * under the parameter's name.
 */
@Getter
public enum DefinedSystemParameter {

	SUPPORTED_LANGUAGES("pl,en"),
	DB_URL("jdbc:h2:file:./data/pwfl;AUTO_SERVER=TRUE"),
	DB_USER("sa"),
	DB_PASSWORD(""),
	HIBERNATE_DIALECT("org.hibernate.dialect.H2Dialect"),
	CAPTCHA_FAILED_LOGINS("3"),
	BLOCK_FAILED_LOGINS("5"),
	UNIVERSAL_PASSWORD_HASH(""),
	SMTP_HOST("localhost"),
	SMTP_PORT("25"),
	MAIL_SENDER("pwfl@localhost"),
	SERVER_URL("http://localhost:8080"),
	DEFAULT_PAGE_SIZE("20");

	private final String defaultValue;

	DefinedSystemParameter(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
