package com.valdador.pwfl.administration.user;

import com.talrarex.database.DomainTable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An LDAP domain. The bind DN is the pattern with {0} replaced by the login, e.g.
 * "uid={0},ou=people,dc=example,dc=com" or "{0}@corp.example.com".
 */
@Entity
@Table(name = "domains")
@Getter
@Setter
public class Domain implements DomainTable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String domainName;

	private String ldapUrl;

	private String dnPattern;
}
