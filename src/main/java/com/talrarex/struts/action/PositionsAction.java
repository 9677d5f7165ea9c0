/*
 * Serves the position search page. A "clearForm=true" request drops the stored search form from
 * the session. PositionsSearchPageSetup then produces the position list and its page-size limits,
 * which are exposed as request attributes before forwarding to "showPositions". setupPages
 * separately reads the displaytag parameters of table "group" to derive a row offset, an export
 * flag and a sorter, and keeps them in instance fields.
 */
package com.talrarex.struts.action;

import com.talrarex.util.PositionInfo;
import com.talrarex.util.PositionsSearchPageSetup;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;

/**
 * Strona wyszukiwania stanowisk
 */
public class PositionsAction extends Action {

	private static Logger log = Logger.getLogger(PositionsAction.class);

	/**
	 * Offset
	 */
	private int iOffset;

	/**
	 * Page size
	 */
	private int iPageSize;

	private int iMaxPageSize;

	/**
	 * Replaced by setupPages only when a sort column name was resolved.
	 */
	private Sorter sorter;

	private boolean bExport;

	/** This is the main action called from the Struts framework.
	 * @param mapping The ActionMapping used to select this instance.
	 * @param form The optional ActionForm bean for this request.
	 * @param request The HTTP Request we are processing.
	 * @param response The HTTP Response we are processing.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		log.debug("******************************PositionsAction********************");

		// Errors here, such as no existing session, are logged and the page is still prepared.
		try {

			HttpSession session = request.getSession(false);

			// Only the exact, case-sensitive string "true" clears the stored form.
			String sClearForm = request.getParameter("clearForm");
			if(sClearForm != null && sClearForm.equals("true")){

				session.setAttribute("searchPositionForm", null);
			}

		} catch(Exception e) {
			log.error(e.getMessage(), e);
		}

		prepareSearchResults(request);
		return mapping.findForward("showPositions");
	}

	/**
	 * Przygotowanie stron
	 * 
	 * @param request
	 *            Zapytanie
	 * @param userName 
	 */
	public void setupPages(HttpServletRequest request, String userName) {

		// Reset first so that a parsing failure below leaves offset 0.
		iOffset = 0;
		int iPageNr = 0;
		int iSortColumnNr = 0;
		int iSortOrderType = 0;
		String sSortColumnNr, sSortColumnNrVal, sSortColumnName = "";

		iPageSize = UsersManagement.getUserDefinedPageSize(userName);

		try {
			// displaytag encodes each parameter name with the table id "group"; this one carries
			// the requested page number.
			String sPageNr = new ParamEncoder("group").encodeParameterName("p");
			log.debug("pageNr:" + sPageNr);
			String sVal = request.getParameter(sPageNr);
			log.debug("sVal:" + sVal);
			if (sVal != null) {
				iPageNr = Integer.parseInt(sVal);
			}
			// Page 3 with page size 20 gives offset 40. A missing page stays 0, and -20 is clamped
			// to 0, the same as page 1.
			iOffset = (iPageNr - 1) * iPageSize;
			if (iOffset < 0) {
				iOffset = 0;
			}

		} catch(Exception e) {
			log.debug("Blad, Brak paging");
			log.error(e.getLocalizedMessage(), e);
		}

		bExport = false;
		try {
			String sExportType = new ParamEncoder("group").encodeParameterName("e");
			log.debug("exportType:" + sExportType);

			String sVal = request.getParameter(sExportType);
			log.debug("exportType param. value: "+sVal);
			// Any value, even an empty one, switches export on.
			bExport = sVal != null;
		}
		catch(Exception e) {
			log.debug("Blad, brak exportu");
			log.error(e.getLocalizedMessage(), e);
		}

		try {
			String sOrder = new ParamEncoder("group").encodeParameterName("o");
			sSortColumnNr = new ParamEncoder("group").encodeParameterName("s");
			log.debug("sOrder:" + sOrder);

			String sOrderVal = request.getParameter(sOrder);
			sSortColumnNrVal = request.getParameter(sSortColumnNr);
			log.debug("sOrderVal:" + sOrderVal);
			// Defaults to "name". Only columns 1, 2, 4 and 6 map to properties; any other number
			// keeps "name".
			sSortColumnName = "name";

			if (sOrderVal != null) {
				iSortOrderType = Integer.parseInt(sOrderVal);
				iSortColumnNr = Integer.parseInt(sSortColumnNrVal);

				if (iSortColumnNr == 1) {
					sSortColumnName = "name";
				}
				if (iSortColumnNr == 2) {
					sSortColumnName = "symbol";
				}
				if (iSortColumnNr == 4) {
					sSortColumnName = "higherPosition.symbol";
				}
				if (iSortColumnNr == 6) {
					sSortColumnName = "organizationalUnit.symbol";
				}
			}
		} catch(Exception e) {
			log.debug("Blad, brak sort");
			log.error(e.getLocalizedMessage(), e);
		}

		log.debug("iPageNr: " + iPageNr + ", iOffset: " + iOffset);

		// The name is blank only if encoding failed before the default was set; then the previous
		// sorter is kept. An order value of 1 sorts descending and any other value ascending.
		if (StringUtils.isNotBlank(sSortColumnName)) {
			SortDirection asc = SortDirection.ASC;
			if (iSortOrderType == 1) {
				asc = SortDirection.DESC;
			}
			sorter = new Sorter(sSortColumnName, asc);
		}

	}

	private void prepareSearchResults(HttpServletRequest request) {

		PositionsSearchPageSetup positionsSearchPageSetup = new PositionsSearchPageSetup();
		List<PositionInfo> positionsInfo = positionsSearchPageSetup.setupSearchPages(request);
		// Limits are stored as strings for the view.
		request.setAttribute("iPageSize",String.valueOf(positionsSearchPageSetup.getLimit()));
		request.setAttribute("iMaxPageSize",String.valueOf(positionsSearchPageSetup.getMaxPageSize()));

		request.setAttribute("positionsInfo", positionsInfo);
	}

}
