package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * The positions search form, kept in the session: parts of a position's name and symbol.
 */
@Getter
@Setter
public class SearchPositionForm extends ActionForm {

	private String name;

	private String symbol;
}
