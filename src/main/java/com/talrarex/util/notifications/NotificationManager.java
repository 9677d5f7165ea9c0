/*
 * Addresses a notification by copying the receiver's type and id into it, then saves it in the
 * current Hibernate session, which must be bound to the calling thread.
 */
package com.talrarex.util.notifications;

import com.talrarex.database.notifications.Notification;
import com.valdador.pwfl.util.SpringContext;

import org.hibernate.SessionFactory;

public class NotificationManager {

	public static void add(Notification notification, NotificationReceiver receiver) {
		notification.setReceiverType(receiver.getType());
		notification.setReceiverId(receiver.getId());
		SpringContext.getBean(SessionFactory.class).getCurrentSession().save(notification);
	}
}
