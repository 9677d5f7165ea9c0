/*
 * Loads an existing user into the edit form and forwards to the edit page, or sends the caller to
 * "disconnect" when the session has no "username". The user id comes from the request or the form.
 * It is URL-decoded and used to fetch names and e-mail from the Shark user-group administration,
 * and also positions, the stored number and group memberships. A "domain/name" id is split into
 * domain and user name; any other id is checked for a blocked state. Any exception is logged and
 * the domain list is still loaded, so "showEditUser" is reached even with a partly filled form.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.UserDataForm;
import com.talrarex.util.GroupInfo;
import com.talrarex.util.PositionInfo;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.security.domain.BlockedUser;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class EditUserAction extends Action {

	private static final Logger log = LoggerFactory.getLogger(EditUserAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Failures inside this block are only logged; control then falls through to the domain
		// list and the "showEditUser" forward.
		try {
			HttpSession session = request.getSession(false);

			// getSession(false) creates no new session, so a missing session and a missing
			// "username" both end at "disconnect".
			if (session == null || session.getAttribute("username") == null) {
				return mapping.findForward("disconnect");
			}

			UserService userService = ServiceFactory.getUserService();
			I18NCustom customi18n = new I18NCustom(LocaleContextHolder.getLocale());
			UserDataForm userDataForm = (UserDataForm) form;

			// With no form from Struts, the copy kept in the session is reused; a fresh form
			// replaces the session copy so later requests can fall back to it.
			if (userDataForm == null) {
				userDataForm = (UserDataForm) session.getAttribute("userDataForm");
			} else {
				session.setAttribute("userDataForm", userDataForm);
			}

			// A non-blank "userId" parameter wins; a blank or missing one falls back to the user
			// name already in the form.
			String sUserName = request.getParameter("userId");
			if (sUserName == null || sUserName.trim().compareToIgnoreCase("") == 0) {
				sUserName = userDataForm.getUserName();
			}

			// Decoding restores escaped separators before the split below, e.g. "corp%2Fjsmith"
			// becomes "corp/jsmith"; a '+' also becomes a space.
			sUserName = URLDecoder.decode(sUserName, "UTF-8");
			UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
			String sFirstName = uga.getUserFirstName(sUserName);
			String sLastName = uga.getUserLastName(sUserName);
			String sEmail = uga.getUserEMailAddress(sUserName);

			userDataForm.setUserFirstName(sFirstName);
			userDataForm.setUserLastName(sLastName);
			userDataForm.setUserEmail(sEmail);

			User user = userService.getUser(sUserName, "groups");

			// Exactly one slash, e.g. "corp/jsmith", gives domain "corp" and user "jsmith". No
			// slash or several slashes keep the whole id as the user name, and only that branch
			// checks the blocked state.
			String[] sTab = sUserName.split("/");

			if (sTab.length == 2) {

				userDataForm.setDomainName(sTab[0]);
				userDataForm.setUserName(sTab[1]);
			} else {

				userDataForm.setUserName(sUserName);
				resolveBlockedUser(userDataForm, user);
			}

			String sUserNumber = null;

			if (user.getNumber() != null) {
				sUserNumber = user.getNumber();
			}

			// The number is copied only when non-blank, so a blank number leaves the form's
			// earlier value in place.
			if (sUserNumber != null && sUserNumber.trim().compareToIgnoreCase("") != 0) {

				userDataForm.setUserNumber(sUserNumber);
			}

			PositionFinder pf = FinderFactory.getPositionFinder();
			List<Position> positions = pf.findByUserName(sUserName);

			ArrayList<PositionInfo> alPositionList = new ArrayList<PositionInfo>();
			PositionInfo alPosition;

			// Each label is symbol plus localized name, e.g. "DIR" and "Director" give "DIR -
			// Director"; the id is stored as text.
			for (Position p : positions) {
				String sPositionName = customi18n.getString(p.getName());
				String sPositionSymbol = p.getSymbol();

				alPosition = new PositionInfo();
				alPosition.setM_sPositionId(p.getId().toString());
				alPosition.setM_sPositionName(sPositionSymbol + " - " + sPositionName);

				alPositionList.add(alPosition);
			}

			ArrayList<GroupInfo> alGroupList = GetGroupsForUser(sUserName);

			request.setAttribute("groupInfo", alGroupList);
			request.setAttribute("positionInfo", alPositionList);

			// A "displayTagId" of "userPositions" (trimmed, any case) returns the positions view
			// at once and skips the domain list below.
			if (request.getParameter("displayTagId") != null
					&& request.getParameter("displayTagId").trim().compareToIgnoreCase("userPositions") == 0) {
				return mapping.findForward("showNewUserPositions");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		DomainService domainService = SpringContext.getBean(DomainService.class);
		List<Domain> alDomains = domainService.getDomainList();
		request.setAttribute("alDomains", alDomains);

		return mapping.findForward("showEditUser");
	}

	/**
	 * Asks the administration once per known group name whether the user belongs to it, keeping
	 * matches with sub-groups "n/a" and the user id as special value. An error is logged and the
	 * list gathered so far is returned instead of thrown.
	 */
	public ArrayList<GroupInfo> GetGroupsForUser(String sUserId) throws Exception {
		ArrayList<GroupInfo> alGroupList = null;

		try {
			alGroupList = new ArrayList<GroupInfo>();
			UserGroupAdministration uga;
			uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
			GroupInfo groupsInfo = null;

			String[] sGroups = uga.getAllGroupnames();
			String sDescr = null;

			for (int i = 0; i < sGroups.length; i++) {
				boolean bBelong = uga.doesUserBelongToGroup(sGroups[i], sUserId);
				if (bBelong == true) {
					groupsInfo = new GroupInfo();
					sDescr = uga.getGroupDescription(sGroups[i]);

					groupsInfo.setM_sGroupDescription(sDescr);
					groupsInfo.setM_sGroupName(sGroups[i]);
					groupsInfo.setM_sSubGroups("n/a");
					groupsInfo.setM_sSpecialValue(sUserId);

					alGroupList.add(groupsInfo);
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		return alGroupList;
	}

	/**
	 * Blocked flags are set only when the service reports the user blocked; otherwise the form's
	 * flags stay as they were.
	 */
	public void resolveBlockedUser(UserDataForm form, User user) {

		BlockedUserService blockedUserService = SpringContext.getBean(BlockedUserService.class);

		if (blockedUserService.isUserBlocked(user)) {

			Optional<BlockedUser> optionalBlockedUser = blockedUserService.getForUser(user);
			form.setUserBlocked(true);
			form.setBlockedByAdmin(optionalBlockedUser.get().getBlockedByAdmin());
		}

	}
}
