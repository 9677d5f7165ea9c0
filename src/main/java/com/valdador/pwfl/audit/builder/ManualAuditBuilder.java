/*
 * Fills an Audit through chained calls; build stamps the current date and returns the same
 * instance.
 */
package com.valdador.pwfl.audit.builder;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.Date;
import java.util.Map;

/**
 * Builds an audit record by hand; the audit filter stores it.
 */
public class ManualAuditBuilder {

	/**
	 * Shared by every builder; the ObjectMapper is only used to write and is never reconfigured.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	private final Audit audit = new Audit();

	public static ManualAuditBuilder getInstance() {
		return new ManualAuditBuilder();
	}

	public ManualAuditBuilder username(String username) {
		audit.setUsername(username);
		return this;
	}

	public ManualAuditBuilder type(AuditTypes type) {
		audit.setType(type);
		return this;
	}

	public ManualAuditBuilder success(boolean success) {
		audit.setSuccess(success);
		return this;
	}

	public ManualAuditBuilder params(Map<String, Object> params) {
		try {
			// A null map is written as the JSON text "null". A value Jackson cannot serialize
			// becomes an IllegalArgumentException.
			audit.setParams(mapper.writeValueAsString(params));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public Audit build() {
		// The date is taken when build is called, not when the builder is created. Calling build
		// again re-stamps the same Audit.
		audit.setDate(new Date());
		return audit;
	}
}
