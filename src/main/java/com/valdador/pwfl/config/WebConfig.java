package com.valdador.pwfl.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * Context of the DispatcherServlet on /api/*: the REST controllers.
 */
@Configuration
@EnableWebMvc
@ComponentScan({ "com.valdador.pwfl.web.controller", "com.valdador.pwfl.form.web.controller" })
public class WebConfig {
}
