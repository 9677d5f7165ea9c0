/*
 * Handles login requests. It reads the username, password, optional domain and captcha parameters,
 * then checks the license and the concurrent-session limit. For non-domain accounts it also
 * enforces captcha, blocked-user, weak-password and expired-password rules before the
 * authenticator runs. Each outcome is written as a JSON UserAuthorizationServletResponse, and an
 * audit record is stored in the "audit" request attribute. A success clears the failed-login
 * counters and, when no language is stored yet, sets the user's language from the browser. A
 * failure registers a failed attempt and reports whether the next attempt needs a captcha.
 */
package com.talrarex.servlet.authorization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.database.notifications.Notification;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.ldap.LdapErrorCodes;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.AuthenticatorFactory;
import com.talrarex.security.authentication.LdapAuthenticator;
import com.talrarex.util.notifications.NotificationManager;
import com.talrarex.util.notifications.NotificationReceiver;
import com.talrarex.util.notifications.NotificationReceiverType;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.administration.user.security.captcha.service.CaptchaService;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.administration.user.security.service.PasswordPolicyResolverService;
import com.valdador.pwfl.administration.user.security.service.SelfUnblockUserService;
import com.valdador.pwfl.administration.user.security.service.UserPasswordHistoryService;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.NextSessionNotAllowedException;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;
import eu.bitwalker.useragentutils.Version;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Both GET and POST run the same login flow, so one servlet instance serves every login attempt.
 */
public class UserAuthorizationServlet extends HttpServlet{

    private static final Logger log = LoggerFactory.getLogger(UserAuthorizationServlet.class);

    /**
     * One mapper is shared by all requests and is only used to serialize response objects in
     * writeResponse.
     */
    private ObjectMapper mapper = new ObjectMapper();
    
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp)  
            throws ServletException, IOException { 
        // Delegating lets a GET with query parameters log in exactly like a POST.
        doPost(req, resp);
    }
    
    @Override
    public void doPost(final HttpServletRequest request, HttpServletResponse response)  
            throws ServletException, IOException {
        
        // Services are looked up from the Spring context on every request rather than held in
        // fields.
        final UserPasswordHistoryService passwordHistoryService = SpringContext.getBean(UserPasswordHistoryService.class);
        UserService userService = ServiceFactory.getUserService();
        final CaptchaService captchaService = SpringContext.getBean(CaptchaService.class);
        PasswordPolicyResolverService passwordProfileResolver = SpringContext.getBean(PasswordPolicyResolverService.class);
        BlockedUserService blockedUserService = SpringContext.getBean(BlockedUserService.class);
        final SelfUnblockUserService selfUnblockUserService = SpringContext.getBean(SelfUnblockUserService.class);
        // getSession creates a session if none exists; its id is one of the keys for counting
        // failed captcha attempts, next to the user name.
        final HttpSession session = request.getSession();
        final String sessionId = session.getId();
        
        final String username = request.getParameter("username");
        final String password = request.getParameter("password");
        final String domainId = request.getParameter("domainId");
        final String captchaId = request.getParameter("captchaId");
        final String captcha = request.getParameter("captcha");
        
        // A domain counts as external only when domainId is non-blank and not "plusworkflow"; for
        // example, "" or "plusworkflow" both select the internal account path.
        final Boolean isExternalDomain = (!StringUtils.isBlank(domainId) && !domainId.equals("plusworkflow"));
        String domainName = "";
        if (isExternalDomain) {
            DomainTable domainTable = getDomainTable(domainId);
            // The domain name feeds the principal, the "domain/user" full name and the audit user
            // id.
            domainName = domainTable.getDomainName();   
        }
        
        // Stays the raw username for internal accounts; for external domains it becomes, for
        // example, "corp/jan".
        String fullUsername = username;

        try {
            //Content type (JSON)
            response.setContentType("application/json");
            // Content type and encoding must be set before the first write through getWriter for
            // the JSON to be sent as UTF-8.
            response.setCharacterEncoding("UTF-8");

            //Check license
            String licenseValidationMessage = LicenseVerificator.validateOnLogin();
            // Any non-empty validation message means the license is invalid.
            boolean licenseValidationError = StringUtils.isNotEmpty(licenseValidationMessage);
                        
            //Reject logging if license is invalid
            if (licenseValidationError && !username.equals("admin")) {
                // Only "admin" may continue with an invalid license; that user later gets a
                // success response with license false and the validation message.
                String msg = MessageHelper.getMessage("Wystapil_problem_z_licencja_systemu") + ". "
                        + MessageHelper.getMessage("Skontaktuj_sie_z_administratorem_systemu") + ".";

                writeResponse(response, UserAuthorizationServletResponse.builder()
                        .success(false)
                        .license(false)
                        .msg(msg)
                        .build());

                log.warn("Wystąpił problem z licencją systemu: {}", licenseValidationMessage);
                // A null principal makes createAudit use the plain login audit type.
                createAudit(request, false, null, domainName);
                return;
            }

            // reject logging if user limit is reached
            if (!LicenseVerificator.isNextSessionAllowed()) {
                // The exception is never thrown; it is created only to obtain its translated
                // message for the response.
                NextSessionNotAllowedException exception = new NextSessionNotAllowedException();

                writeResponse(response, UserAuthorizationServletResponse.builder()
                        .success(false)
                        .license(false)
                        .msg(exception.getMessageTranslated())
                        .build());

                log.warn("Limit zalogowanych użytkowników wykorzystany.");
                createAudit(request, false, null, domainName);
                return;
            }

            //authorization for domain users
            WorkflowPrincipal principal;
            // The principal carries domain id and name only for external domains, which lets
            // AuthenticatorFactory pick the matching authenticator.
            if( isExternalDomain == false ) {
                principal = new WorkflowPrincipal(username, password);
            }
            else {
                principal = new WorkflowPrincipal(username, password, domainId, domainName);
                fullUsername = domainName + "/" + fullUsername;
                
            }
            log.debug("fullUsername: " + fullUsername);

            //Authorization
            Authenticator authenticator = AuthenticatorFactory.getAuthenticator(principal, session);
            // Captcha, blocking and password-policy checks apply only to internal accounts; domain
            // users go straight to the authenticator below.
            if( isExternalDomain == false ) {
                //########## CAPTCHA and BLOCKED users CHECKED ###################
                //CHECK captcha IF NEEDED
                if( captchaService.requireCaptcha(session) ) {
                    log.debug("Captcha is required for current session");
                    // The session-level captcha requirement is checked first. If it applies, a
                    // wrong captcha is rejected with incorrectCaptcha true.
                    if( ! captchaService.validateCaptcha(captchaId, captcha)) {
                        log.warn("Captcha is invalid");

                        writeResponse(response, UserAuthorizationServletResponse.builder()
                                .success(false)
                                .license(true)
                                .incorrectCaptcha(true)
                                .requireCaptcha(captchaService.requireCaptcha(session))
                                .build());

                        createAudit(request, false, principal, domainName);
                        return;
                    }
                }
                else if( captchaService.requireCaptcha(fullUsername) ) {
                    // The per-user requirement is checked only when the session itself does not
                    // require a captcha. A missing captchaId is rejected without validation and
                    // with incorrectCaptcha false, so the client is asked for a captcha rather
                    // than told it was wrong.
                    if( StringUtils.isEmpty(captchaId) || ! captchaService.validateCaptcha(captchaId, captcha) ) {
                        log.debug("Captcha is required for {}", fullUsername);
                        writeResponse(response, UserAuthorizationServletResponse.builder()
                                .success(false)
                                .license(true)
                                .incorrectCaptcha(false)
                                .requireCaptcha(captchaService.requireCaptcha(fullUsername))
                                .build());

                        createAudit(request, false, principal, domainName);
                        return;
                    }
                }

                //CHECK if user is blocked
                User user = userService.getUser(fullUsername, new String[]{"groups"});
                // An unknown user skips these checks but still reaches the authenticator, so
                // failed attempts for that name are still counted.
                if( user != null ) {
                    // Without a password policy profile, the weak-password and expired-password
                    // checks below are skipped.
                    Optional<PasswordPolicyProfile> optionalProfile = passwordProfileResolver.getForUser(user);

                    //CHECK if user is blocked
                    log.debug("Checking if user {} is blocked", fullUsername);
                    // The block check runs before any password comparison, so a blocked account
                    // gets userBlocked whether or not the password is correct.
                    if( blockedUserService.isUserBlocked(user) ) {
                        log.warn("User {} is blocked", fullUsername);

                        writeResponse(response, UserAuthorizationServletResponse.builder()
                                .success(false)
                                .license(true)
                                .userBlocked(true)
                                .requireCaptcha(captchaService.requireCaptcha(session) || captchaService.requireCaptcha(fullUsername))
                                .build());

                        // The self-unblock mail goes out on a separate thread so the response is
                        // not delayed; send errors are only logged. Admin gets the mail even
                        // without the profile flag, but only when a profile exists.
                        if (optionalProfile.isPresent() && (optionalProfile.get().getSendUnblockingEmail() || username.equals("admin"))) {
                            new Thread(() -> {
                                try {
                                    selfUnblockUserService.sendSelfUnblockEmail(user);
                                } catch (Exception ex) {
                                    log.error("Error while sending self unblock email to user " + username, ex);
                                }
                            }).start();
                        }

                        createAudit(request, false, principal, domainName);
                        return;
                    }

                    if( optionalProfile.isPresent() ) {
                        PasswordPolicyProfile passwordProfile = optionalProfile.get();

                        // The stored value is compared with the hash of the submitted password.
                        // Weak and expired states are reported only for a correct password; a
                        // wrong one falls through to the authenticator and is counted as a
                        // failure.
                        boolean passwordMatches = user.getPassword().equals(userService.hashPassword(password));

                        //Check for weak password
                        if( passwordMatches ) {
                            //Requirements are checked only when the given password matches the stored one
                            log.debug("Checking requirements with current password for user {}", fullUsername);
                            try {
                                passwordProfileResolver.validatePasswordFulfillingRequirements(passwordProfile, password);
                            }
                            catch(IllegalArgumentException ex) {
                                log.warn("Current password for user {} is not fulfilling password profile requirements", fullUsername);
                                // The session attribute records whose password must be changed,
                                // for use by the password-change step that follows this rejection.
                                session.setAttribute("changePasswordUser", fullUsername);
                                writeResponse(response, UserAuthorizationServletResponse.builder()
                                        .success(false)
                                        .license(true)
                                        .weakPassword(true)
                                        .requireCaptcha(captchaService.requireCaptcha(session) || captchaService.requireCaptcha(fullUsername))
                                        .build());

                                createAudit(request, false, principal, domainName);
                                return;
                            }
                        }

                        //Check for expired password
                        log.debug("Checking password expiration for user {}", fullUsername);
                        // Expiry is evaluated only for a matching password, using the profile's
                        // rules and the user's password history.
                        if (passwordMatches && passwordHistoryService.hasExpiredPassword(passwordProfile, user)) {
                            log.warn("User {} has expired password", username);
                            session.setAttribute("changePasswordUser", fullUsername);
                            writeResponse(response, UserAuthorizationServletResponse.builder()
                                    .success(false)
                                    .license(true)
                                    .expiredPassword(true)
                                    .requireCaptcha(captchaService.requireCaptcha(session) || captchaService.requireCaptcha(fullUsername))
                                    .build());

                            createAudit(request, false, principal, domainName);
                            return;
                        }
                    }
                }
                else {
                    // Logging is the only action here; authentication still runs and will fail,
                    // registering an attempt.
                    log.warn("User {} not found", fullUsername);
                }
            }
            //########## CAPTCHA and BLOCKED users CHECKED ###################

            if( authenticator.authenticate() ) {
                ////////////////////////////////////////////////////////////////
                //NON-DOMAIN USER
                if( isExternalDomain == false ) {
                    //Invalidate user failed attemps
                    blockedUserService.invalidateFailedLogins(fullUsername);
                    // Both the per-user block counter and the session/user captcha counter are
                    // reset on success, only for internal accounts.
                    captchaService.invalidateFailedLogins(sessionId, fullUsername);
                }
                ////////////////////////////////////////////////////////////////

                if (licenseValidationError && username.equals("admin")) {
                    // This branch is reachable only for admin, because other users were already
                    // rejected on a license error.
                    writeResponse(response, UserAuthorizationServletResponse.builder()
                            .success(true)
                            .license(false)
                            .msg(licenseValidationMessage)
                            .build());
                }
                else {
                    writeResponse(response, UserAuthorizationServletResponse.builder()
                            .success(true)
                            .license(true)
                            .build());
                }

                log.info("Uwierzytelnienie użytkownika: " + username + " w domenie: " +domainId+" powiodło się.");
                try {
                    // Language setup runs after the success response is written, so its failure is
                    // logged and does not change the login result.
                    processLocaleForNewUser(fullUsername, AbstractI18N.getFromBrowserSettings(request));
                }
                catch(Exception ex) {
                    log.error("Nie można ustawić języka użytkownikowi: " + fullUsername, ex);
                }
                createAudit(request, true, principal, domainName);
            }
            else {
                // Stays false for domain users, since their failures are not counted here.
                Boolean requireCaptcha = false;
                ////////////////////////////////////////////////////////////////
                //NON-DOMAIN USER
                if( isExternalDomain == false ) {
                    //Count user failed attempts
                    blockedUserService.registerFailedLoginAttempt(fullUsername);
                    // Failures are registered before the requirement is recomputed, so the
                    // response already reflects whether this failure made a captcha necessary for
                    // the next attempt.
                    captchaService.registerFailedLoginAttempt(sessionId, fullUsername);
                    requireCaptcha = captchaService.requireCaptcha(session) || captchaService.requireCaptcha(fullUsername);
                }
                ////////////////////////////////////////////////////////////////

                UserAuthorizationServletResponse.UserAuthorizationServletResponseBuilder uasr = buildUserAuthorizationServletResponse(authenticator, requireCaptcha);

                writeResponse(response, uasr.build());

                log.warn("Uwierzytelnienie użytkownika: " + username + " w domenie: " +domainId+" nie powiodło się.");
                createAudit(request, false, principal, domainName);
            }
            
        } catch (Exception ex) {
            // Any unexpected error yields a generic message; the license flag is left unset and
            // requireCaptcha uses the session-level check only.
            log.error(ex.getMessage(), ex);
            createAudit(request, false, null, domainName);
            writeResponse(response, UserAuthorizationServletResponse.builder()
                    .success(false)
                    .requireCaptcha(captchaService.requireCaptcha(session))
                    .msg(MessageHelper.getMessage("Nieznany_blad"))
                    .build());
        }   
    }

    private void createAudit(HttpServletRequest request, boolean success, WorkflowPrincipal principal, String domainName) {
        // Uses the universal-password audit type only when a principal exists and was
        // authenticated by that method; a null principal always gives AUDIT_LOG_IN.
        AuditTypes type = (principal != null && principal.getAuthenticationMethod() == WorkflowPrincipal.AuthenticationMethod.UNIVERSAL_PASSWORD) ? AuditTypes.AUDIT_LOG_IN_UNIVERSAL_PASSWORD : AuditTypes.AUDIT_LOG_IN;
        Map<String, Object> params = new LinkedHashMap<>();
        // The audit user id comes from the raw request parameter, not from fullUsername, so it is
        // lowercased and prefixed independently.
        String userName = getAuditUserId(request, domainName);
        params.put("username", userName);
        params.put("domainId", request.getParameter("domainId"));
        // The LinkedHashMap keeps username and domainId first, followed by the user-agent fields
        // in the order the HashMap returns them.
        params.putAll(resolveUserAgentAuditParam(request.getHeader("User-Agent")));

        request.setAttribute("audit", ManualAuditBuilder.getInstance()
                .username(userName)
                .type(type)
                .success(success)
                .params(params)
                .build());
    }

    private String getAuditUserId(HttpServletRequest request, String domainName) {
        // StringUtils.lowerCase returns null for a missing parameter. For example, "Jan" in domain
        // "corp" becomes "corp/jan", and with a blank domain name it stays "jan".
        String userName = StringUtils.lowerCase(request.getParameter("username"));
        if( StringUtils.isNotBlank(domainName) ) {
            userName = domainName + "/" + userName;
        }
        return userName;
    }

    private Map<String, Object> resolveUserAgentAuditParam(String rawUserAgent) {
        Map<String, Object> params = new HashMap<>();
        // The raw header is always recorded; when parsing fails, only this entry is returned.
        params.put("useragent", rawUserAgent);

        try {
            UserAgent userAgent = UserAgent.parseUserAgentString(rawUserAgent);

            Browser browser = userAgent.getBrowser();
            Version browserVersion = userAgent.getBrowserVersion();
            OperatingSystem operatingSystem = userAgent.getOperatingSystem();

            params.put("browser", browser.getName());
            params.put("browserVersion", browserVersion.getVersion());
            params.put("operatingSystem", operatingSystem.getName());
        }
        catch(Exception ex) {
            log.warn("Cannot parse User-Agent", ex);
        }

        return params;
    }

    
    private DomainTable getDomainTable (String domain){
        
        // A new DBManagement is created for each lookup; the result may be null if the id is
        // unknown, which the caller does not check.
        DBManagement dbManagement = new DBManagement();
        return dbManagement.getDomain(domain);
    }

    /**
     * Ustawia użytkownikowi język przeglądarki, jeśli nie ma on jeszcze ustawionego języka.
     *
     * @param username Nazwa użytkownika.
     * @param browserLocale Wykryty język przeglądarki użytkownika.
     */
    private void processLocaleForNewUser(final String username, final Locale browserLocale) {
        // Checking, storing the language and adding the notification all run inside one Hibernate
        // transaction.
        TransactionTemplate template = new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager());
        template.execute(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                // A missing browser locale, or one the application does not support, leaves the
                // user's settings untouched.
                if (browserLocale == null || !AbstractI18N.isLocaleSupported(browserLocale)) {
                    return;
                }
                // The language is set only while no language setting exists, so normally only the
                // first successful login applies the browser locale.
                if (!hasLanguageSetting(username)) {
                    log.debug("Brak ustawień języka dla użytkownika: " + username);
                    setUserLocale(username, browserLocale);
                    notifyUserAboutLanguage(username, browserLocale);
                    log.debug("Ustawiono język \"" + browserLocale.getLanguage() + "\" użytkownikowi \"" + username + "\"");
                }
            }
        });
    }

    /**
     * Sprawdza czy dla użytkownika jest ustawiony język.
     *
     * @param username Nazwa użytkownika.
     * @return True lub False.
     */
    private boolean hasLanguageSetting(String username) {
        UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
        String lang = userSettingsService.getSetting(username, UserSettingsService.UserSetting.LANGUAGE);
        // Both null and empty count as having no language set.
        return StringUtils.isNotEmpty(lang);
    }

    /**
     * Ustawia język użytkownikowi na podstawie wykrytego języka przeglądarki.
     *
     * @param username Nazwa użytkownika.
     * @param locale Wykryte ustawienia lokalizacji na podstawie przeglądarki.
     */
    private void setUserLocale(String username, Locale locale) {
        UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
        // Only the language code is stored, for example "pl" for a pl_PL locale, without the
        // country part.
        userSettingsService.setUserSetting(username, UserSettingsService.UserSetting.LANGUAGE, locale.getLanguage());
    }

    /**
     * Powiadamia użytkownika o ustawieniu jego języka interfejsu.
     *
     * @param username Nazwa użytkownika.
     * @param locale Wykryte ustawienia lokalizacji na podstawie przeglądarki.
     */
    private void notifyUserAboutLanguage(String username, Locale locale) {
        Notification notification = new Notification();
        // The language name comes from the "languageName" message key as resolved by
        // MessageHelper, not from the locale parameter.
        String languageTranslation = MessageHelper.getMessage("languageName");
        notification.setFailure(false);
        notification.setMessage(MessageHelper.getMessage("newLanguageForUser", languageTranslation));
        notification.setSender("System");
        NotificationReceiver receiver = new NotificationReceiver(NotificationReceiverType.USER, username);
        // The notification is addressed to the individual user by name through
        // NotificationManager.
        NotificationManager.add(notification, receiver);
    }

    /**
     * Builds the generic failure response; it is used only after the authenticator rejected the
     * credentials.
     */
    private UserAuthorizationServletResponse.UserAuthorizationServletResponseBuilder buildUserAuthorizationServletResponse(Authenticator authenticator, Boolean requireCaptcha) {
        UserAuthorizationServletResponse.UserAuthorizationServletResponseBuilder uasr = UserAuthorizationServletResponse.builder()
                .success(false)
                .license(true)
                .requireCaptcha(requireCaptcha);

        // An LDAP-specific message is shown only when an LDAP authenticator reported a known error
        // code. Every other authenticator, or LdapErrorCodes.UNKNOWN, gets the generic failure
        // message.
        if (authenticator instanceof LdapAuthenticator &&
                ((LdapAuthenticator) authenticator).getErrorCode() != LdapErrorCodes.UNKNOWN) {
            LdapErrorCodes error = ((LdapAuthenticator) authenticator).getErrorCode();
            uasr.ldapError(true)
                    .msg(MessageHelper.getMessage("Nie_powiodla_sie_autoryzacja_w_serwerze_domenowym") + ". " +
                            MessageHelper.getMessage(error.getErrorMessage()) + ".");
        }
        else {
            uasr.msg(MessageHelper.getMessage("Autoryzacja_zakonczona_niepomyslnie") + ".");
        }

        return uasr;
    }

    private void writeResponse(HttpServletResponse response, UserAuthorizationServletResponse responseObject)
            throws JsonProcessingException, IOException {
        // Serializes the whole response object to one JSON string and writes it to the response
        // writer.
        response.getWriter().write(mapper.writeValueAsString(responseObject));
    }
}
