/*
 * Integration tests of the login servlet, run through AuditFilter on mock requests that share one
 * session; the JSON answers are compared as strings. Before each test a default password policy
 * profile is added, and afterwards it is removed, admin's e-mail and password change date are
 * cleared and admin is unblocked, so the tests don't leak changes into each other. Helpers build a
 * login request, fetch a captcha with its answer, read the session user and query the database.
 * The tests cover local login with audit and settings, failures leading to captcha and then a
 * block, password policy refusals, and domain login against an in-memory LDAP server.
 */
package com.talrarex.servlet.authorization;

import static com.valdador.pwfl.i18n.MessageHelper.getMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.talrarex.filter.AuditFilter;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.valdador.pwfl.administration.user.security.captcha.service.CaptchaService;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.config.AppConfig;
import com.valdador.pwfl.config.WebConfig;
import com.valdador.pwfl.web.controller.api.security.LoginSecurityController;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.util.ReflectionTestUtils;

@SpringJUnitWebConfig({ AppConfig.class, WebConfig.class })
class UserAuthorizationServletTest {

	// The expected body of a successful login; its message is looked up through MessageHelper.
	static final String OK = "{\"success\":true,\"license\":false,\"msg\":\"" + getMessage("license_not_installed") + "\"}";

	// The common prefix of refused logins; each test appends the requireCaptcha value and the rest
	// of the body.
	static final String NO = "{\"success\":false,\"license\":true,\"requireCaptcha\":";

	@Autowired
	LoginSecurityController links;
	@Autowired
	CaptchaService captchas;
	@Autowired
	BlockedUserService blocked;
	// Every login in a test uses this session, so whatever one login stores there is seen by the
	// next call and by who().
	MockHttpSession session = new MockHttpSession();
	JdbcTemplate db;
	Object profile;

	@BeforeEach
	void profile(@Autowired DataSource dataSource) {
		db = new JdbcTemplate(dataSource);
		// A fresh default profile for each test lets the tests change policy limits by id without
		// touching other rows.
		db.update("insert into password_policy_profiles(defaultProfile) values (true)");
		// max(id) picks the row just inserted; its id is kept so that cleanUp can delete exactly
		// that row.
		profile = query("select max(id) from password_policy_profiles");
	}

	@AfterEach
	void cleanUp() {
		db.update("delete from password_policy_profiles where id = ?", profile);
		db.update("update users set email = null, passwordChangeDate = null where userName = 'admin'");
		// Unblocking admin undoes the block if failuresNeedCaptchaThenBlock stops before its own
		// unblock.
		blocked.unblock("admin");
	}

	String login(String username, String password, String... more) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/login");
		request.setSession(session);
		request.addHeader("Accept-Language", "pl");
		request.setParameter("username", username);
		request.setParameter("password", password);
		// The extra arguments come as name and value pairs, for example "domainId" and an id, so
		// more must have an even length.
		for (int i = 0; i < more.length; i += 2) {
			request.setParameter(more[i], more[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The servlet runs as the chain of AuditFilter, so each login is audited as it would be in
		// the webapp.
		new AuditFilter().doFilter(request, response, new UserAuthorizationServlet()::service);
		return response.getContentAsString();
	}

	String[] captcha() throws Exception {
		String id = links.captcha().get("id");
		// The answer is read by id from CaptchaService's private answers map so the test can solve
		// the captcha; + "" turns a missing answer into "null".
		return new String[] { "captchaId", id, "captcha", ((Map<?, ?>) ReflectionTestUtils.getField(captchas, "answers")).get(id) + "" };
	}

	String who() {
		// Reads the user name and domain that a successful login left in the session, for example
		// "corp4/admin 7" after a domain login.
		return session.getAttribute("username") + " " + session.getAttribute("domain");
	}

	Object query(String sql) {
		return db.queryForObject(sql, Object.class);
	}

	@Test
	void adminLogsInOthersAreRefused() throws Exception {
		// Removing admin's language setting and notifications first lets the later check see
		// exactly what this test's logins create.
		db.update("delete from user_settings where username = 'admin' and setting = 'LANGUAGE'");
		db.update("delete from notifications where receiverId = 'admin'");
		String audit = "select type || success from audit where username = 'admin' order by id desc limit 1";
		// This login uses a password other than admin's own and is audited as a universal-password
		// login.
		assertEquals(OK, login("admin", "universal4"));
		assertEquals("AUDIT_LOG_IN_UNIVERSAL_PASSWORDTRUE", query(audit));
		assertEquals(OK, login("admin", "admin"));
		assertEquals("AUDIT_LOG_INTRUE", query(audit));
		assertEquals("admin plusworkflow", who());
		// Login stores the Accept-Language pl as admin's setting and sends one notification; one
		// setting row joined with one notification row gives "pl1".
		assertEquals("pl1", query("select max(settingValue) || count(*) from user_settings s, notifications n"
				+ " where s.username = 'admin' and s.setting = 'LANGUAGE' and n.receiverId = 'admin'"));
		// Only the part before the first dot is compared, because the message goes on after it.
		assertEquals("{\"success\":false,\"license\":false,\"msg\":\"" + getMessage("Wystapil_problem_z_licencja_systemu"),
				login("login4user", "admin").split("\\.")[0]);
	}

	@Test
	void failuresNeedCaptchaThenBlock() throws Exception {
		// A local SMTP server receives the unblock e-mail.
		GreenMail mail = new GreenMail(new ServerSetup(3925, null, "smtp"));
		mail.start();
		db.update("update users set email = 'admin4@localhost' where userName = 'admin'");
		login("admin", "bad");
		login("admin", "bad");
		// The third failure in a row is answered with requireCaptcha true.
		assertEquals(NO + "true,\"msg\":\"" + getMessage("Autoryzacja_zakonczona_niepomyslnie") + ".\"}", login("admin", "bad"));
		// An unknown captcha id is refused as an incorrect captcha even though the password is
		// right.
		assertEquals("{\"success\":false,\"license\":true,\"incorrectCaptcha\":true,\"requireCaptcha\":true}",
				login("admin", "admin", "captchaId", "x", "captcha", "y"));
		// Two more failures with solved captchas block the account, so the next login is refused
		// with userBlocked despite the right password and a solved captcha.
		login("admin", "bad", captcha());
		login("admin", "bad", captcha());
		assertEquals(NO + "true,\"userBlocked\":true}", login("admin", "admin", captcha()));
		mail.waitForIncomingEmail(5000, 1);
		String text = mail.getReceivedMessages()[0].getContent().toString();
		// The token is everything after "token=" in the mail body, trimmed.
		String token = text.substring(text.indexOf("token=") + 6).trim();
		// The token works only once: the first call unblocks and the second gets the invalid
		// message.
		assertEquals(getMessage("unblock_done") + getMessage("unblock_invalid"), links.unblock(token) + links.unblock(token));
		assertEquals(OK, login("admin", "admin", captcha()));
		mail.stop();
	}

	@Test
	void weakThenExpiredPassword() throws Exception {
		// A minimum length of 6 makes the five-letter password weak, so the login is refused and
		// the session keeps the user for a password change.
		db.update("update password_policy_profiles set minLength = 6 where id = ?", profile);
		assertEquals(NO + "false,\"weakPassword\":true}", login("admin", "admin"));
		assertEquals("admin", session.getAttribute("changePasswordUser"));
		// Length 5 now passes, but a 30-day validity combined with a long-past change date makes
		// the password expired.
		db.update("update password_policy_profiles set minLength = 5, validityDays = 30 where id = ?", profile);
		db.update("update users set passwordChangeDate = DATE '2000-01-01' where userName = 'admin'");
		assertEquals(NO + "false,\"expiredPassword\":true}", login("admin", "admin"));
	}

	@Test
	void ldapLoginAndErrorCode() throws Exception {
		// the server's answer to a wrong password names the DN, so it carries the Active Directory code "data 52e"
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer("ou=data 52e");
		// Adds the base entry and admin's entry, whose DN fits the domain's dnPattern with {0}
		// standing for the user name.
		ldap.add("dn: ou=data 52e", "objectClass: organizationalUnit", "ou: data 52e");
		ldap.add("dn: uid=admin,ou=data 52e", "objectClass: inetOrgPerson", "uid: admin", "cn: a", "sn: a", "userPassword: pw");
		ldap.startListening();
		try {
			// The domain points at the port the in-memory server actually listens on.
			db.update("insert into domains(domainName, ldapUrl, dnPattern) values ('corp4', ?, 'uid={0},ou=data 52e')",
					"ldap://localhost:" + ldap.getListenPort());
			String id = query("select id from domains where domainName = 'corp4'") + "";
			// A login with domainId binds against the LDAP server; the session user becomes
			// domain/user and the domain attribute holds the id.
			assertEquals(OK, login("admin", "pw", "domainId", id));
			assertEquals("corp4/admin " + id, who());
			// A wrong password gives ldapError with the generic domain message followed by the
			// message for the code found in the server's answer.
			assertEquals(NO + "false,\"ldapError\":true,\"msg\":\"" + getMessage("Nie_powiodla_sie_autoryzacja_w_serwerze_domenowym")
					+ ". " + getMessage("ldap_error_52e") + ".\"}", login("admin", "bad", "domainId", id));
		} finally {
			// shutDown(true) also closes open connections, and it runs in finally so a failed
			// assertion does not leave the port open.
			ldap.shutDown(true);
		}
	}
}
