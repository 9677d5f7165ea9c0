/*
 * Picks a locale for each request and exposes it both through LocaleContextHolder and through the
 * request's getLocale, which the wrapper overrides for everything further down the chain. The
 * user's LANGUAGE setting wins when it is non-empty; with no session, no username or an empty
 * setting, the browser's locale is used.
 */
package com.talrarex.filter;

import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * The logged-in user's LANGUAGE setting is the locale of that user's requests, else the browser's.
 */
public class LocaleFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		String username = session == null ? null : (String) session.getAttribute("username");
		String language = username == null ? null
				: ServiceFactory.getUserSettingsService().getSetting(username, UserSettingsService.UserSetting.LANGUAGE);
		// A setting such as "de" becomes a language-only Locale with no country.
		final Locale locale = StringUtils.isEmpty(language) ? request.getLocale() : new Locale(language);
		LocaleContextHolder.setLocale(locale);
		try {
			chain.doFilter(new HttpServletRequestWrapper(request) {
				@Override
				public Locale getLocale() {
					return locale;
				}
			}, response);
		} finally {
			// Resetting in finally keeps the locale from carrying over to the next request served
			// by the same thread, even when the chain throws.
			LocaleContextHolder.resetLocaleContext();
		}
	}
}
