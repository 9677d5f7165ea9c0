/*
 * Static lookup of the Hibernate transaction manager bean through SpringContext; it works only
 * after Spring has given SpringContext its context.
 */
package com.valdador.pwfl.transaction;

import com.valdador.pwfl.util.SpringContext;

import org.springframework.orm.hibernate5.HibernateTransactionManager;

public class TransactionManagerFactory {

	public static HibernateTransactionManager getHibernateTransactionManager() {
		return SpringContext.getBean(HibernateTransactionManager.class);
	}
}
