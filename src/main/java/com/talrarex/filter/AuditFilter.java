/*
 * Lets the rest of the chain run first, then saves at most one audit per request through
 * AuditService. A handler can leave its own audit in the "audit" request attribute. Otherwise, for
 * the three paths in AUDITED_PATHS, an audit is built from the session's username, the path's
 * audit type and the "auditSuccess" attribute. If the chain throws, nothing is audited.
 */
package com.talrarex.filter;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.AuditService;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Stores, after the request, the audit left in the request attribute "audit", and for the audited
 * paths an audit whose success is the request attribute "auditSuccess" (absent means failure).
 */
public class AuditFilter extends OncePerRequestFilter {

	private static final Map<String, AuditTypes> AUDITED_PATHS = ImmutableMap.of(
			"/api/form/save", AuditTypes.AUDIT_FORM_SAVE,
			"/api/form/accept", AuditTypes.AUDIT_FORM_ACCEPT,
			"/ReportCreate.do", AuditTypes.AUDIT_REPORT_CREATE);

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		chain.doFilter(request, response);
		Audit audit = (Audit) request.getAttribute("audit");
		// The path is the URI minus the context path, so "/app/api/form/save" under context "/app"
		// matches "/api/form/save"; a query string is not part of the URI.
		String path = request.getRequestURI().substring(request.getContextPath().length());
		if (audit == null && AUDITED_PATHS.containsKey(path)) {
			// getSession(false) does not create a session just for the audit; without a session
			// the username is null.
			HttpSession session = request.getSession(false);
			audit = ManualAuditBuilder.getInstance()
					.username(session == null ? null : (String) session.getAttribute("username"))
					.type(AUDITED_PATHS.get(path))
					.success(Boolean.TRUE.equals(request.getAttribute("auditSuccess")))
					.params(Collections.singletonMap("path", path))
					.build();
		}
		if (audit != null) {
			SpringContext.getBean(AuditService.class).save(audit);
		}
	}
}
