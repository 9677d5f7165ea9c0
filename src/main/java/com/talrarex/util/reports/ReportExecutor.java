/*
 * Runs two statements over the report's SQL, wrapped as a subquery, or over its view when the SQL
 * is blank: a count of all filtered rows, then one page sorted by column number. "username"
 * variables must equal the running user. Other variables with a non-blank filter value must
 * contain that value as text. The page statement appends the limit and the offset to the shared
 * parameters.
 */
package com.talrarex.util.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.util.ReportResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** Runs a report's query (or view) as given, filtered, one sorted page. */
public class ReportExecutor {

	private final Report report;

	public ReportExecutor(Report report) {
		this.report = report;
	}

	public ReportResults execute(String orderType, String orderColumnNr, int offset, int pageSize) throws SQLException {
		String sql = report.table.getSqlQuery();
		List<String> columns = new ArrayList<String>();
		List<String> conditions = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		for (ReportVariableTable variable : report.variables) {
			String name = variable.getName(), value = report.filterValues.get(name);
			columns.add(name);
			if ("username".equalsIgnoreCase(variable.getSortType())) {
				conditions.add(name + " = ?");
				params.add(report.user);
			} else if (StringUtils.isNotBlank(value)) {
				// Casting to VARCHAR lets numeric or date columns match as text: filter "12" on
				// amount gives "CAST(amount AS VARCHAR) LIKE ?" bound to "%12%".
				conditions.add("CAST(" + name + " AS VARCHAR) LIKE ?");
				params.add("%" + value + "%");
			}
		}
		String from = " FROM " + (StringUtils.isBlank(sql) ? report.table.getViewId() : "(" + sql + ") q")
				+ (conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions));
		int records = DBManagement.query("SELECT COUNT(*)" + from, (rs, nr) -> rs.getInt(1), params.toArray()).get(0);
		params.add(pageSize);
		params.add(offset);
		return new ReportResults(DBManagement.query("SELECT " + (columns.isEmpty() ? "*" : String.join(", ", columns)) + from
				+ " ORDER BY " + Integer.parseInt(orderColumnNr) + ("DESC".equals(orderType) ? " DESC" : " ASC")
				+ " LIMIT ? OFFSET ?", this::row, params.toArray()), records);
	}

	private ReportResult row(ResultSet rs, int nr) throws SQLException {
		ReportResult row = new ReportResult();
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			// Without variables, column labels serve as display names; with variables, column i
			// takes the display name of variable i-1, matching the SELECT order.
			row.getVariables().add(new ReportResult.AdvanceVariable(report.variables.isEmpty() ? rs.getMetaData().getColumnLabel(i)
					: report.variables.get(i - 1).getDisplayName(), rs.getString(i)));
		}
		return row;
	}
}
