/*
 * The response shape of an acceptance: the validation result plus password reset, forward URL,
 * confirmations and callback validators.
 */
package com.valdador.pwfl.form.web.result;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AcceptActivityResult extends ComboBoxesValidationResult {
	private boolean resetPassword;
	private String forwardUrl;
	private List<String> confirmations;
	private List<String> callbackValidators;
}
