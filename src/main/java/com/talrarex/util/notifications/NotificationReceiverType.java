/*
 * Receiver kinds, stored by constant name in the notifications table.
 */
package com.talrarex.util.notifications;

public enum NotificationReceiverType {
	USER
}
