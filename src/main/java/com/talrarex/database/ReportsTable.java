package com.talrarex.database;

import lombok.Getter;
import lombok.Setter;

/** A row of the reports table; the two flags hold "on" when set. */
@Getter
@Setter
public class ReportsTable {

	public static final String REPORT_TYPE_SQL = "sql";

	public static final String REPORT_TYPE_VIEW = "view";

	public static final String REPORT_TYPE_JASPER = "jasper";

	private Long id;

	private String reportName;

	private String reportDescr;

	private String reportType;

	private String sqlQuery;

	private String viewId;

	private String reportDefinitionPath;

	private String canFilterResult;

	private String showFormOnResult;
}
