package org.enhydra.shark.api.client.wfservice;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;

/**
 * Stand-in for the workflow engine's user and group administration, answered over JDBC from the
 * application's own user and group tables.
 */
@AllArgsConstructor
public class UserGroupAdministration {

	private final DataSource dataSource;
}
