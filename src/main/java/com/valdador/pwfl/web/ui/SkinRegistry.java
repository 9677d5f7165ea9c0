/*
 * Lists the skin names found in the webapp's /skins/ directory through the servlet context.
 */
package com.valdador.pwfl.web.ui;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The skins the webapp holds: the folders under /skins/.
 */
@Service
public class SkinRegistry {

	@Autowired
	private ServletContext servletContext;

	public List<String> getAllSkins() {
		// Folder paths end in "/", so files are dropped; "/skins/dark/" becomes "dark" once the
		// prefix and the trailing slash are cut, and the names come back sorted.
		return servletContext.getResourcePaths("/skins/").stream().filter(path -> path.endsWith("/"))
				.map(path -> path.substring("/skins/".length(), path.length() - 1)).sorted().collect(Collectors.toList());
	}
}
