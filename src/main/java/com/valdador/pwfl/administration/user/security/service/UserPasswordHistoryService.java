/*
 * Decides whether a user's password is older than the profile's validity period allows.
 */
package com.valdador.pwfl.administration.user.security.service;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;

import org.springframework.stereotype.Service;

@Service
public class UserPasswordHistoryService {

	public boolean hasExpiredPassword(PasswordPolicyProfile profile, User user) {
		// With 90 days, the cutoff is 90 × 86400000 ms before now. The long multiplier keeps large
		// day counts from overflowing an int. A null validity or a null change date means the
		// password has not expired.
		return profile.getValidityDays() != null && user.getPasswordChangeDate() != null && user.getPasswordChangeDate()
				.getTime() < System.currentTimeMillis() - profile.getValidityDays() * 86400000L;
	}
}
