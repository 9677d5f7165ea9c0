/*
 * Hibernate entity of a position in the "positions" table. It links the users who hold the
 * position and the roles it carries through two join tables. PositionFinder and UserFinder query
 * across these links.
 */
package com.valdador.pwfl.administration.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valdador.pwfl.administration.structure.role.Role;
import com.valdador.pwfl.administration.user.User;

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

@Entity
@Table(name = "positions")
@Getter
@Setter
public class Position {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	private String symbol;

	/**
	 * Lazy and left out of JSON, so serializing a position does not load its holders. Reading this
	 * set needs an open session.
	 */
	@JsonIgnore
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "position_users")
	private Set<User> users = new HashSet<User>();

	@JsonIgnore
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "position_roles")
	private Set<Role> roles = new HashSet<Role>();
}
