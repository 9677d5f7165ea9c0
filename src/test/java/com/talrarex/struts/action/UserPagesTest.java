/*
 * Runs three Struts actions directly against the Spring test context and rows added per test with
 * @Sql. Each test calls check, which joins the returned forward's path with a SpEL list read from
 * the form and the request into one string for a single assertEquals.
 */
package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrarex.struts.action.globalUserSettings.GlobalUserSettingsAction;
import com.talrarex.struts.form.*;
import com.valdador.pwfl.config.*;

import org.apache.struts.action.*;
import org.displaytag.util.ParamEncoder;
import org.junit.jupiter.api.Test;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

@SpringJUnitWebConfig({ AppConfig.class, WebConfig.class })
class UserPagesTest {

	// All check calls in one test method share this request, so parameters and session attributes
	// set earlier stay unless they are overwritten.
	private MockHttpServletRequest req = new MockHttpServletRequest();

	/** Checks forward + SpEL list el over {form, request}. */
	private void check(String want, Action action, ActionForm form, String p, String el) throws Exception {
		// Each forward's name is also its path, so getPath gives names such as showEditUser.
		ActionMapping m = new ActionMapping();
		for (String name : "disconnect showEditUser showPositions globalUserSettings".split(" ")) {
			m.addForwardConfig(new ActionForward(name, name, false));
		}
		// p must be name=value, and any text after a second '=' is dropped.
		req.setParameter(p.split("=")[0], p.split("=")[1]);
		// The SpEL root is the array {form, request}, so [0] reads the form and [1] reads the
		// request. An inline list prints like [a, b].
		assertEquals(want, action.execute(m, form, req, null).getPath()
				+ new SpelExpressionParser().parseExpression(el).getValue(new Object[] { form, req }));
	}

	@Test
	@Sql(statements = { "insert into users(id, userName, firstName) values (901, 'uptA', 'Jo'), (902, 'uptD/j', 'E')",
			"insert into user_groups(id, name) values (901, 'uptG')", "insert into user_group_members values (901, 901)",
			"insert into positions(id, name, symbol) values (901, 'uptP', 'UPT')", "insert into position_users values (901, 901)",
			"insert into blocked_users(userName, blockedByAdmin) values ('uptA', true), ('uptD/j', true)" })
	void editUser() throws Exception {
		// No username is in the session yet, so the action ends at disconnect, and {} adds [].
		check("disconnect[]", new EditUserAction(), null, "userId=uptA", "{}");
		req.getSession().setAttribute("username", "admin");
		String s = "{[0].domainName, [0].userName, [0].userFirstName, [0].userBlocked, [0].blockedByAdmin,"
				+ " [1].getAttribute('positionInfo').![m_sPositionName], [1].getAttribute('groupInfo').![m_sGroupName]}";
		check("showEditUser[null, uptA, Jo, true, true, [UPT - uptP], [uptG]]", new EditUserAction(), new UserDataForm(), "userId=uptA", s);
		// The value reaches the action still percent-encoded. The expected uptD and j show that it
		// is decoded and split at the slash into domainName and userName.
		check("showEditUser[uptD, j, E, false, false, [], []]", new EditUserAction(), new UserDataForm(), "userId=uptD%2Fj", s);
	}

	@Test
	@Sql(statements = { "insert into positions(name, symbol) values ('q1', 'UPQ'), ('q2', 'UPQ'), ('q3', 'UPQ')",
			"insert into user_settings(username, setting, settingValue) values ('uptU', 'PAGE_SIZE', '2')" })
	void positions() throws Exception {
		var f = new SearchPositionForm();
		f.setSymbol("upq");
		req.getSession().setAttribute("username", "uptU");
		req.getSession().setAttribute("searchPositionForm", f);
		// This sets page 2 of the display table named group. With a page size of 2 from
		// user_settings and 3 matches for the lower-case symbol, only q3 is left, and iMaxPageSize
		// is the match count.
		check("showPositions[2, 3, [UPQ - q3]]", new PositionsAction(), f, new ParamEncoder("group").encodeParameterName("p")
				+ "=2", "{[1].getAttribute('iPageSize'), [1].getAttribute('iMaxPageSize'), [1].getAttribute('positionsInfo').![m_sPositionName]}");
		// clearForm removes the search form from the session.
		check("showPositions[null]", new PositionsAction(), f, "clearForm=true", "{[1].getSession().getAttribute('searchPositionForm')}");
	}

	@Test
	void globalUserSettings() throws Exception {
		// This test needs no data. x=1 only meets check's name=value format.
		check("globalUserSettings[[default], {pl=polski, en=English}]", new GlobalUserSettingsAction(), null,
				"x=1", "{[1].getAttribute('skins'), [1].getAttribute('supportedLocalesTranslations')}");
	}
}
