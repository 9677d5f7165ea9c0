/*
 * The outcome of accepting an activity: the validation fields plus an audit flag, the forward URL,
 * confirmations and callback validators.
 */
package com.valdador.pwfl.form.util.object;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ActivityAcceptance extends ComboBoxesValidation {
	private Boolean auditSuccess = false;
	private String forwardUrl;
	private List<String> confirmations = new ArrayList<String>();
	private List<String> callbackValidators = new ArrayList<String>();

	public void addMessage(String message) {
		getMessages().add(message);
	}
}
