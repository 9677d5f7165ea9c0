/*
 * Runs report actions from the real struts-config.xml on a table rt and report rows merged into
 * the test database before every test. run acts as user rtUser, creates the mapped action and
 * records either the forward or, when the action writes the response itself, the content type.
 * rows flattens one result page into a string.
 */
package com.talrarex.struts.action.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.ReportResult;
import com.valdador.pwfl.config.*;

import java.io.File;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.digester.Digester;
import org.apache.struts.action.*;
import org.apache.struts.config.ConfigRuleSet;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.*;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

@SpringJUnitWebConfig({ AppConfig.class, WebConfig.class })
class ReportsTest {

	@Autowired
	DataSource dataSource;

	ModuleConfigImpl config = new ModuleConfigImpl("");

	@BeforeEach
	void data() throws Exception {
		Digester digester = new Digester();
		// Maps the DTD's public id to the copy inside the Struts jar, so the parser resolves it
		// from the classpath.
		digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.3//EN",
				Action.class.getResource("/org/apache/struts/resources/struts-config_1_3.dtd").toString());
		// ConfigRuleSet adds the form beans and action mappings it reads into this root, config.
		digester.push(config);
		digester.addRuleSet(new ConfigRuleSet());
		digester.parse(new File("src/main/webapp/WEB-INF/struts-config.xml"));
		String j = "src/test/resources/reportsTest.jrxml";
		try (var c = dataSource.getConnection()) {
			// MERGE lets this run before every test and resets these rows. Report 63 selects a
			// missing column, 66 is grouped, and 64 and 65 are Jasper reports whose username
			// variable has sortType username.
			c.createStatement().execute("CREATE TABLE IF NOT EXISTS rt (n INT PRIMARY KEY, o CHAR);"
					+ "MERGE INTO rt VALUES (1,'a'),(2,'b'),(3,'a'),(4,'a'),(5,'c');"
					+ "MERGE INTO reports (id, reportType, sqlQuery, viewId, reportDefinitionPath) KEY(id) VALUES"
					+ " (61,'','SELECT * FROM rt','',''),(62,'','','rt',''),(63,'','SELECT x FROM rt','',''),"
					+ "(66,'','SELECT 1','',''),(64,'jasper','','','" + j + "'),(65,'jasper','','','" + j + "');"
					+ "MERGE INTO report_variables (id, reportId, name, sortType) KEY(id) VALUES (61,62,'n',''),"
					+ "(62,62,'o',''),(63,64,'username','username'),(64,65,'username','username'),(65,65,'n','');"
					+ "MERGE INTO report_groups KEY(reportId) VALUES (66,'rtGroup');"
					+ "MERGE INTO user_settings (username, setting, settingValue) KEY(username) VALUES ('rtUser','PAGE_SIZE','2')");
		}
	}

	DynaActionForm form() throws Exception {
		return (DynaActionForm) DynaActionFormClass.createDynaActionFormClass(config.findFormBeanConfig("reportDefinitionForm")).newInstance();
	}

	MockHttpServletRequest run(String path, DynaActionForm form, String... params) throws Exception {
		var r = new MockHttpServletRequest();
		var response = new MockHttpServletResponse();
		r.getSession().setAttribute("username", "rtUser");
		// params are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			r.addParameter(params[i], params[i + 1]);
		}
		var mapping = (ActionMapping) config.findActionConfig(path);
		var forward = ((Action) Class.forName(mapping.getType()).getDeclaredConstructor().newInstance())
				.execute(mapping, form == null ? form() : form, r, response);
		// A null forward means the action wrote the response itself, for example a PDF.
		r.setAttribute("forward", forward == null ? response.getContentType() : forward.getName());
		return r;
	}

	String rows(MockHttpServletRequest r) {
		String rows = r.getAttribute("forward") + "" + r.getAttribute("iMaxPageSize");
		for (Object row : (List<?>) r.getAttribute("alResult")) {
			// Appends the first variable's value from each row on the page.
			rows += ((ReportResult) row).getVariables().get(0).getValue();
		}
		return rows;
	}

	@Test
	void definitionOpensForEditingAndChangeShowsOnNextOpening() throws Exception {
		var form = form();
		var r = run("/EditionReports", form, "reportId", "62");
		// Report 62 has an empty reportType but a viewId, and it is expected to open as view with
		// its two variables.
		assertEquals("showReportEditionview2", r.getAttribute("forward") + "" + r.getAttribute("reportType") + r.getAttribute("VariableCount"));
		((ReportVariableForm[]) form.get("variable"))[1].setDisplayName("Who");
		form.set("reportName", "v2");
		assertEquals("success", run("/ChangeReport", form).getAttribute("messageType"));
		// Reopening with a new form shows what ChangeReport saved.
		run("/EditionReports", form = form(), "reportId", "62");
		assertEquals("v2Who", form.get("reportName") + ((ReportVariableForm[]) form.get("variable"))[1].getDisplayName());
		assertEquals("showJasperReportEdition", run("/EditionReports", null, "reportId", "64").getAttribute("forward"));
	}

	@Test
	void sqlAndViewReportsRunPagedSortedFilteredUnlessLimitedOrBad() throws Exception {
		// These are the display table's page, sort column and order parameters. Page 2 of the 5
		// rows sorted on n descending, at 2 rows a page, gives 3 then 2.
		assertEquals("showResult532", rows(run("/ReportCreate", null, "reportId", "61", "d-447263-p", "2", "d-447263-s", "0",
				"d-447263-o", "1")));
		var form = form();
		form.set("filter", "o", "a");
		// Filtering o on a leaves n 1, 3 and 4, and the first page shows 1 and 3.
		assertEquals("showResult313", rows(run("/ReportCreate", form, "reportId", "62")));
		// Report 66, the only one with a report_groups row, gives welcome instead of results.
		assertEquals("welcome", run("/ReportCreate", null, "reportId", "66").getAttribute("forward"));
		assertEquals("The generated SQL query is not valid", run("/ReportCreate", null, "reportId", "63").getAttribute("errorMessage"));
	}

	@Test
	void jasperReportGivesPdfOrAsksForItsOtherParameters() throws Exception {
		// Report 64's only variable is username, so with reportType pdf it returns the PDF without
		// asking for parameters.
		assertEquals("application/pdf", run("/ReportCreate", null, "reportId", "64", "reportType", "pdf").getAttribute("forward"));
		var r = run("/ReportCreate", null, "reportId", "65");
		// Report 65 also has n, so both of its variables are listed for input.
		assertEquals("showJasperRaportParams2", r.getAttribute("forward") + "" + ((List<?>) r.getAttribute("alReportVariables")).size());
		assertEquals("application/pdf", run("/ShowJasperRaportResult", null, "reportId", "65").getAttribute("forward"));
	}
}
