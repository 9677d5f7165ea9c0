/*
 * Builds the group list for a group-selection page, either as a first listing or as a filtered
 * search when "tableAction" is "true". "userType" selects one of three results: every group, every
 * group except one named group, or the groups a given user is not yet in. Exclusions and search
 * filters are added to one DetachedCriteria created per request, so they combine as AND. Each
 * result becomes a GroupInfo whose special value carries the excluded group name, the user name or
 * null, depending on the type.
 */
package com.talrarex.struts.action;

import com.talrarex.util.GroupInfo;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserGroupFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class GetGroupListAction extends Action {

	/** LOGGER */
	public static Logger log = Logger.getLogger(GetGroupListAction.class);

	/**
	 * This is the main action performed by the GetGroupListAction Class
	 */

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		log.debug("******************************GetGroupListAction********************");

		String userType = request.getParameter("userType");
		String actionLink = request.getParameter("actionLink");
		// Boolean.valueOf is true only for "true" in any case, so a missing parameter takes the
		// listing path.
		boolean containDisplayTagFilter = Boolean.valueOf(request.getParameter("tableAction"));

		DetachedCriteria dc = DetachedCriteria.forClass(UserGroup.class);
		UserGroupFinder userGroupFinder = FinderFactory.getUserGroupFinder();

		if (!containDisplayTagFilter) {
			List<GroupInfo> alGroupList;
			// Both selector types list every group; they differ from the default branch only in
			// the link name.
			if ("groupUserSel".equals(userType) || "ldapUserGroupName".equals(userType)) {
				List<UserGroup> userGroups = getAllGroups(userGroupFinder);

				alGroupList = mapUserGroupsToGroupsInfo(userGroups, null);
				request.setAttribute("actionLink", "shortGroupsLink");
			} else if ("allGroupsExceptOne".equals(userType)) {
				String groupId = request.getParameter("groupId");
				List<UserGroup> userGroupsWithoutDestinationGroup = getGroupsWithoutDestinationGroup(userGroupFinder,
						dc, groupId);
				alGroupList = mapUserGroupsToGroupsInfo(userGroupsWithoutDestinationGroup, groupId);
				request.setAttribute("groupId", groupId);
				request.setAttribute("destinationGroup", groupId);
				request.setAttribute("actionLink", "shortTaskGroupLink");
			} else if ("addgroup".equals(userType)) {
				String userName = request.getParameter("userName");
				List<UserGroup> groupsWithoutUserGroups = getGroupsWithoutUserGroups(userGroupFinder, dc, userName);
				alGroupList = mapUserGroupsToGroupsInfo(groupsWithoutUserGroups, userName);
				request.setAttribute("userName", userName);
				request.setAttribute("actionLink", "shortAddGroupLink");
			} else {
				List<UserGroup> userGroups = getAllGroups(userGroupFinder);

				alGroupList = mapUserGroupsToGroupsInfo(userGroups, null);
				request.setAttribute("actionLink", "shortGroupLink");
			}

			request.setAttribute("userType", userType);
			request.setAttribute("groupList", alGroupList);
			return mapping.findForward("showSearchGroup");
		}

		String groupId = request.getParameter("groupId");
		String groupName = request.getParameter("searchGroupName");
		String groupDescription = request.getParameter("searchGroupDesc");
		String userName = request.getParameter("userName");

		List<GroupInfo> alGroupList;
		// The exclusion is added before the search filters, and both narrow the same criteria.
		if ("allGroupsExceptOne".equals(userType)) {
			dc.add(Restrictions.ne("name", groupId));
			List<UserGroup> userGroupsWithoutDestinationGroup = getGroupsFromSearchCriteria(userGroupFinder, dc,
					groupName, groupDescription);
			alGroupList = mapUserGroupsToGroupsInfo(userGroupsWithoutDestinationGroup, groupId);
		} else if ("addgroup".equals(userType)) {
			dc = addRestrictionsForNotEqualsUserGroups(dc, userName);
			List<UserGroup> groupsWithoutUserGroups = getGroupsFromSearchCriteria(userGroupFinder, dc, groupName,
					groupDescription);
			alGroupList = mapUserGroupsToGroupsInfo(groupsWithoutUserGroups, userName);
		} else {
			List<UserGroup> groupsWithoutUserGroups = getGroupsFromSearchCriteria(userGroupFinder, dc, groupName,
					groupDescription);

			alGroupList = mapUserGroupsToGroupsInfo(groupsWithoutUserGroups, null);
		}

		request.setAttribute("groupId", groupId);
		request.setAttribute("groupList", alGroupList);
		request.setAttribute("userType", userType);
		// Unlike the listing path, the link is echoed from the request rather than chosen per user
		// type.
		request.setAttribute("actionLink", actionLink);
		request.setAttribute("userName", userName);
		return mapping.findForward("showSearchedGroup");
	}

	private List<UserGroup> getAllGroups(UserGroupFinder userGroupFinder) {
		return userGroupFinder.getAll();
	}

	/**
	 * Keeps the finder's order and gives every entry the same special value.
	 */
	private List<GroupInfo> mapUserGroupsToGroupsInfo(List<UserGroup> userGroups, String specialValue) {
		return userGroups.stream().map(userGroup -> mapUserGroupToGroupInfo(userGroup, specialValue))
				.collect(Collectors.toList());
	}

	private GroupInfo mapUserGroupToGroupInfo(UserGroup userGroup, String specialValue) {
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.setM_sGroupDescription(userGroup.getDescription());
		groupInfo.setM_sGroupName(userGroup.getName());
		groupInfo.setM_sSpecialValue(specialValue);
		return groupInfo;
	}

	private List<UserGroup> getGroupsWithoutDestinationGroup(UserGroupFinder userGroupFinder, DetachedCriteria dc,
			String destinationGroupName) {
		dc.add(Restrictions.ne("name", destinationGroupName));
		return userGroupFinder.findByCriteria(dc);
	}

	private List<UserGroup> getGroupsWithoutUserGroups(UserGroupFinder userGroupFinder, DetachedCriteria dc,
			String userName) {
		dc = addRestrictionsForNotEqualsUserGroups(dc, userName);
		return userGroupFinder.findByCriteria(dc);
	}

	/**
	 * Loads the user with groups and adds one name-not-equal restriction per group. A user with no
	 * groups adds none, so every group matches. The same criteria instance is returned.
	 */
	private DetachedCriteria addRestrictionsForNotEqualsUserGroups(DetachedCriteria dc, String userName) {
		UserService service = ServiceFactory.getUserService();
		User user = service.getUser(userName, "groups");
		user.getGroups().forEach(group -> dc.add(Restrictions.ne("name", group.getName())));
		return dc;
	}

	/**
	 * Blank or null text adds no filter. Other text becomes a case-insensitive contains match,
	 * e.g. "adm" matches "Administrators". '%' or '_' typed by the user act as wildcards.
	 */
	private List<UserGroup> getGroupsFromSearchCriteria(UserGroupFinder userGroupFinder, DetachedCriteria dc,
			String groupName, String groupDescription) {
		if (StringUtils.isNotBlank(groupName)) {
			dc.add(Restrictions.ilike("name", "%" + groupName + "%"));
		}

		if (StringUtils.isNotBlank(groupDescription)) {
			dc.add(Restrictions.ilike("description", "%" + groupDescription + "%"));
		}

		return userGroupFinder.findByCriteria(dc);
	}

}
