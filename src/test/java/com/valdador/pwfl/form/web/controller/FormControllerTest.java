/*
 * Posts to the form controller's save, accept, validateComboBoxes and acceptPreview endpoints
 * through MockMvc, as admin on process fp1 of definition formProc. That definition's XPDL comes
 * from the form.xpdl resource. Answers are checked as substrings of the JSON body, and saved
 * values are read from wf_process_variables.
 */
package com.valdador.pwfl.form.web.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.config.AppConfig;
import com.valdador.pwfl.config.WebConfig;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@SpringJUnitWebConfig({ AppConfig.class, WebConfig.class })
class FormControllerTest {

	@Autowired
	private WebApplicationContext wac;

	@Autowired
	private DataSource dataSource;

	private String xpdl;

	// post puts this into the session. A test may set it to null for the calls that follow.
	private String domain = "plusworkflow";

	@BeforeEach
	void open() throws Exception {
		xpdl = new String(getClass().getResourceAsStream("/form.xpdl").readAllBytes());
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// MERGE rewrites whole rows, so each test starts with all three activities open.running,
		// even one that an earlier accept changed.
		jdbc.update("MERGE INTO wf_process_definitions VALUES ('formProc', ?)", xpdl);
		jdbc.update("MERGE INTO wf_processes VALUES ('fp1', 'formProc')");
		// fa1 and fa2 belong to admin and fa3 to another user, and all three are the fill
		// activity.
		for (String activity : new String[] { "fa1:admin", "fa2:admin", "fa3:other" }) {
			jdbc.update("MERGE INTO wf_activities VALUES (?, 'fp1', 'fill', 'open.running', ?)", (Object[]) activity.split(":"));
		}
	}

	/** As admin, on process fp1; params are pairs. */
	private String post(String path, String... params) throws Exception {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("username", "admin");
		session.setAttribute("domain", domain);
		var request = MockMvcRequestBuilders.post("/form/" + path).session(session)
				.param("processId", "fp1").param("#processDefId", "formProc");
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return MockMvcBuilders.webAppContextSetup(wac).build().perform(request).andReturn().getResponse().getContentAsString();
	}

	@Test
	void saveWritesOnlyValuesOfTheirType() throws Exception {
		assertTrue(post("save", "activityId", "fa1", "amount", "7", "rows", "1.5", "rows", "2").contains("\"success\":true"));
		assertTrue(post("save", "activityId", "fa1", "amount", "x").contains("\"success\":false"));
		// amount keeps 7 after the rejected x, and rows is stored as a JSON array of strings.
		// color is excluded from the query.
		assertEquals("[7, [\"1.5\",\"2\"]]", new JdbcTemplate(dataSource).queryForList(
				"SELECT textValue FROM wf_process_variables WHERE processId = 'fp1' AND name <> 'color' ORDER BY name", String.class).toString());
	}

	@Test
	void acceptNeedsPasswordActionValidValuesOpenActivity() throws Exception {
		assertTrue(post("accept", "activityId", "fa2", "actionName", "approve", "password", "bad")
				.contains("failed.\"],\"errorCells\":null,\"resetPassword\":true"));
		assertTrue(post("accept", "activityId", "fa2", "actionName", "nope", "password", "admin")
				.contains("Unknown action: nope"));
		// rows[1] is the second rows value, zz.
		assertTrue(post("accept", "activityId", "fa2", "actionName", "approve", "password", "admin", "color", "red",
				"rows", "1", "rows", "zz").contains("\"errorCells\":[\"rows[1]\"]"));
		assertTrue(post("accept", "activityId", "fa3", "actionName", "approve", "password", "admin")
				.contains("not open for the user"));
		// This is the only fa2 accept expected to succeed, so it comes after the other fa2 checks.
		assertTrue(post("accept", "activityId", "fa2", "actionName", "approve", "password", "admin", "color", "red",
				"amount", "3", "#redirect", "/next").contains("\"forwardUrl\":\"/next\""));
		domain = null;
		// Without a domain in the session, the request still reaches the action check.
		assertTrue(post("accept", "activityId", "fa1", "actionName", "nope", "password", "admin").contains("Unknown action: nope"));
	}

	@Test
	void comboOnItsListAndNotEmptyWithCheckForm() throws Exception {
		// green is not an allowed value. An empty combo passes unless checkForm asks for required
		// fields.
		assertTrue(post("validateComboBoxes", "activityId", "fa1", "color", "green").contains("\"errors\":[\"color\"]"));
		assertTrue(post("validateComboBoxes", "activityId", "fa1", "color", "").contains("\"success\":true"));
		assertTrue(post("validateComboBoxes", "activityId", "fa1", "color", "", "checkForm", "true")
				.contains("required: color"));
	}

	@Test
	void previewChecksGivenXpdlAndContext() throws Exception {
		// Each entry is context=expected success. The JSON itself holds no '='.
		for (String context : new String[] { "{\"color\":\"red\",\"rows\":[\"1\"]}=true", "{bad=false" }) {
			// activityId x matches no activity row. The definition is given by #xpdl and
			// #activityDefId.
			assertTrue(post("acceptPreview", "activityId", "x", "actionName", "approve", "password", "admin", "#xpdl", xpdl,
					"#activityDefId", "fill", "#contextMap", context.split("=")[0]).contains("\"success\":" + context.split("=")[1]));
		}
	}
}
