/*
 * Writes an edited report back from a Struts form, keyed by the form's reportId. It first runs one
 * UPDATE of the report row with seven form fields. It then runs one UPDATE per variable for its
 * display name and sort type.
 */
package com.talrarex.util.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.ReportVariableForm;

import java.sql.SQLException;

import org.apache.struts.action.DynaActionForm;

public class ReportSaver {

	private final DynaActionForm form;

	public ReportSaver(DynaActionForm form) {
		this.form = form;
	}

	public void save() throws SQLException {
		DBManagement.query("UPDATE reports SET reportName = ?, reportDescr = ?, sqlQuery = ?, viewId = ?, reportDefinitionPath = ?,"
				+ " canFilterResult = ?, showFormOnResult = ? WHERE id = ?", null, form.get("reportName"), form.get("reportDescr"),
				form.get("sqlQuery"), form.get("viewId"), form.get("reportDefinitionPath"), form.get("canFilterResult"),
				form.get("showFormOnResult"), form.get("reportId"));
		// A variable with a null name is skipped. An empty array updates only the report row. Rows
		// are matched by reportId and name, so a name missing from report_variables changes
		// nothing.
		for (ReportVariableForm variable : (ReportVariableForm[]) form.get("variable")) {
			if (variable.getName() != null) {
				DBManagement.query("UPDATE report_variables SET displayName = ?, sortType = ? WHERE reportId = ? AND name = ?", null,
						variable.getDisplayName(), variable.getSortType(), form.get("reportId"), variable.getName());
			}
		}
	}
}
