package org.enhydra.shark.api.client.wfservice;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the workflow engine's process and activity store, which cannot be had. Process
 * definitions (XPDL), processes with their variables and activities are kept in tables of the
 * application database (seed.sql). It does no routing: completing an activity only closes it.
 */
public class ExecutionAdministration {

	private final JdbcTemplate jdbc;

	public ExecutionAdministration(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	/** An activity instance, with the definition of its process. */
	@Getter
	@AllArgsConstructor
	public static class Activity {
		private final String processId, processDefinitionId, definitionId, state, assignee;
	}

	/** The XPDL holding the process definition, null when absent. */
	public String getProcessDefinition(String id) {
		return jdbc.query("SELECT xpdl FROM wf_process_definitions WHERE id = ?",
				rs -> rs.next() ? rs.getString(1) : null, id);
	}

	/** Null when absent. */
	public Activity getActivity(String id) {
		return jdbc.query("SELECT a.processId, p.definitionId, a.definitionId, a.state, a.assignee"
				+ " FROM wf_activities a JOIN wf_processes p ON p.id = a.processId WHERE a.id = ?",
				rs -> rs.next() ? new Activity(rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), rs.getString(5)) : null, id);
	}

	public Map<String, String> getProcessVariables(String processId) {
		Map<String, String> variables = new HashMap<String, String>();
		jdbc.query("SELECT name, textValue FROM wf_process_variables WHERE processId = ?", rs -> {
			variables.put(rs.getString(1), rs.getString(2));
		}, processId);
		return variables;
	}

	public void setProcessVariable(String processId, String name, String value) {
		jdbc.update("MERGE INTO wf_process_variables (processId, name, textValue) KEY (processId, name) VALUES (?, ?, ?)",
				processId, name, value);
	}

	public void completeActivity(String id) {
		jdbc.update("UPDATE wf_activities SET state = 'closed.completed' WHERE id = ?", id);
	}
}
