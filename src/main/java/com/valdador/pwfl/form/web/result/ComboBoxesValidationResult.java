/*
 * The response shape of a combo-box validation; its lists start null, unlike those of
 * ComboBoxesValidation.
 */
package com.valdador.pwfl.form.web.result;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ComboBoxesValidationResult {
	private boolean success;
	private List<String> errors;
	private List<String> messages;
	private List<String> errorCells;
}
