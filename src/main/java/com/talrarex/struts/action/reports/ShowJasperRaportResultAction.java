/*
 * Streams a Jasper report as a PDF. execute checks that the user may see the report and collects
 * one parameter per report variable. createJasperReport then compiles the report's definition
 * file, fills it over a database connection and writes the PDF to the response. Returning null
 * tells Struts the response is already written.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.util.reports.ReportPermissions;
import com.valdador.pwfl.util.SpringContext;

import java.sql.Connection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** The PDF of a Jasper report, with the parameters page's values. */
public class ShowJasperRaportResultAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String userName = (String) request.getSession().getAttribute("username");
		String reportId = request.getParameter("reportId");
		// A session with no user, or a report the user may not see, leads to the welcome forward
		// instead.
		if (userName == null || !ReportPermissions.reportPermissions(userName, reportId)) {
			return mapping.findForward("welcome");
		}
		HashMap<String, String> params = new HashMap<String, String>();
		for (ReportVariableTable param : new DBManagement().GetAllVariableInReport(reportId)) {
			// A variable with sortType "username" always gets the logged-in user, whatever the
			// request sends; every other variable takes the request parameter of the same name,
			// which may be null.
			params.put(param.getName(), "username".equalsIgnoreCase(param.getSortType()) ? userName
					: request.getParameter(param.getName()));
		}
		return createJasperReport(mapping, request, response, params);
	}

	public ActionForward createJasperReport(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			HashMap<String, String> params) throws Exception {
		// The report is read again by the request's reportId, and its definition is compiled on
		// every call.
		String path = new DBManagement().getReport(request.getParameter("reportId")).getReportDefinitionPath();
		try (Connection connection = SpringContext.getBean(DataSource.class).getConnection()) {
			response.setContentType("application/pdf");
			JasperExportManager.exportReportToPdfStream(JasperFillManager.fillReport(JasperCompileManager.compileReport(path),
					new HashMap<String, Object>(params), connection), response.getOutputStream());
		}
		return null;
	}
}
