package com.talrarex.database;

/**
 * A row of the domains table.
 */
public interface DomainTable {

	Long getId();

	String getDomainName();
}
