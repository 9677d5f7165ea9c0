package com.talrarex.database;

import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.util.SpringContext;

/**
 * Reads of the application's tables for the Struts actions and the login servlet.
 */
public class DBManagement {

	public DomainTable getDomain(String id) {
		return SpringContext.getBean(DomainService.class).getDomain(Long.valueOf(id));
	}
}
