package com.talrarex.util.reports.util;

public interface PageProperties {

	String addOrderType();

	/** From 1. */
	int addOrderColNr();

	int offset();

	int pageSize();
}
