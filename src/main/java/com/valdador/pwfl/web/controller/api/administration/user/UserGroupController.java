/*
 * Serves group lookups over REST: a paged list filtered by a case-insensitive prefix of the group
 * name, optionally sorted by a JSON sorter array and returned with its total match count. It also
 * answers whether any activity redirection targets a given group. The list counts, adds orders and
 * then fetches, all on one DetachedCriteria.
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserGroupFinder;
import com.valdador.pwfl.datasource.rest.SortDto;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.workflow.activity.ActivityRedirection;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/groups")
public class UserGroupController {
	
	private static final Logger log = LoggerFactory.getLogger(UserGroupController.class);

	@Autowired
	private UserGroupFinder groupFinder;
	
	@Autowired
	private ActivityRedirectionService activityRedirectionService;
	

	@ResponseBody
	@RequestMapping(method = RequestMethod.GET, value = "query")
	public CountedResult<UserGroup> getUserGroup(@RequestParam(required = false) String query,
			@RequestParam(required = false) Integer start, @RequestParam(required = false) Integer limit,
			@RequestParam(required = false) String sortBy) {
		DetachedCriteria dc = DetachedCriteria.forClass(UserGroup.class);
		
		if (StringUtils.isNotBlank(query)) {
			// Prefix match only, ignoring case: ad matches Admins but not Readers.
			dc.add(Restrictions.ilike("name", query, MatchMode.START));
		}
		
		// Taken before orders and paging, so it counts every matching group.
		Long total = groupFinder.count(dc);
		
		try {
			if (StringUtils.isNotBlank(sortBy)) {
				SortDto[] sorters = parseJson(sortBy);
				addOrders(sorters, dc);
			}
		} catch (Exception e) {
			// Parse or sort failures are only logged; orders added before the failure stay and the
			// page is still fetched.
			log.error("Couldn't add order to group list - error while parsing json.");
		}
		
		// Clears any projection left on the shared criteria so the fetch returns UserGroup
		// entities.
		dc.setProjection(null);
		List<UserGroup> groups = groupFinder.findByCriteria(dc, start, limit);
		return new CountedResult<UserGroup>(total, groups);
	}
	
	/**
	 * Expects a JSON array of sorter objects; a new ObjectMapper is created on every call.
	 */
	private SortDto[] parseJson(String sortBy) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(sortBy, SortDto[].class);
	}
	
	private void addOrders(SortDto[] sorters, DetachedCriteria dc) {
		for (SortDto sorter : sorters) {
			if (sorter.getDirection().equalsIgnoreCase("DESC")) {
				dc.addOrder(Order.desc(sorter.getProperty()));
			} else {
				dc.addOrder(Order.asc(sorter.getProperty()));
			}
		}
	}
	
	@ResponseBody
	@RequestMapping(method = RequestMethod.GET, value = "isGroupInRedirections")
	public boolean isGroupInRedirections(@RequestParam String group) throws UnsupportedEncodingException {
		List<ActivityRedirection> redirections = activityRedirectionService.getRedirectionsToGroup(group);
		// True when at least one redirection to the group exists; an empty list gives false.
		return (redirections.size() > 0);
	}

}
