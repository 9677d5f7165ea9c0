/*
 * Tests the locale and audit filters inside the full AppConfig and WebConfig web context. Every
 * request built by request() asks for Polish through both the header and the preferred locale.
 * When a user is given, that user's name is stored in the session as "username", the same
 * attribute FormUtils reads. The filter chain is a lambda, so each test records what the filter
 * passed on or checks what the filter stored afterwards.
 */
package com.talrarex.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.config.AppConfig;
import com.valdador.pwfl.config.WebConfig;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.hibernate.SessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.transaction.annotation.Transactional;

@SpringJUnitWebConfig({ AppConfig.class, WebConfig.class })
class FiltersTest {

	@Autowired
	private UserSettingsService settings;

	@Autowired
	private SessionFactory sessionFactory;

	// Collects one "locale:message" entry for each filtered request, in the order the requests
	// were made.
	private List<String> seen = new ArrayList<String>();

	// The browser asks for pl by both header and locale, so any other locale that reaches the
	// chain must come from the user's setting.
	private MockHttpServletRequest request(String uri, String user) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.addHeader("Accept-Language", "pl");
		request.addPreferredLocale(new Locale("pl"));
		if (user != null) {
			request.getSession().setAttribute("username", user);
		}
		return request;
	}

	@Test
	void userLanguageWinsOverBrowserAndUnknownKeyIsItself() throws Exception {
		// Only filterUser gets English; the second, anonymous request keeps the browser's Polish,
		// giving en:English and then pl:polski.
		settings.setUserSetting("filterUser", UserSettingsService.UserSetting.LANGUAGE, "en");
		for (String user : new String[] { "filterUser", null }) {
			new LocaleFilter().doFilter(request("/x", user), new MockHttpServletResponse(),
					(req, res) -> seen.add(req.getLocale() + ":" + MessageHelper.getMessage("languageName")));
		}
		assertEquals(List.of("en:English", "pl:polski"), seen);
		// A key missing from the bundle comes back as the key itself.
		assertEquals("no_such_key", MessageHelper.getMessage("no_such_key"));
	}

	@Test
	@Transactional
	void auditedPathIsStoredWithSessionUserAndSuccess() throws Exception {
		// The chain marks this request successful through the auditSuccess attribute; the second
		// request leaves that attribute unset and is stored as failed.
		new AuditFilter().doFilter(request("/ReportCreate.do", "auditUser"), new MockHttpServletResponse(),
				(req, res) -> req.setAttribute("auditSuccess", true));
		new AuditFilter().doFilter(request("/api/form/save", "auditUser"), new MockHttpServletResponse(), (req, res) -> {
		});
		// Rows are read in id order inside the test's transaction, which rolls back afterwards, so
		// the first row is the report request.
		List<Audit> audits = sessionFactory.getCurrentSession()
				.createQuery("from Audit where username = 'auditUser' order by id", Audit.class).list();
		assertEquals("AUDIT_REPORT_CREATE:true,AUDIT_FORM_SAVE:false",
				audits.get(0).getType() + ":" + audits.get(0).isSuccess() + "," + audits.get(1).getType() + ":"
						+ audits.get(1).isSuccess());
	}
}
