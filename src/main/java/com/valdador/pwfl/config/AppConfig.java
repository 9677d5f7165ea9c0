/*
 * Builds the root Spring context. It sets up an H2 connection pool from the DB_* settings, which
 * is also handed to Shark. It adds a Hibernate session factory over every entity in both base
 * packages, with schema update at startup, and a transaction manager behind @Transactional. After
 * the session factory exists, it runs the classpath seed.sql script. Component scanning covers
 * both packages but leaves out controllers and WebConfig, so this context creates no web
 * components.
 */
package com.valdador.pwfl.config;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.util.Properties;

import javax.sql.DataSource;

import org.enhydra.shark.Shark;
import org.h2.jdbcx.JdbcConnectionPool;
import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Root context: database, Hibernate over the annotated entities, transactions and the services.
 */
@Configuration
@EnableTransactionManagement
@ComponentScan(basePackages = { "com.valdador.pwfl", "com.talrarex" }, excludeFilters = {
		@ComponentScan.Filter(Controller.class),
		@ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = WebConfig.class) })
public class AppConfig {

	@Bean
	public DataSource dataSource() {
		// Built from DB_URL, DB_USER and DB_PASSWORD, which fall back to their defaults when the
		// settings file lacks them.
		DataSource dataSource = JdbcConnectionPool.create(SystemProperties.getString(DefinedSystemParameter.DB_URL),
				SystemProperties.getString(DefinedSystemParameter.DB_USER),
				SystemProperties.getString(DefinedSystemParameter.DB_PASSWORD));
		// Shark is configured with this same pool before the bean is returned.
		Shark.configure(dataSource);
		return dataSource;
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
		LocalSessionFactoryBean sessionFactory = new LocalSessionFactoryBean();
		sessionFactory.setDataSource(dataSource);
		// Both packages are scanned for @Entity classes, including nested ones such as
		// UserSettingsService.UserSettingEntry.
		sessionFactory.setPackagesToScan("com.valdador.pwfl", "com.talrarex");
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", SystemProperties.getString(DefinedSystemParameter.HIBERNATE_DIALECT));
		// "update" creates missing tables and columns at startup and leaves existing ones and
		// their data in place.
		properties.setProperty("hibernate.hbm2ddl.auto", "update");
		sessionFactory.setHibernateProperties(properties);
		return sessionFactory;
	}

	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		// Binds one session per transaction, which getCurrentSession in the services depends on.
		return new HibernateTransactionManager(sessionFactory);
	}

	/** Runs the idempotent seed script once the tables of the entities exist. */
	@Bean
	@DependsOn("sessionFactory")
	public DataSourceInitializer seed(DataSource dataSource) {
		DataSourceInitializer initializer = new DataSourceInitializer();
		initializer.setDataSource(dataSource);
		initializer.setDatabasePopulator(new ResourceDatabasePopulator(new ClassPathResource("seed.sql")));
		return initializer;
	}
}
