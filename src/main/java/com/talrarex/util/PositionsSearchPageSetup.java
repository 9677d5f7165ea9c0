/*
 * Builds one page of positions for the search list. It reads the session's search form and the
 * user's page size, turns displaytag's page parameter into an offset, counts all matches, then
 * loads that page ordered by name. Each criteria call returns a new DetachedCriteria, so the order
 * added for the page never reaches the count query. Each entry reads "symbol - name", with the
 * name translated through the custom bundle.
 */
package com.talrarex.util;

import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.SearchPositionForm;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.displaytag.util.ParamEncoder;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * The page of positions matching the session's "searchPositionForm", paged by displaytag's
 * parameters of the table "group". limit is the user's page size, maxPageSize the count of all
 * matches.
 */
@Getter
public class PositionsSearchPageSetup {

	/**
	 * Both fields are set by setupSearchPages and read afterwards through the getters.
	 */
	private int limit;

	private long maxPageSize;

	public List<PositionInfo> setupSearchPages(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		SearchPositionForm form = session == null ? null : (SearchPositionForm) session.getAttribute("searchPositionForm");
		limit = UsersManagement.getUserDefinedPageSize(session == null ? null : (String) session.getAttribute("username"));
		String sPageNr = request.getParameter(new ParamEncoder("group").encodeParameterName("p"));
		// Page numbers are 1-based: with limit 20, page "3" gives offset 40, and page "0" is
		// clamped to 0. A non-numeric page throws NumberFormatException.
		int offset = sPageNr == null ? 0 : Math.max(0, (Integer.parseInt(sPageNr) - 1) * limit);

		PositionFinder finder = FinderFactory.getPositionFinder();
		maxPageSize = finder.count(criteria(form));
		I18NCustom customi18n = new I18NCustom(request);
		List<PositionInfo> positions = new ArrayList<PositionInfo>();
		for (Position p : finder.findByCriteria(criteria(form).addOrder(Order.asc("name")), offset, limit)) {
			PositionInfo info = new PositionInfo();
			info.setM_sPositionId(p.getId().toString());
			info.setM_sPositionName(p.getSymbol() + " - " + customi18n.getString(p.getName()));
			positions.add(info);
		}
		return positions;
	}

	private DetachedCriteria criteria(SearchPositionForm form) {
		DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
		if (form != null && StringUtils.isNotBlank(form.getName())) {
			// Matching ignores case and finds the trimmed text anywhere, so "adm" matches
			// "Administrator"; blank fields add no restriction, and no form at all lists every
			// position.
			dc.add(Restrictions.ilike("name", form.getName().trim(), MatchMode.ANYWHERE));
		}
		if (form != null && StringUtils.isNotBlank(form.getSymbol())) {
			dc.add(Restrictions.ilike("symbol", form.getSymbol().trim(), MatchMode.ANYWHERE));
		}
		return dc;
	}
}
