/*
 * Turns the request parameters of the "result" table into ORDER BY direction, column number,
 * offset and limit, using the user's page size.
 */
package com.talrarex.util.reports.util;

import com.talrarex.util.UsersManagement;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;
import org.displaytag.util.ParamEncoder;

/** Paging and sorting from displaytag's parameters of the table "result"; pages of the user's page size. */
public class PageProperties {

	private final HttpServletRequest request;

	private final int pageSize;

	public PageProperties(HttpServletRequest request, String user) {
		this.request = request;
		this.pageSize = UsersManagement.getUserDefinedPageSize(user);
	}

	private int parameter(String name, int absent) {
		return NumberUtils.toInt(request.getParameter(new ParamEncoder("result").encodeParameterName(name)), absent);
	}

	public String orderType() {
		// If the parameter is absent or not a number, it reads as 2, which gives ASC. Only the
		// value 1 gives DESC.
		return parameter("o", 2) == 1 ? "DESC" : "ASC";
	}

	/** From 1. */
	public int orderColumnNr() {
		// The parameter counts from 0, so s=2 gives column 3, and an absent s gives column 1.
		return parameter("s", 0) + 1;
	}

	public int offset() {
		// Pages count from 1. With page size 20, p=3 gives an offset of 40, and an absent p gives
		// 0.
		return (parameter("p", 1) - 1) * pageSize;
	}

	public int pageSize() {
		return pageSize;
	}
}
