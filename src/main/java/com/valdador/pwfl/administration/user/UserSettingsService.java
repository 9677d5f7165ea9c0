/*
 * Stores settings per user and setting, with at most one row each as written by this service.
 * getSetting reads the value, or null if there is no row. setUserSetting updates the existing row
 * or inserts a new one. Both methods go through find, inside the class-level transaction.
 */
package com.valdador.pwfl.administration.user;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Settings stored per user.
 */
@Service
@Transactional
public class UserSettingsService {

	/**
	 * The column stores the constant's name (EnumType.STRING), so renaming a constant leaves
	 * existing rows unmatched.
	 */
	public enum UserSetting {
		LANGUAGE, PAGE_SIZE
	}

	/**
	 * A nested entity, so HQL must name it "UserSettingsService$UserSettingEntry", as find does.
	 */
	@Entity
	@Table(name = "user_settings")
	@Getter
	@Setter
	public static class UserSettingEntry {

		@Id
		@GeneratedValue(strategy = GenerationType.IDENTITY)
		private Long id;

		private String username;

		@Enumerated(EnumType.STRING)
		private UserSetting setting;

		private String settingValue;
	}

	@Autowired
	private SessionFactory sessionFactory;

	/** The user's value of the setting, or null. */
	public String getSetting(String username, UserSetting setting) {
		UserSettingEntry entry = find(username, setting);
		return entry == null ? null : entry.getSettingValue();
	}

	public void setUserSetting(String username, UserSetting setting, String value) {
		// The existing row is looked up first, so a repeated call changes the value instead of
		// adding a second row.
		UserSettingEntry entry = find(username, setting);
		if (entry == null) {
			entry = new UserSettingEntry();
			entry.setUsername(username);
			entry.setSetting(setting);
		}
		entry.setSettingValue(value);
		// saveOrUpdate inserts the new entry or updates the found one. A null value is stored as
		// null.
		sessionFactory.getCurrentSession().saveOrUpdate(entry);
	}

	private UserSettingEntry find(String username, UserSetting setting) {
		return sessionFactory.getCurrentSession()
				.createQuery("from UserSettingsService$UserSettingEntry where username = :username and setting = :setting",
						UserSettingEntry.class)
				.setParameter("username", username).setParameter("setting", setting).uniqueResult();
	}
}
