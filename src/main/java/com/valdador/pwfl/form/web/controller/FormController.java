/*
 * Handles form POST requests that save an activity's form, accept it (for real, or in preview from
 * a supplied XPDL and context map) and check its combo boxes, and returns JSON result objects.
 * Each handler takes the locale from LocaleContextHolder and the user id from the session, passes
 * the raw request parameter map to FormService, and turns the service outcome into a result
 * object. Before either accept path calls the service, process definitions that need password
 * acceptance make the user authenticate again against the session's domain. A failed check returns
 * a failure result with the resetPassword flag set. Accept outcomes are written by the service
 * into an ActivityAcceptance, which finalizeActivityAcceptance copies into the response.
 */
package com.valdador.pwfl.form.web.controller;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.AuthenticatorFactory;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.form.util.object.ComboBoxesValidation;
import com.valdador.pwfl.form.web.result.AcceptActivityResult;
import com.valdador.pwfl.form.web.result.ComboBoxesValidationResult;
import com.valdador.pwfl.form.web.result.SubmitResult;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/form")
public class FormController {
	
	public static final Logger log = Logger.getLogger(FormController.class);
	/**
	 * One mapper shared by all requests and used only to read the confirmed-validator JSON; it is
	 * never reconfigured, so sharing it across threads is fine.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
    @Autowired
    private FormService formService;

    @Autowired
    private FormTranslator formTranslator;

    /**
     * Session attribute holding the id of the domain the user signed in to; isUserUnauthorized
     * uses it to choose how the principal is built.
     */
    private static final String DOMAIN_ID_ATTR_NAME = "domain";

    /**
     * Separator between domain and user name in a login such as DOMAIN/user; it goes to
     * String.split, where a slash has no special regex meaning.
     */
    private static final String USER_DOMAIN_SPLIT_SIGN = "/";

    /**
     * Saves the form without accepting the activity. The auditSuccess request attribute is set
     * only on success, so a failed save leaves it absent rather than false.
     */
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public SubmitResult save(HttpServletRequest request, @RequestParam("processId") String processId, @RequestParam("activityId") String activityId) {
        SubmitResult result = new SubmitResult();
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        boolean success = formService.save(processId, activityId, userId, request.getParameterMap(), locale);
        if (success) {
            result.setMessage(formTranslator.translateMessage(locale, "Formularz_zostal_zapisany"));
            result.setSuccess(true);
            request.setAttribute("auditSuccess", true);
        } else {
            result.setMessage(formTranslator.translateMessage(locale, "Wystapil_blad_podczas_zapisywania_formularza"));
            result.setSuccess(false);
        }
        return result;

    }

    /**
     * Accepts the activity with the chosen action. If the password check fails, the method returns
     * early and FormService is never called. Otherwise any exception from the validator JSON or
     * from the service is logged and becomes a failure with no message of its own. The result
     * still carries whatever errors and messages the service had already put into the acceptance.
     */
    @RequestMapping(value = "/accept", method = RequestMethod.POST)
    @ResponseBody
    public AcceptActivityResult accept(
            HttpServletRequest request, 
            @RequestParam("processId") String processId, 
            @RequestParam("activityId") String activityId, 
            @RequestParam("actionName") String actionName,
            @RequestParam(value = "password", required = false) String password,
            @RequestParam(value = "#skipConfirmations", required = false) boolean skipConfirmations,
            @RequestParam(value = "#redirect", required = false) String redirect,
            @RequestParam("#processDefId") String processDefId,
            @RequestParam(value = "#confirmedValidators", required = false) String confirmedValidatorsJson
    ) {
    	Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        
        // getSession(false) hands over the existing session without creating one.
        if (shouldBuildValidationExceptionResult(processDefId, userId, password, request.getSession(false))) {
        	return buildValidationExceptionResult(buildAuthorizationFailedMessage(locale), true);
        }
    	
    	ActivityAcceptance activityAcceptance = new ActivityAcceptance();
        try {
        	Set<String> confirmedValidators;
        	// A blank value means no validators are confirmed yet; otherwise the value is a JSON
        	// array of strings, read into a set, so duplicates collapse.
        	if (StringUtils.isBlank(confirmedValidatorsJson)) {
        		confirmedValidators = Sets.newHashSet();
        	} else {
				confirmedValidators = mapper.readValue(confirmedValidatorsJson, new TypeReference<Set<String>>(){});
        	}
            // The service reports by changing activityAcceptance, not by returning a value, which
            // is why the object is created before the try block and read after it.
            formService.accept(activityAcceptance, processId, activityId, actionName, userId, "", request.getParameterMap(), skipConfirmations, locale, redirect, confirmedValidators);
        } catch (Exception e) {
            activityAcceptance.setAuditSuccess(false);
            activityAcceptance.setSuccess(false);
            log.error(e.getMessage(), e);
        }
        
        AcceptActivityResult result = finalizeActivityAcceptance(activityAcceptance);
        request.setAttribute("auditSuccess", activityAcceptance.getAuditSuccess());
        return result;
    }
    
	/**
     * Accepts the activity in preview mode, using the given XPDL and context map.
     */
    @RequestMapping(value = "/acceptPreview", method = RequestMethod.POST)
    @ResponseBody
    public AcceptActivityResult acceptPreview(
    	HttpServletRequest request, 
        @RequestParam("processId") String processId, 
        @RequestParam("activityId") String activityId, 
        @RequestParam("actionName") String actionName,
        @RequestParam(value = "password", required = false) String password,
        @RequestParam(value = "#skipConfirmations", required = false) boolean skipConfirmations,
        @RequestParam("#contextMap") String contextMap, 
        @RequestParam("#xpdl") String xpdl, 
        @RequestParam("#processDefId") String processDefId, 
        @RequestParam("#activityDefId") String activityDefId,
        @RequestParam(value = "#confirmedValidators", required = false) String confirmedValidatorsJson
    ) throws Exception{
    	Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        
        if (shouldBuildValidationExceptionResult(processDefId, userId, password, request.getSession(false))) {
        	return buildValidationExceptionResult(buildAuthorizationFailedMessage(locale), true);
        }
    	
    	Set<String> confirmedValidators;
    	if (StringUtils.isBlank(confirmedValidatorsJson)) {
    		confirmedValidators = Sets.newHashSet();
    	} else {
			confirmedValidators = mapper.readValue(confirmedValidatorsJson, new TypeReference<Set<String>>(){});
    	}
    	ActivityAcceptance activityAcceptance = new ActivityAcceptance();
    	try{
    		formService.acceptPreview(activityAcceptance, contextMap, xpdl, processDefId, activityDefId, actionName, userId, 
                "", request.getParameterMap(), skipConfirmations, locale, confirmedValidators
            );
    	} catch(Exception ex){
    		activityAcceptance.setAuditSuccess(false);
			activityAcceptance.setSuccess(false);
            activityAcceptance.addMessage(formTranslator.translateMessage(locale, "Wystapil_blad_podczas_akceptacji_zadania"));
    		log.error(ex.getMessage(), ex);
    	}
    	
    	return finalizeActivityAcceptance(activityAcceptance);
    }
    
    /**
     * True only when the process definition needs password acceptance and the credentials then
     * fail; the && short-circuits, so other processes never trigger authentication.
     */
    private boolean shouldBuildValidationExceptionResult(String processDefId, String userId, String password,
			HttpSession session) {
    	return FormUtils.shouldAcceptTaskWithPassword(processDefId) && isUserUnauthorized(userId, password, session);
	}

	/**
	 * Builds a failure result carrying a single message; both callers pass true for resetPassword.
	 */
	private AcceptActivityResult buildValidationExceptionResult(String message, boolean resetPassword) {
    	AcceptActivityResult result = new AcceptActivityResult();
		result.setSuccess(false);
    	result.setResetPassword(resetPassword);
		result.setMessages(buildValidationExceptionMessages(message));
		return result;
	}
	
	private List<String> buildValidationExceptionMessages(String message) {
		List<String> messages = new ArrayList<>();
		messages.add(message);
		return messages;
	}

    /**
     * Returns true when authentication fails, so the answer from AuthenticatorFactory's
     * authenticator is inverted. The session's domain attribute decides whether the login is used
     * as is or has its domain prefix stripped and is paired with a stored Domain.
     */
    private boolean isUserUnauthorized(String login, String password, HttpSession session) {
		// A missing domain attribute becomes an empty string and, like the login, means a local account.
		String domainId = StringUtils.defaultString((String) session.getAttribute(DOMAIN_ID_ATTR_NAME));
		WorkflowPrincipal principal;
		// For a local account (no domain or plusworkflow) the login is used exactly as submitted,
		// with no domain part stripped.
		if (domainId.isEmpty() || domainId.compareTo("plusworkflow") == 0) {
		    principal = buildDefaultDomainPrincipal(login, password);
		} else {
		    principal = buildDomainPrincipal(domainId, login, password);
		}
		Authenticator authenticator = AuthenticatorFactory.getAuthenticator(principal, session);
		return !authenticator.authenticate();
	}
    
    private WorkflowPrincipal buildDefaultDomainPrincipal(String login, String password) {
    	return new WorkflowPrincipal(login, password);
    }
    
    /**
     * DomainService is looked up from the Spring context on each call. The principal gets the
     * login without its domain prefix, the raw domain id and the stored domain's name.
     */
    private WorkflowPrincipal buildDomainPrincipal(String domainId, String login, String password) {
		DomainService domainService = SpringContext.getBean(DomainService.class);
		// domainId must parse as a Long here. Only a blank id and plusworkflow are handled as local.
		Domain domain = domainService.getDomain(new Long(domainId));
		String loginWithoutDomain = getLoginWithoutDomain(login);
    	return new WorkflowPrincipal(loginWithoutDomain, password, domainId, domain.getDomainName());
    }
    
    /**
     * Keeps everything after the first slash. With a split limit of 2, DOMAIN/jan gives jan, a/b/c
     * gives b/c, /jan gives jan, and jan/ gives an empty string because trailing empty parts are
     * kept. A login with no slash comes back unchanged.
     */
    private String getLoginWithoutDomain(String login) {
		String [] splittedLogin = login.split(USER_DOMAIN_SPLIT_SIGN, 2);
		if (splittedLogin.length == 2) {
			return splittedLogin[1];
		}
		return login;
    }
    
    private String buildAuthorizationFailedMessage(Locale locale) {
    	return formTranslator.translateMessage(locale, "Autoryzacja_zakonczona_niepomyslnie") + ".";
    }
    
    /**
     * On success, only confirmations and the forward URL are copied; on failure, only errors,
     * messages, callback validators and error cells, so the two sets never appear together.
     * resetPassword is never set here.
     */
    private AcceptActivityResult finalizeActivityAcceptance(ActivityAcceptance activityAcceptance) {
    	AcceptActivityResult result = new AcceptActivityResult();
        if (activityAcceptance.isSuccess()) {
        	result.setConfirmations(activityAcceptance.getConfirmations());
            result.setForwardUrl(activityAcceptance.getForwardUrl());
            result.setSuccess(true);
        } else {
        	result.setSuccess(false);
            result.setErrors(activityAcceptance.getErrors());
            result.setMessages(activityAcceptance.getMessages());
            result.setCallbackValidators(activityAcceptance.getCallbackValidators());
            result.setErrorCells(activityAcceptance.getErrorCells());
        }
        return result;
    }
    
    /**
     * Runs no password check and has no exception handling, so a service exception leaves the
     * method.
     */
    @RequestMapping(value = "/validateComboBoxes", method = RequestMethod.POST)
    @ResponseBody
    public ComboBoxesValidationResult validateComboBoxes (HttpServletRequest request, @RequestParam("processId") String processId, @RequestParam("activityId") String activityId, @RequestParam(value = "checkForm", required = false) boolean checkForm){
		Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        ComboBoxesValidation comboBoxesValidation = formService.validateComboBoxes(processId, activityId, userId, request.getParameterMap(), checkForm, locale);
        return finalizeComboBoxesValidation(comboBoxesValidation);
    	
    }
    
    /**
     * Same split as finalizeActivityAcceptance, but a failure carries only errors, messages and
     * error cells.
     */
    private ComboBoxesValidationResult finalizeComboBoxesValidation(ComboBoxesValidation comboBoxesValidation) {
    	ComboBoxesValidationResult result = new ComboBoxesValidationResult();
        if (comboBoxesValidation.isSuccess()) {
            result.setSuccess(true);
        } else {
        	result.setSuccess(false);
            result.setErrors(comboBoxesValidation.getErrors());
            result.setMessages(comboBoxesValidation.getMessages());
            result.setErrorCells(comboBoxesValidation.getErrorCells());
        }
        return result;
    }
}
