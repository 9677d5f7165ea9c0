package com.valdador.pwfl.administration.user.security;

import com.valdador.pwfl.administration.user.UserGroup;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.ColumnDefault;

/**
 * Password rules of the members of its groups; the default profile is for everyone else.
 */
@Entity
@Table(name = "password_policy_profiles")
@Getter
@Setter
public class PasswordPolicyProfile {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Integer minLength;

	/** Days a password is valid after its change; empty means forever. */
	private Integer validityDays;

	@ColumnDefault("false")
	private Boolean sendUnblockingEmail;

	private Boolean defaultProfile;

	@ManyToMany
	@JoinTable(name = "password_policy_groups")
	private Set<UserGroup> groups = new HashSet<UserGroup>();
}
