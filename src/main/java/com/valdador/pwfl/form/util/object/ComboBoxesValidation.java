/*
 * The mutable outcome of form validation: a success flag and lists of error variables, messages
 * and error cells, each starting empty.
 */
package com.valdador.pwfl.form.util.object;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ComboBoxesValidation {
	private boolean success;
	private List<String> errors = new ArrayList<String>();
	private List<String> messages = new ArrayList<String>();
	private List<String> errorCells = new ArrayList<String>();
}
