/*
 * Builds a new administration per call.
 */
package org.enhydra.shark.api.client.wfservice;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;

/**
 * Stand-in for the workflow engine's administration interface.
 */
@AllArgsConstructor
public class AdminInterface {

	private final DataSource dataSource;

	public UserGroupAdministration getUserGroupAdministration() {
		return new UserGroupAdministration(dataSource);
	}
}
