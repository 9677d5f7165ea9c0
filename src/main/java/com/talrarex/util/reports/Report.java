/*
 * Holds a loaded report definition, its variables and the running user, plus the filter values
 * that ReportExecutor reads. fulfill copies the definition and the variables into the Struts form.
 * filterVariables updates and returns the editable fields. The flag methods render the "on"
 * columns as "true" or "false".
 */
package com.talrarex.util.reports;

import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.struts.form.FilterVariableForm;
import com.talrarex.struts.form.ReportVariableForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts.action.DynaActionForm;
import org.springframework.beans.BeanUtils;

/** A SQL or view report run by a user: definition, variables (its columns) and filter values. */
public class Report {

	final ReportsTable table;

	final List<ReportVariableTable> variables;

	final String user;

	/**
	 * Starts empty and is replaced, not merged, by each non-null map passed to filterVariables.
	 */
	Map<String, String> filterValues = new HashMap<String, String>();

	Report(ReportsTable table, List<ReportVariableTable> variables, String user) {
		this.table = table;
		this.variables = variables;
		this.user = user;
	}

	public void fulfill(DynaActionForm form) {
		form.set("reportId", table.getId().toString());
		form.set("reportName", table.getReportName());
		form.set("reportDescr", table.getReportDescr());
		form.set("sqlQuery", table.getSqlQuery());
		form.set("viewId", table.getViewId());
		ReportVariableForm[] forms = new ReportVariableForm[variables.size()];
		for (int i = 0; i < forms.length; i++) {
			// copyProperties matches properties by name, so name, displayName and sortType are
			// copied.
			BeanUtils.copyProperties(variables.get(i), forms[i] = new ReportVariableForm());
		}
		form.set("variable", forms);
	}

	/** The filter's fields with their values; given values replace the report's. */
	public FilterVariableForm[] filterVariables(Map<String, String> values) {
		if (values != null) {
			filterValues = values;
		}
		// Variables of sortType "username" are left out because their value is always the running
		// user; the other variables keep their order.
		return variables.stream().filter(v -> !"username".equalsIgnoreCase(v.getSortType()))
				.map(v -> new FilterVariableForm(v.getName(), v.getDisplayName(), filterValues.get(v.getName())))
				.toArray(FilterVariableForm[]::new);
	}

	public String showFormOnResult() {
		// Any value other than exactly "on", including null, gives "false".
		return String.valueOf("on".equals(table.getShowFormOnResult()));
	}

	public String canFilterResult() {
		return String.valueOf("on".equals(table.getCanFilterResult()));
	}

	public String name() {
		return table.getReportName();
	}
}
