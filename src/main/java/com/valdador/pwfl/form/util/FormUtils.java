/*
 * Helpers for the form code: reading the user id from the session, parsing an XPDL string and
 * finding a WorkflowProcess in it by Id, collecting descendant elements by local name, and
 * checking a process-level extended attribute. getProcess and shouldAcceptTaskWithPassword both
 * search through elements, so callers pass local names and namespaces are ignored. Each getProcess
 * call parses the XPDL again, and nothing is cached.
 */
package com.valdador.pwfl.form.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.enhydra.shark.Shark;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FormUtils {

	/**
	 * Returns null when the request has no session, because getSession(false) never creates one.
	 */
	public static String getUserIdFromSession(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session == null ? null : (String) session.getAttribute("username");
	}

	/** The process definition's extended attribute AcceptWithPassword is true. */
	public static boolean shouldAcceptTaskWithPassword(String processDefId) {
		String xpdl = Shark.getInstance().getExecutionAdministration().getProcessDefinition(processDefId);
		if (xpdl == null) {
			return false;
		}
		Element process = getProcess(xpdl, processDefId);
		// Only an ExtendedAttribute two levels under the process element counts
		// (ExtendedAttribute, then ExtendedAttributes, then WorkflowProcess), so attributes nested
		// in activities or transitions are skipped.
		return elements(process, "ExtendedAttribute").stream().anyMatch(a -> a.getParentNode().getParentNode() == process
				&& a.getAttribute("Name").equals("AcceptWithPassword") && a.getAttribute("Value").equals("true"));
	}

	/** The WorkflowProcess of the given id in the XPDL package. */
	@SneakyThrows
	public static Element getProcess(String xpdl, String processDefId) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// With this feature, parse throws on any document that declares a DOCTYPE; @SneakyThrows
		// lets that checked exception pass up undeclared.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xpdl))).getDocumentElement();
		// An unknown id throws IllegalArgumentException, and if Ids repeat the first match in
		// document order wins.
		return elements(root, "WorkflowProcess").stream().filter(p -> p.getAttribute("Id").equals(processDefId)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No process " + processDefId));
	}

	/** The descendants of the given local name ("*" for all), in document order. */
	public static List<Element> elements(Element scope, String localName) {
		// The namespace "*" matches by local name alone, and a local name of "*" returns every
		// descendant element but never the scope itself.
		NodeList nodes = scope.getElementsByTagNameNS("*", localName);
		List<Element> elements = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Copies the live NodeList into a list so that callers can stream it.
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}
}
