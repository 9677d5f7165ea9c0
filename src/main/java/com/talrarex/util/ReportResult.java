/*
 * One result row of a report: its cells in column order, each holding a display name and the
 * cell's text.
 */
package com.talrarex.util;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
public class ReportResult {

	private List<AdvanceVariable> variables = new ArrayList<AdvanceVariable>();

	@Getter
	@Setter
	@AllArgsConstructor
	public static class AdvanceVariable {

		private String displayName;

		private String value;
	}
}
