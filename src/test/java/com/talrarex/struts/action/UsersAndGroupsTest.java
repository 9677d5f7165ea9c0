/*
 * Tests user and group searches through MockMvc JSON endpoints, and the group picker through
 * GetGroupListAction run directly, on rows added by @Sql. call and dialog each fold a result into
 * one string, so one assertEquals checks it.
 */
package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

import com.fasterxml.jackson.databind.*;
import com.talrarex.util.GroupInfo;
import com.valdador.pwfl.config.*;
import java.util.*;
import org.apache.struts.action.*;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.*;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.context.junit.jupiter.web.*;
import org.springframework.test.web.servlet.*;
import org.springframework.test.web.servlet.setup.*;
import org.springframework.web.context.*;

@SpringJUnitWebConfig({ AppConfig.class, WebConfig.class })
class UsersAndGroupsTest {

	// This is the column list for INSERT ... SELECT into link tables: the id from table a comes
	// first, then the id from table b. For example, user_group_members gets the user id, then the
	// group id.
	static final String J = " SELECT a.id,b.id FROM ";

	@Autowired
	WebApplicationContext wac;

	String call(RequestBuilder rb) throws Exception {
		JsonNode n = new ObjectMapper().readTree(MockMvcBuilders.webAppContextSetup(wac).build().perform(rb)
				.andReturn().getResponse().getContentAsString());
		// Joins total (empty when absent), every userName and name value anywhere in the JSON, and
		// the root's text. The root's text is empty for objects and arrays but gives true or false
		// for a bare boolean, as in 3[u3qz, u3c, u3b][].
		return n.path("total").asText() + n.findValuesAsText("userName") + n.findValuesAsText("name") + n.asText();
	}

	String dialog(Map<String, ?> p) {
		MockHttpServletRequest rq = new MockHttpServletRequest();
		rq.setParameters(p);
		ActionMapping m = new ActionMapping();
		m.addForwardConfig(new ActionForward("showSearchGroup", "list", false));
		m.addForwardConfig(new ActionForward("showSearchedGroup", "found", false));
		// The two forwards map to list and found. Only group names starting with g3 are kept, so
		// other groups in the database don't change the result.
		return new GetGroupListAction().execute(m, null, rq, null).getPath() + rq.getAttribute("actionLink")
				+ ((List<GroupInfo>) rq.getAttribute("groupList")).stream().map(GroupInfo::getM_sGroupName)
						.filter(n -> n.startsWith("g3")).toList();
	}

	@Test
	@Sql(statements = "INSERT INTO users(userName,firstName,lastName) VALUES('u3qz','',''),('u3b','Qzx',''),"
			+ "('u3c','','qzy'),('u3d','Aqz','Bqz');INSERT INTO user_groups(name,description) VALUES('g3A','a'),"
			+ "('g3B','b');INSERT INTO user_group_members" + J + "users a,user_groups b WHERE userName||name="
			+ "'u3bg3B';INSERT INTO roles(name) VALUES('r3a'),('r3b');INSERT INTO positions(name) VALUES('p3');"
			+ "INSERT INTO position_roles" + J + "positions a,roles b WHERE a.name||b.name LIKE 'p3r3_';INSERT INTO "
			+ "position_users" + J + "positions a,users b WHERE name||userName IN('p3u3qz','p3u3b');INSERT INTO "
			+ "activity_redirections(groupName) VALUES('g3 A')")
	void jobs() throws Exception {
		String r = "/groups/isGroupInRedirections?group={g}";
		// u3d is expected to be left out, though its names contain qz after their first letter.
		// The order is userName descending.
		assertEquals("3[u3qz, u3c, u3b][]", call(get("/users/query?query=QZ&sortBy={s}",
				"[{\"property\":\"userName\",\"direction\":\"desc\"}]")));
		// A sortBy that isn't JSON still gives a result. total counts both groups, while limit
		// returns only one.
		assertEquals("2[][g3A]", call(get("/groups/query?query=G3&limit=1&sortBy={s}", "bad")));
		assertEquals("[u3qz, u3b][]", call(post("/users/by/roles").contentType("application/json")
				.content("[{\"name\":\"r3a\"},{\"name\":\"r3b\"}]")));
		// The redirection stores g3 A with a space, so g3A gives false.
		assertEquals("[][]true[][]false", call(get(r, "g3%20A")) + call(get(r, "g3A")));
		assertEquals("listshortGroupLink[g3A, g3B]", dialog(Map.of()));
		assertEquals("listshortTaskGroupLink[g3B]", dialog(Map.of("userType", "allGroupsExceptOne", "groupId", "g3A")));
		// u3b is already in g3B, so only g3A is offered.
		assertEquals("listshortAddGroupLink[g3A]", dialog(Map.of("userType", "addgroup", "userName", "u3b")));
		assertEquals("foundL[g3B]", dialog(Map.of("tableAction", "true", "actionLink", "L", "searchGroupName",
				"3b", "searchGroupDesc", "B")));
	}
}
