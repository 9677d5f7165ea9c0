/*
 * Immutable target of a notification: a receiver type and that receiver's id.
 */
package com.talrarex.util.notifications;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class NotificationReceiver {

	private final NotificationReceiverType type;

	private final String id;
}
