package com.talrarex.database;

import lombok.Getter;
import lombok.Setter;

/** A column of a SQL or view report, a parameter of a Jasper one; sortType "username": filled with the user. */
@Getter
@Setter
public class ReportVariableTable {

	private String name;

	private String displayName;

	private String sortType;
}
