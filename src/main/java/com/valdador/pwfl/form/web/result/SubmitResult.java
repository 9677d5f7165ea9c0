/*
 * The result of a submission: a success flag and a message.
 */
package com.valdador.pwfl.form.web.result;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubmitResult {
	private boolean success;
	private String message;
}
