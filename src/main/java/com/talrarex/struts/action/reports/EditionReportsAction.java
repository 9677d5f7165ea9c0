/*
 * Prepares the edit screen for the stored report named by the "reportId" request parameter. Jasper
 * reports only get their id, name, description and definition path copied into the form, then go
 * to a separate view. Other reports are rebuilt through ReportFactory and fill the form
 * themselves. They count as SQL or view reports depending on whether the form's sqlQuery is blank,
 * and view reports also expose their variables. Any exception ends in a generic error message on
 * "showMessage".
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportsTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.reports.Report;
import com.talrarex.util.reports.ReportFactory;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class EditionReportsAction extends Action {

	public static Logger log = Logger.getLogger(EditionReportsAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			HttpSession session;
			// The assignment inside the condition keeps the session for the username read below; a
			// missing session or user ends at "disconnect".
			if ((session = request.getSession(false)) == null || session.getAttribute("username") == null) {
				return mapping.findForward("disconnect");
			}

			String sUserName = (String) session.getAttribute("username");
			DynaActionForm reportDefinitionForm = (DynaActionForm) form;
			String reportId = request.getParameter("reportId");
			DBManagement dbm = new DBManagement();
			// reportTable is used without a check from here on; any exception raised by the lookup
			// or later steps ends in the catch block's generic message.
			ReportsTable reportTable = dbm.getReport(reportId);

			// compareTo == 0 is an exact string match on the Jasper type constant; a null type
			// falls through to the non-Jasper path.
			if (reportTable.getReportType() != null && reportTable.getReportType().compareTo(ReportsTable.REPORT_TYPE_JASPER) == 0) {
				reportDefinitionForm.set("reportId", reportTable.getId().toString());
				reportDefinitionForm.set("reportName", reportTable.getReportName());
				reportDefinitionForm.set("reportDescr", reportTable.getReportDescr());
				reportDefinitionForm.set("reportDefinitionPath", reportTable.getReportDefinitionPath());
				request.setAttribute("reportId", reportTable.getId());
				return mapping.findForward("showJasperReportEdition");
			}

			Report report = new ReportFactory().make(reportId, sUserName);

			report.fulfill(reportDefinitionForm);

			// A stored flag becomes the literal attribute checked="checked" only when it equals
			// "on", otherwise an empty string, so the view can print it straight into a checkbox
			// tag.
			String canFilterResult = "on".equals(reportTable.getCanFilterResult()) ? "checked=\"checked\"" : "";
			String showFormOnResult = "on".equals(reportTable.getShowFormOnResult()) ? "checked=\"checked\"" : "";
			String sqlQuery = (String) reportDefinitionForm.get("sqlQuery");

			// The type comes from the filled form, not from the table: a sqlQuery of " " is blank
			// and gives the view type, while any non-blank query gives the SQL type.
			String reportType = StringUtils.isBlank(sqlQuery) ? ReportsTable.REPORT_TYPE_VIEW : ReportsTable.REPORT_TYPE_SQL;
			reportDefinitionForm.set("reportType", reportType);
			request.setAttribute("reportType", reportType);

			request.setAttribute("canFilterResult", canFilterResult);
			request.setAttribute("showFormOnResult", showFormOnResult);

			if (ReportsTable.REPORT_TYPE_VIEW.equals(reportType)) {
				// Only view reports reach this; the form's "variable" property must hold a
				// ReportVariableForm array, and VariableCount is its length, e.g. 3 for three
				// variables.
				ReportVariableForm[] vars = (ReportVariableForm[]) reportDefinitionForm.get("variable");
				request.setAttribute("alReportVariables", Arrays.asList(vars));
				request.setAttribute("VariableCount", vars.length);
			}
			return mapping.findForward("showReportEdition");
		} catch (Exception e) {
			log.error("Exception:" + e.getLocalizedMessage(), e);
			request.setAttribute("messageType", "error");
			request.setAttribute("message", new I18N(request).getString("Nieznany_blad"));
			return mapping.findForward("showMessage");
		}
	}
}
