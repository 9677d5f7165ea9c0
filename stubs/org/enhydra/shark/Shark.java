package org.enhydra.shark;

import javax.sql.DataSource;

import org.enhydra.shark.api.client.wfservice.AdminInterface;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

/**
 * Stand-in for the workflow engine's entry point, which cannot be had. It answers from the
 * application's own database, handed to it at start.
 */
public class Shark {

	private static Shark instance;

	private final DataSource dataSource;

	private Shark(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public static void configure(DataSource dataSource) {
		instance = new Shark(dataSource);
	}

	public static Shark getInstance() {
		return instance;
	}

	public AdminInterface getAdminInterface() {
		return new AdminInterface(dataSource);
	}

	public ExecutionAdministration getExecutionAdministration() {
		return new ExecutionAdministration(dataSource);
	}
}
