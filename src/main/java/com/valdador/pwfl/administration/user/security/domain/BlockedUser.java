package com.valdador.pwfl.administration.user.security.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A blocked account: by an administrator, or after too many failed logins.
 */
@Entity
@Table(name = "blocked_users")
@Getter
@Setter
public class BlockedUser {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String userName;

	private Boolean blockedByAdmin;

	private Date blockDate;
}
