package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * The edit-user form: a user's names, e-mail, number, domain and blocked flags.
 */
@Getter
@Setter
public class UserDataForm extends ActionForm {

	private String userName;

	private String domainName;

	private String userFirstName;

	private String userLastName;

	private String userEmail;

	private String userNumber;

	private boolean userBlocked;

	private boolean blockedByAdmin;
}
