/*
 * Serves user lookups over REST: a paged, optionally filtered and sorted list returned with its
 * total match count, and a list of users matching role filters. The paged query builds one
 * Hibernate DetachedCriteria and runs three steps on that same object: it counts, then adds
 * orders, then fetches a page, so the order of these steps matters.
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.structure.role.RoleFilter;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.datasource.rest.SortDto;
import com.valdador.pwfl.search.CountedResult;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/users")
public class UserController {

	private static final Logger log = LoggerFactory.getLogger(UserController.class);
	
	@Autowired
	private UserFinder userFinder;
	
	@ResponseBody
	@RequestMapping(method = RequestMethod.GET, value = "query")
	public CountedResult<User> getUsers(@RequestParam(required = false) String query,
										@RequestParam(required = false) Integer start,
										@RequestParam(required = false) Integer limit,
										@RequestParam(required = false) String sortBy) {
		DetachedCriteria dc = DetachedCriteria.forClass(User.class);
		// A non-blank query matches, ignoring case, a user name containing it or a first or last
		// name starting with it. For example, kow matches user name akowal and last name Kowalski
		// but not first name Jakow.
		if (StringUtils.isNotBlank(query)) {
	        Disjunction or = Restrictions.disjunction();
	        or.add(Restrictions.ilike("userName", query, MatchMode.ANYWHERE));
	        or.add(Restrictions.ilike("firstName", query, MatchMode.START));
	        or.add(Restrictions.ilike("lastName", query, MatchMode.START));
			dc.add(or);
		}
		// Counted before orders and paging, so total covers all matches, not just the page.
		Long total = userFinder.count(dc);
		try {
			if (StringUtils.isNotBlank(sortBy)) {
				SortDto[] sorters = parseJson(sortBy);
				addOrders(sorters, dc);
			}
		} catch (Exception e) {
			// Any failure, including a sorter with no direction, is only logged; orders added
			// before it stay and the list is still returned.
			log.error("Couldn't add order to user list - error while parsing json.");
		}
		// Clears any projection on the shared criteria so the fetch selects whole User rows.
		dc.setProjection(null);
		List<User> users = userFinder.findByCriteria(dc, start, limit);
		return new CountedResult<User>(total, users);
	}
	
	private  SortDto[] parseJson(String sortBy) throws Exception{
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(sortBy, SortDto[].class);
	}
	
	/**
	 * Orders are added in array order, so the first sorter is the primary sort. DESC in any letter
	 * case sorts descending; any other direction sorts ascending.
	 */
	private void addOrders(SortDto[] sorters, DetachedCriteria dc){
		for(SortDto sorter : sorters){
			if(sorter.getDirection().equalsIgnoreCase("DESC")){
				dc.addOrder( Order.desc(sorter.getProperty()));
			}else{
				dc.addOrder(Order.asc(sorter.getProperty()));
			}
		}
	}

	/**
     * Returns users matching the given role filters.
     * @param filters - list of role filters
     * @return List of users
     */
	@ResponseBody
	@RequestMapping(method = RequestMethod.POST, value = "by/roles")
	public List<User> getUsers(@RequestBody List<RoleFilter> filters) {
		return userFinder.findByRoles(filters);
	} 
}
