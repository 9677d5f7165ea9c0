package com.talrarex.util.reports;

import com.talrarex.database.DBManagement;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.ServiceFactory;

import java.sql.SQLException;
import java.util.List;

public class ReportPermissions {

	/** A report limited to no group is open to all; else the user must be in one of its groups. */
	public static boolean reportPermissions(String userName, String reportId) throws SQLException {
		List<String> groups = DBManagement.query("SELECT groupName FROM report_groups WHERE reportId = ?",
				(rs, nr) -> rs.getString(1), reportId);
		if (groups.isEmpty()) {
			return true;
		}
		User user = ServiceFactory.getUserService().getUser(userName, "groups");
		return user != null && user.getGroups().stream().anyMatch(group -> groups.contains(group.getName()));
	}
}
