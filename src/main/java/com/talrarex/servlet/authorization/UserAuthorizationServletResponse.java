/*
 * The JSON answer of a login check, made with the builder; Jackson leaves out every null field, so
 * only the flags and message that were set appear.
 */
package com.talrarex.servlet.authorization;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserAuthorizationServletResponse {

	private Boolean success;

	private Boolean license;

	private Boolean incorrectCaptcha;

	private Boolean requireCaptcha;

	private Boolean userBlocked;

	private Boolean weakPassword;

	private Boolean expiredPassword;

	private Boolean ldapError;

	private String msg;
}
