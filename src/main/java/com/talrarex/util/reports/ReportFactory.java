/*
 * Builds a Report from the stored report row, its variables and the user name, both taken from
 * DBManagement. The second overload can replace the stored query or view with request data, and it
 * always applies the form's filter map to the variables.
 */
package com.talrarex.util.reports;

import com.talrarex.database.DBManagement;

import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.DynaActionForm;

public class ReportFactory {

	public Report make(String id, String user) throws SQLException {
		DBManagement dbm = new DBManagement();
		return new Report(dbm.getReport(id), dbm.GetAllVariableInReport(id), user);
	}

	/** viewInfo, if given, replaces the stored query (or view, if the form has no query). */
	@SuppressWarnings("unchecked")
	public Report make(String id, String user, String viewInfo, DynaActionForm form) throws SQLException {
		Report report = make(id, user);
		if (StringUtils.isNotBlank(viewInfo)) {
			// If the form's sqlQuery is not blank, viewInfo becomes the query; otherwise the query
			// is set to null. In both cases viewId becomes viewInfo. A blank viewInfo keeps the
			// stored values.
			boolean sql = StringUtils.isNotBlank((String) form.get("sqlQuery"));
			report.table.setSqlQuery(sql ? viewInfo : null);
			report.table.setViewId(viewInfo);
		}
		report.filterVariables((Map<String, String>) form.get("filter"));
		return report;
	}
}
