/*
 * Serves two GET endpoints in the context that WebConfig scans. One returns a new captcha from
 * CaptchaService as a JSON map. The other redeems an unblock token through SelfUnblockUserService
 * and answers with a localized message.
 */
package com.valdador.pwfl.web.controller.api.security;

import com.valdador.pwfl.administration.user.security.captcha.service.CaptchaService;
import com.valdador.pwfl.administration.user.security.service.SelfUnblockUserService;
import com.valdador.pwfl.i18n.MessageHelper;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * A new captcha for the login page, and the unblocking link of the e-mail.
 */
@Controller
public class LoginSecurityController {

	@Autowired
	private CaptchaService captchaService;

	@Autowired
	private SelfUnblockUserService selfUnblockUserService;

	/**
	 * The map is serialized as the JSON body; the login tests read its "id" entry as the captcha
	 * id.
	 */
	@GetMapping("/captcha")
	@ResponseBody
	public Map<String, String> captcha() throws IOException {
		return captchaService.createCaptcha();
	}

	/**
	 * The answer is the bare message as UTF-8 plain text.
	 */
	@GetMapping(value = "/unblock", produces = "text/plain;charset=UTF-8")
	@ResponseBody
	public String unblock(@RequestParam String token) {
		// The service's result picks the key: unblock_done on success, unblock_invalid otherwise,
		// for example for a token already used, as a second call in the tests shows.
		return MessageHelper.getMessage(selfUnblockUserService.unblock(token) ? "unblock_done" : "unblock_invalid");
	}
}
