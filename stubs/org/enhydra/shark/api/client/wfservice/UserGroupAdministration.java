package org.enhydra.shark.api.client.wfservice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;

/**
 * Stand-in for the workflow engine's user and group administration, answered over JDBC from the
 * application's own user and group tables.
 */
@AllArgsConstructor
public class UserGroupAdministration {

	private final DataSource dataSource;

	public String getUserFirstName(String userName) throws SQLException {
		return first("select firstName from users where userName = ?", userName);
	}

	public String getUserLastName(String userName) throws SQLException {
		return first("select lastName from users where userName = ?", userName);
	}

	public String getUserEMailAddress(String userName) throws SQLException {
		return first("select email from users where userName = ?", userName);
	}

	public String[] getAllGroupnames() throws SQLException {
		return query("select name from user_groups order by name").toArray(new String[0]);
	}

	public boolean doesUserBelongToGroup(String groupName, String userName) throws SQLException {
		return first("select 1 from user_group_members m join user_groups g on g.id = m.groups_id"
				+ " join users u on u.id = m.User_id where g.name = ? and u.userName = ?", groupName, userName) != null;
	}

	public String getGroupDescription(String groupName) throws SQLException {
		return first("select description from user_groups where name = ?", groupName);
	}

	private String first(String sql, String... params) throws SQLException {
		List<String> values = query(sql, params);
		return values.isEmpty() ? null : values.get(0);
	}

	private List<String> query(String sql, String... params) throws SQLException {
		try (Connection connection = dataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setString(i + 1, params[i]);
			}
			List<String> values = new ArrayList<String>();
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getString(1));
				}
			}
			return values;
		}
	}
}
