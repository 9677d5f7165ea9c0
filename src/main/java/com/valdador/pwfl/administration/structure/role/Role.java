/*
 * Hibernate entity of a role in the "roles" table. UserFinder.findByRoles matches roles by their
 * name.
 */
package com.valdador.pwfl.administration.structure.role;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A role that positions carry.
 */
@Entity
@Table(name = "roles")
@Getter
@Setter
public class Role {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;
}
