/*
 * Reads report definitions and their variables with plain JDBC, and domains through the
 * DomainService bean. query takes a new connection from the Spring DataSource on each call and
 * closes it when done; the report reads pass a BeanPropertyRowMapper, so their column names must
 * match the bean properties.
 */
package com.talrarex.database;

import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.util.SpringContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads of the application's tables for the Struts actions and the login servlet.
 */
public class DBManagement {

	public DomainTable getDomain(String id) {
		return SpringContext.getBean(DomainService.class).getDomain(Long.valueOf(id));
	}

	/** The report's definition, or null. */
	public ReportsTable getReport(String id) throws SQLException {
		// Every matching row is mapped and only the first is kept, so an unknown id gives null
		// rather than an exception.
		return query("SELECT * FROM reports WHERE id = ?", new BeanPropertyRowMapper<>(ReportsTable.class), id).stream().findFirst()
				.orElse(null);
	}

	public ArrayList<ReportVariableTable> GetAllVariableInReport(String id) throws SQLException {
		return query("SELECT * FROM report_variables WHERE reportId = ? ORDER BY id", new BeanPropertyRowMapper<>(ReportVariableTable.class), id);
	}

	/** Rows of a query with the given parameters; without a mapper, an update. */
	public static <T> ArrayList<T> query(String sql, RowMapper<T> mapper, Object... params) throws SQLException {
		try (Connection connection = SpringContext.getBean(DataSource.class).getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			// JDBC parameters are 1-based, so params[0] fills the first "?".
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			ArrayList<T> rows = new ArrayList<T>();
			// With a null mapper the statement runs as an update and an empty list comes back, so
			// callers never get null.
			if (mapper == null) {
				statement.executeUpdate();
				return rows;
			}
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				// rows.size() before the add is the 0-based number of the row being mapped.
				rows.add(mapper.mapRow(rs, rows.size()));
			}
			return rows;
		}
	}
}
