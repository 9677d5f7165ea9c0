/*
 * Fills the request with what a settings page needs (the registered skins, the supported locales
 * with their translations, and the configured supported-languages string), then forwards to
 * "globalUserSettings" with isGlobal set to true. No session or login check is made before the
 * data is exposed.
 */
package com.talrarex.struts.action.globalUserSettings;

import com.talrarex.i18n.AbstractI18N;
import com.talrarex.struts.action.ShowViewSettingsAction;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.ui.SkinRegistry;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GlobalUserSettingsAction extends Action {

	/**
	 * Resolved from the Spring context once, when the action instance is built, and then reused
	 * for every request this instance serves.
	 */
	private SkinRegistry skinRegister = SpringContext.getBean(SkinRegistry.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		request.setAttribute("skins", skinRegister.getAllSkins());
		// One locale list feeds both the list attribute and the translation lookup, so the two
		// attributes describe the same locales.
		List<Locale> locales = AbstractI18N.getSupportedLocales();
		request.setAttribute("supportedLangs", SystemProperties.getString(DefinedSystemParameter.SUPPORTED_LANGUAGES));
		request.setAttribute("supportedLocalesList", locales);
		request.setAttribute("supportedLocalesTranslations", ShowViewSettingsAction.getLocalesTranslations(locales));

		request.setAttribute("isGlobal", true);
		return mapping.findForward("globalUserSettings");
	}

}
