/*
 * One filter field of a report: a variable's name, its label and its current value.
 */
package com.talrarex.struts.form;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class FilterVariableForm {

	private String name;

	private String displayName;

	private String value;
}
