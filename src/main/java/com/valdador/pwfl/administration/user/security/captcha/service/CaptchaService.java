/*
 * Tracks failed logins in memory under two keys, "session:" plus the session id and "user:" plus
 * the username. A captcha is required once either count reaches CAPTCHA_FAILED_LOGINS. It also
 * issues captchas by random id and checks answers. Each answer can be checked only once, and the
 * counts are cleared per session and user.
 */
package com.valdador.pwfl.administration.user.security.captcha.service;

import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Service;

/**
 * Counts failed logins per session and per username up to CAPTCHA_FAILED_LOGINS; issues captchas.
 */
@Service
public class CaptchaService {

	/** Failed logins by "session:" + id and "user:" + name. */
	private final Map<String, Integer> failedLogins = new ConcurrentHashMap<String, Integer>();

	/**
	 * Maps each captcha id to its expected text. An entry stays until validateCaptcha is called
	 * with that id.
	 */
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();

	private final DefaultKaptcha producer = new DefaultKaptcha();

	public CaptchaService() {
		// Empty Properties leave Kaptcha on its own defaults for image size, font and text.
		producer.setConfig(new Config(new Properties()));
	}

	public boolean requireCaptcha(HttpSession session) {
		return reached("session:" + session.getId());
	}

	public boolean requireCaptcha(String username) {
		return reached("user:" + username);
	}

	private boolean reached(String key) {
		// The threshold is read on every call. With the default of 3, the count reaches 3 on the
		// third failure, and from then on checks return true.
		return failedLogins.getOrDefault(key, 0) >= SystemProperties.getInt(DefinedSystemParameter.CAPTCHA_FAILED_LOGINS);
	}

	public void registerFailedLoginAttempt(String sessionId, String username) {
		// Both keys grow together. For example, two failures in one session under different names
		// give a session count of 2 and a count of 1 for each user.
		failedLogins.merge("session:" + sessionId, 1, Integer::sum);
		failedLogins.merge("user:" + username, 1, Integer::sum);
	}

	public void invalidateFailedLogins(String sessionId, String username) {
		failedLogins.remove("session:" + sessionId);
		failedLogins.remove("user:" + username);
	}

	public boolean validateCaptcha(String id, String answer) {
		// remove makes each answer single-use, so even a wrong answer uses it up and the client
		// needs a new captcha. A null id returns false without touching the map, since
		// ConcurrentHashMap rejects null keys.
		String expected = id == null ? null : answers.remove(id);
		// Case is ignored, so "AbC" matches "abc". A null answer gives false.
		return expected != null && expected.equalsIgnoreCase(answer);
	}

	/** A new captcha: its id and its image as a PNG data URL. */
	public Map<String, String> createCaptcha() throws IOException {
		String id = UUID.randomUUID().toString();
		String text = producer.createText();
		answers.put(id, text);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(producer.createImage(text), "png", png);
		return Map.of("id", id, "image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
	}
}
