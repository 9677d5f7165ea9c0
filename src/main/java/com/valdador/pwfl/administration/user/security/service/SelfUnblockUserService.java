/*
 * Lets a blocked user lift the block: sendSelfUnblockEmail stores a random token for the username
 * and mails a link containing it. A later unblock with that token removes it and calls
 * BlockedUserService.unblock. Tokens live only in memory, so links sent before a restart return
 * false afterwards.
 */
package com.valdador.pwfl.administration.user.security.service;

import static com.valdador.pwfl.administration.configuration.DefinedSystemParameter.*;

import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Mails a blocked user a link with a one-time token; opening it lifts the block.
 */
@Service
public class SelfUnblockUserService {

	/**
	 * Maps each token to a username; remove in unblock makes each token single-use.
	 */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	@Autowired
	private BlockedUserService blockedUserService;

	public void sendSelfUnblockEmail(User user) throws MessagingException {
		String token = UUID.randomUUID().toString();
		// The token is stored before sending, so it is already registered when Transport.send
		// runs.
		tokens.put(token, user.getUserName());
		Properties properties = new Properties();
		properties.put("mail.smtp.host", SystemProperties.getString(SMTP_HOST));
		properties.put("mail.smtp.port", SystemProperties.getString(SMTP_PORT));
		// A new mail session is built on each call from SMTP_HOST and SMTP_PORT, with no
		// authentication properties.
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(SystemProperties.getString(MAIL_SENDER)));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(user.getEmail()));
		message.setSubject(MessageHelper.getMessage("unblock_mail_subject"), "UTF-8");
		// The message text gets the username and the full link, which is SERVER_URL followed by
		// "/api/unblock?token=" and the token.
		message.setText(MessageHelper.getMessage("unblock_mail_text", user.getUserName(),
				SystemProperties.getString(SERVER_URL) + "/api/unblock?token=" + token), "UTF-8");
		Transport.send(message);
	}

	/** Lifts the block of the token's user; false for an unknown or used token. */
	public boolean unblock(String token) {
		// remove is atomic, so if two requests present the same token, only one of them gets the
		// username.
		String username = tokens.remove(token);
		if (username != null) {
			blockedUserService.unblock(username);
		}
		return username != null;
	}
}
