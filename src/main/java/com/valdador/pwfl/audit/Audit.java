/*
 * Hibernate entity of one audit record: the user, the event type stored by name, success,
 * parameters as JSON and the time. ManualAuditBuilder fills it in.
 */
package com.valdador.pwfl.audit;

import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Audit {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String username;

	@Enumerated(EnumType.STRING)
	private AuditTypes type;

	/**
	 * A primitive boolean, so it defaults to false when it is not set.
	 */
	private boolean success;

	/** The audit's parameters as JSON. */
	@Column(length = 4000)
	private String params;

	private Date date;
}
