/*
 * Runs a report for the logged-in user and prepares its results for display, or hands Jasper
 * reports to other actions. After the session and the user's permission on the report are checked,
 * a Jasper report is routed by its variables. With none, or with only username-type variables,
 * HTML requests go to the parameter page and other formats render at once. Any other variable
 * passes control to ShowReportParametersAction. Other reports are built by ReportFactory from the
 * form and executed one page at a time, unless the form is shown on the result page. Their labels
 * are translated, and everything is stored for "showResult"; failures go to "showReportError".
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.FilterVariableForm;
import com.talrarex.util.ReportResult;
import com.talrarex.util.Tools;
import com.talrarex.util.reports.Report;
import com.talrarex.util.reports.ReportExecutor;
import com.talrarex.util.reports.ReportFactory;
import com.talrarex.util.reports.ReportPermissions;
import com.talrarex.util.reports.ReportResults;
import com.talrarex.util.reports.util.PageProperties;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.hibernate.HibernateException;

public class ReportCreateAction extends Action {
	public static Logger log = Logger.getLogger(ReportCreateAction.class);
	/**
	 * A named logger kept apart from the class logger; it receives the execution time of each
	 * report at debug level.
	 */
	public static Logger performanceLog = Logger.getLogger("PerformanceLog");

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Used for report and column labels; the error paths use I18N instead.
		I18NCustom customi18n = new I18NCustom(request);
		log.debug("******************************ReportCreateAction********************");
		try {
			HttpSession session;
			String sUserName;
			// sUserName is assigned only when a session exists; a missing session or username
			// sends the user to "welcome".
			if ((session = request.getSession(false)) == null || (sUserName = (String) session.getAttribute("username")) == null) {
				return mapping.findForward("welcome");
			}

			DynaActionForm reportDefinitionForm = (DynaActionForm) form;
			PageProperties properties = new PageProperties(request, sUserName);
			String reportId = request.getParameter("reportId");
			String reportType = request.getParameter("reportType");

			// A missing reportType parameter means HTML; any other value counts as a non-HTML
			// format in the Jasper branches below.
			if (reportType == null) {
                            reportType = "html";
                        }

			// A user without permission on the report also lands on "welcome", the same as one who
			// is not logged in.
			if (!ReportPermissions.reportPermissions(sUserName, reportId)) {
				return mapping.findForward("welcome");
			}

			DBManagement dbm = new DBManagement();
			ReportsTable reportTable = null;
			// For a null or empty reportId no row is loaded and reportTable stays null, so the
			// Jasper branch is skipped.
			if (!Tools.isNullOrEmpty(reportId)) {
				reportTable = dbm.getReport(reportId);
			}

			if (reportTable != null && reportTable.getReportType() != null
					&& reportTable.getReportType().compareTo(ReportsTable.REPORT_TYPE_JASPER) == 0) {
				ArrayList<ReportVariableTable> alReportVariable = dbm.GetAllVariableInReport(reportId);

				// A Jasper report without variables needs no input: HTML shows the parameter page,
				// and other formats render at once with an empty parameter map.
				if (alReportVariable.size() == 0) {
					if (reportType.equals("html")) {
						return mapping.findForward("showJasperRaportParams");
					}

					HashMap<String, String> hmParameters = new HashMap<String, String>();
					ShowJasperRaportResultAction showJasperRaportResultAction = new ShowJasperRaportResultAction();
					return showJasperRaportResultAction.createJasperReport(mapping, request, response, hmParameters);
				}

				boolean bOnlyUserNameParam = true;
				HashMap<String, String> hmParameters = new HashMap<String, String>();

				// The loop stops at the first variable whose sort type is not "username"; each
				// username variable before it is bound to the current user's name. For example,
				// variables [username, date] put the first into the map, then clear
				// bOnlyUserNameParam at the second.
				for (ReportVariableTable param : alReportVariable) {
					String sortType = param.getSortType();
					if (sortType.equalsIgnoreCase("username")) {
						hmParameters.put(param.getName(), sUserName);
						continue;
					} else {
						bOnlyUserNameParam = false;
						break;
					}
				}

				// When every variable is a username one, the user has nothing to enter; HTML still
				// shows the parameter page, with the pre-filled map as "params".
				if (bOnlyUserNameParam) {
					if (reportType.equals("html")) {
						request.setAttribute("params", hmParameters);
						return mapping.findForward("showJasperRaportParams");
					}

					ShowJasperRaportResultAction showJasperRaportResultAction = new ShowJasperRaportResultAction();
					return showJasperRaportResultAction.createJasperReport(mapping, request, response, hmParameters);
				}

				// Runs the parameter action inside this request and returns its forward.
				ShowReportParametersAction showReportParametersAction = new ShowReportParametersAction();
				return showReportParametersAction.execute(mapping, reportDefinitionForm, request, response);
			}

			ReportResults oReportResults;
			// A null or empty sqlQuery falls back to viewId, so viewInfo holds either SQL text or
			// a view identifier.
			String viewInfo = (String) reportDefinitionForm.get("sqlQuery");
			if (viewInfo == null || viewInfo.equals("")) {
                                viewInfo = (String) reportDefinitionForm.get("viewId");
                        }
			// Start time for the performance log, taken before the report is built, so the logged
			// duration covers building and execution.
			Date dt = new Date();
			Report oReport = new ReportFactory().make(reportId, sUserName, viewInfo, reportDefinitionForm);
			FilterVariableForm[] filter = oReport.filterVariables(null);
			// When the report wants its form on the result page, nothing is executed and an empty
			// result with zero records is shown instead.
			if ("true".equals(oReport.showFormOnResult())) {
				ArrayList<ReportResult> list = new ArrayList<ReportResult>(0);
				oReportResults = new ReportResults(list, 0);
			} else {
				ReportExecutor oReportExecutor = new ReportExecutor(oReport);
				// Sort order, sort column, offset and page size come from PageProperties for this
				// request and user; the column number is passed as a string.
				oReportResults = oReportExecutor.execute(properties.orderType(),
						Integer.toString(properties.orderColumnNr()), properties.offset(),
						properties.pageSize());
				Date dt2 = new Date();
				// The logged line has the form |Report|name|milliseconds; a run starting at 1000
				// ms and ending at 1250 ms logs 250.
				performanceLog.debug("|Report|" + oReport.name() + "|" + (dt2.getTime() - dt.getTime()));
			}

			ArrayList<ReportResult> resultsList = oReportResults.result();
			// Each result variable's display name is replaced in place by its custom translation
			// before the list goes into the request.
			for (ReportResult reportResult : resultsList) {
				for (ReportResult.AdvanceVariable variable : reportResult.getVariables()) {
					variable.setDisplayName(customi18n.getString(variable.getDisplayName()));
				}
			}
			request.setAttribute("iPageSize", Integer.toString(properties.pageSize()));
			request.setAttribute("alResult", oReportResults.result());
			// iMaxPageSize carries the total record count returned by the executor, not a page
			// size; both values are passed as strings.
			request.setAttribute("iMaxPageSize", Integer.toString(oReportResults.records()));
			request.setAttribute("reportName", customi18n.getString(oReport.name()));
			// The report object goes into the session, unlike the other values, which last only
			// for this request.
			session.setAttribute("report", oReport);
			request.setAttribute("showForm", oReport.showFormOnResult());
			request.setAttribute("canFilter", oReport.canFilterResult());
			request.setAttribute("filter", filter);
			request.setAttribute("auditSuccess", true);
		} catch (SQLException e) {
			I18N oMessage = new I18N(request);

			log.error("Exception:" + e.getLocalizedMessage(), e);
			request.setAttribute("errorMessage", oMessage.getString("Wygenerowane_zapytanie_SQL_jest_niepoprawne"));
			return mapping.findForward("showReportError");
		} catch (HibernateException he) {

			I18N oMessage = new I18N(request);
			log.error("Exception:" + he.getLocalizedMessage(), he);

			request.setAttribute("errorMessage", oMessage.getString("Wygenerowane_zapytanie_SQL_jest_niepoprawne"));
			return mapping.findForward("showReportError");
		} catch (Exception e) {
			I18N oMessage = new I18N(request);

			log.error("Exception:" + e.getLocalizedMessage(), e);
			request.setAttribute("errorMessage", oMessage.getString("Raport_zawiera_bledy"));

			return mapping.findForward("showReportError");
		}
		return mapping.findForward("showResult");
	}

}
