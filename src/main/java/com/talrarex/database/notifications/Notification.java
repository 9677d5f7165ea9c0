/*
 * A row of the "notifications" table whose id the database assigns on insert; NotificationManager
 * fills in the receiver fields before saving it.
 */
package com.talrarex.database.notifications;

import com.talrarex.util.notifications.NotificationReceiverType;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "notifications")
@Getter
@Setter
public class Notification {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean failure;

	private String message;

	private String sender;

	/**
	 * The receiver type is stored by its constant name, so renaming a NotificationReceiverType
	 * constant leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private NotificationReceiverType receiverType;

	private String receiverId;
}
