/*
 * Saves an edited report definition taken from the submitted dynamic form and reports the outcome
 * through a message view. A request with no session, or without "username" in it, goes to
 * "disconnect" before anything is saved. Every other path sets messageType and message and ends at
 * "showMessage"; only a successful save also sets reportId.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.i18n.I18N;
import com.talrarex.util.reports.ReportSaver;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ChangeReportAction extends Action
{
    
    public static Logger log = Logger.getLogger(ChangeReportAction.class);	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		// Created before the try block so both catch blocks can localise their error messages.
		I18N oMessage = new I18N(request);
		try
		{
		    HttpSession session;
	    
		    if( ( session = request.getSession( false ))==null
			|| session.getAttribute( "username" ) == null )
			    return mapping.findForward( "disconnect" );
		    // The cast requires the mapping to bind a DynaActionForm; any other form type throws
		    // ClassCastException, which the generic catch turns into an error message.
		    DynaActionForm reportDefinitionForm = (DynaActionForm)form;
		    ReportSaver oSaver = new ReportSaver(reportDefinitionForm);
		    oSaver.save();
		    request.setAttribute( "messageType","success");
		    request.setAttribute( "message",oMessage.getString("Zmieniono_raport").concat("."));
		    request.setAttribute( "reportId",reportDefinitionForm.get("reportId"));
		}
		catch(SQLException e)
		{
			request.setAttribute( "messageType","error");
		    // For SQL failures the exception text is itself looked up as a message key;
		    // defaultString turns a null translation into an empty string so concat does not
		    // throw.
		    request.setAttribute( "message",oMessage.getString("Blad_zmiany_raportu").concat(": ").concat(StringUtils.defaultString(oMessage.getString(e.getLocalizedMessage()))));
		    
		    log.error("Exception:" + e.getLocalizedMessage(), e);
		}
		catch(Exception e)
		{
			log.error("Exception:" + e.getLocalizedMessage(), e);
	  	    request.setAttribute( "messageType","error");
		    // Here the raw exception text is appended instead, with null replaced by an empty
		    // string.
		    request.setAttribute( "message",oMessage.getString("Blad_zmiany_raportu").concat(": ").concat(StringUtils.defaultString(e.getLocalizedMessage())));
		}
		return mapping.findForward( "showMessage" );
	}
}
