/*
 * Puts the report's variables, ordered by id, in the request as "alReportVariables" and forwards
 * to the "showJasperRaportParams" page, which asks for their values.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** The page asking for a Jasper report's parameters. */
public class ShowReportParametersAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		request.setAttribute("alReportVariables", new DBManagement().GetAllVariableInReport(request.getParameter("reportId")));
		return mapping.findForward("showJasperRaportParams");
	}
}
