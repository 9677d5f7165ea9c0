/*
 * Each lookup runs its query anew and, through first, gives the first row's value or null when no
 * row matches; membership is tested by whether any row exists.
 */
package org.enhydra.shark.api.client.wfservice;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the workflow engine's user and group administration, answered over JDBC from the
 * application's own user and group tables.
 */
public class UserGroupAdministration {

	private final JdbcTemplate jdbc;

	public UserGroupAdministration(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	public String getUserFirstName(String userName) {
		return first("select firstName from users where userName = ?", userName);
	}

	public String getUserLastName(String userName) {
		return first("select lastName from users where userName = ?", userName);
	}

	public String getUserEMailAddress(String userName) {
		return first("select email from users where userName = ?", userName);
	}

	public String[] getAllGroupnames() {
		return jdbc.queryForList("select name from user_groups order by name", String.class).toArray(new String[0]);
	}

	public boolean doesUserBelongToGroup(String groupName, String userName) {
		return first("select 1 from user_group_members m join user_groups g on g.id = m.groups_id"
				+ " join users u on u.id = m.User_id where g.name = ? and u.userName = ?", groupName, userName) != null;
	}

	public String getGroupDescription(String groupName) {
		return first("select description from user_groups where name = ?", groupName);
	}

	private String first(String sql, Object... params) {
		List<String> values = jdbc.queryForList(sql, String.class, params);
		return values.isEmpty() ? null : values.get(0);
	}
}
