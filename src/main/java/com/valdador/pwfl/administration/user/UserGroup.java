/*
 * Hibernate entity of a user group in "user_groups". Users, password profiles and report
 * permissions refer to groups by their name.
 */
package com.valdador.pwfl.administration.user;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "user_groups")
@Getter
@Setter
public class UserGroup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	private String description;
}
