/*
 * Hibernate entity of an account in "users". The password hash and the lazy group set are left out
 * of JSON. The group set is read by ReportPermissions and by the password-policy query. It must be
 * loaded inside a session, for example through UserService.getUser(name, "groups").
 */
package com.valdador.pwfl.administration.user;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An account. Domain users are stored under "domainName/userName".
 */
@Entity
@Table(name = "users")
@Getter
@Setter
public class User {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String userName;

	private String firstName;

	private String lastName;

	private String email;

	private String number;

	/** Hash made by UserService.hashPassword. */
	@JsonIgnore
	private String password;

	/**
	 * UserPasswordHistoryService compares this with the profile's validity days. A null date never
	 * counts as expired.
	 */
	private Date passwordChangeDate;

	@JsonIgnore
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "user_group_members")
	private Set<UserGroup> groups = new HashSet<UserGroup>();
}
