/*
 * Form copy of a report variable, filled by property copying in Report.fulfill.
 */
package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReportVariableForm {

	private String name;

	private String displayName;

	private String sortType;
}
