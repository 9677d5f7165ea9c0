/*
 * Lists the audit event kinds, stored by name in Audit.
 */
package com.valdador.pwfl.audit.util;

public enum AuditTypes {
	AUDIT_LOG_IN,
	AUDIT_LOG_IN_UNIVERSAL_PASSWORD,
	AUDIT_FORM_SAVE,
	AUDIT_FORM_ACCEPT,
	AUDIT_REPORT_CREATE
}
