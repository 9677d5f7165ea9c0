package com.valdador.pwfl.form.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.form.util.object.ComboBoxesValidation;

import java.io.IOException;
import java.util.*;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration.Activity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Element;

/**
 * Activity forms, read from the XPDL: the variables named by the activity's extended attributes
 * VariableToProcess_UPDATE, typed by their DataFields, and its outgoing transitions' names as
 * actions. The engine keeps values as text, a table (ArrayType) as a JSON array of its rows.
 */
@Service
public class FormService {

	private static final Logger log = Logger.getLogger(FormService.class);

	private static final ObjectMapper mapper = new ObjectMapper();

	private static final Map<String, String> FORMATS = Map.of("INTEGER", "-?\\d+", "FLOAT", "-?\\d+(\\.\\d+)?",
			"BOOLEAN", "true|false", "DATETIME", "\\d{4}-\\d\\d-\\d\\d( \\d\\d:\\d\\d(:\\d\\d)?)?");

	@Autowired
	private FormTranslator formTranslator;

	/** Each variable's type (BasicType or EnumerationType), the tables, the actions. */
	private static class Form {
		final Map<String, Element> types = new LinkedHashMap<String, Element>();
		final Set<String> arrays = new HashSet<String>();
		final List<String> actions = new ArrayList<String>();
	}

	/** False when the activity is not open for the user or a submitted value is invalid. */
	public boolean save(String processId, String activityId, String userId, Map<String, String[]> parameterMap, Locale locale) {
		try {
			ComboBoxesValidation validation = new ComboBoxesValidation();
			Form form = openForm(processId, activityId, userId, validation, locale);
			if (form == null || !validate(form, values(form, parameterMap, Map.of()), true, false, validation, locale)) {
				return false;
			}
			write(processId, form, parameterMap);
			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/** The combo boxes' values (submitted, else held) are on their lists; with checkForm, none is empty. */
	public ComboBoxesValidation validateComboBoxes(String processId, String activityId, String userId,
			Map<String, String[]> parameterMap, boolean checkForm, Locale locale) {
		ComboBoxesValidation validation = new ComboBoxesValidation();
		Form form = openForm(processId, activityId, userId, validation, locale);
		if (form != null) {
			validate(form, values(form, parameterMap, engine().getProcessVariables(processId)), false, checkForm, validation, locale);
		}
		return validation;
	}

	/** When all passes: writes the submitted values, completes the activity, forwards to redirect or "/". */
	public void accept(ActivityAcceptance acceptance, String processId, String activityId, String actionName, String userId,
			String unused, Map<String, String[]> parameterMap, boolean skipConfirmations, Locale locale, String redirect,
			Set<String> confirmedValidators) throws IOException {
		Form form = openForm(processId, activityId, userId, acceptance, locale);
		if (form != null && check(acceptance, form, values(form, parameterMap, engine().getProcessVariables(processId)), actionName, locale)) {
			write(processId, form, parameterMap);
			engine().completeActivity(activityId);
			acceptance.setAuditSuccess(true);
			acceptance.setForwardUrl(StringUtils.defaultIfEmpty(redirect, "/"));
		}
	}

	/** The checks of accept on the given XPDL, with the process variables of the JSON context map. */
	public void acceptPreview(ActivityAcceptance acceptance, String contextMap, String xpdl, String processDefId,
			String activityDefId, String actionName, String userId, String unused, Map<String, String[]> parameterMap,
			boolean skipConfirmations, Locale locale, Set<String> confirmedValidators) throws IOException {
		Form form = readForm(xpdl, processDefId, activityDefId);
		check(acceptance, form, values(form, parameterMap, mapper.readValue(contextMap, Map.class)), actionName, locale);
	}

	private boolean check(ActivityAcceptance acceptance, Form form, Map<String, List<String>> values, String actionName, Locale locale) {
		if (!form.actions.contains(actionName)) {
			acceptance.addMessage(formTranslator.translateMessage(locale, "Nieznana_akcja") + ": " + actionName);
		}
		return validate(form, values, true, true, acceptance, locale);
	}

	/**
	 * A combo box holds a value of its list (or none, unless required); with types, the other values
	 * fit their BasicType. An error names the variable, and in a table its cell variable[row].
	 */
	private boolean validate(Form form, Map<String, List<String>> values, boolean types, boolean required,
			ComboBoxesValidation validation, Locale locale) {
		form.types.forEach((name, type) -> {
			List<String> rows = values.get(name);
			for (int row = 0; row < rows.size(); row++) {
				String value = rows.get(row);
				String key = null;
				if (!type.getLocalName().equals("EnumerationType")) {
					key = types && !value.isEmpty() && !value.matches(FORMATS.getOrDefault(type.getAttribute("Type"), "(?s).*")) ? "Niepoprawna_wartosc_pola" : null;
				} else if (value.isEmpty()) {
					key = required ? "Pole_jest_wymagane" : null;
				} else if (FormUtils.elements(type, "EnumerationValue").stream().noneMatch(o -> o.getAttribute("Name").equals(value))) {
					key = "Wartosc_spoza_listy";
				}
				if (key != null) {
					validation.getErrors().add(name);
					validation.getMessages().add(formTranslator.translateMessage(locale, key) + ": " + name);
					if (form.arrays.contains(name)) {
						validation.getErrorCells().add(name + "[" + row + "]");
					}
				}
			}
		});
		validation.setSuccess(validation.getMessages().isEmpty());
		return validation.isSuccess();
	}

	/** Each variable's rows (one outside a table): the submitted values, else those held. */
	@SneakyThrows
	private static Map<String, List<String>> values(Form form, Map<String, String[]> parameterMap, Map<String, ?> held) {
		Map<String, List<String>> values = new HashMap<String, List<String>>();
		for (String name : form.types.keySet()) {
			boolean array = form.arrays.contains(name);
			Object value = parameterMap.containsKey(name) ? Arrays.asList(parameterMap.get(name)) : held.get(name);
			if (array && value instanceof String) {
				value = mapper.readValue((String) value, List.class);
			}
			List<?> rows = value instanceof List ? (List<?>) value : value == null ? List.of() : List.of(value);
			values.put(name, array ? rows.stream().map(String::valueOf).toList()
					: List.of(rows.isEmpty() ? "" : String.valueOf(rows.get(0))));
		}
		return values;
	}

	private void write(String processId, Form form, Map<String, String[]> parameterMap) throws IOException {
		for (String name : form.types.keySet()) {
			String[] submitted = parameterMap.get(name);
			if (submitted != null) {
				engine().setProcessVariable(processId, name, form.arrays.contains(name) ? mapper.writeValueAsString(submitted) : submitted[0]);
			}
		}
	}

	/** The activity's form when the activity is of the process and open for the user, else null and a message. */
	private Form openForm(String processId, String activityId, String userId, ComboBoxesValidation validation, Locale locale) {
		Activity activity = engine().getActivity(activityId);
		if (activity == null || !activity.getProcessId().equals(processId) || !StringUtils.startsWith(activity.getState(), "open")
				|| userId == null || !userId.equals(activity.getAssignee())) {
			validation.getMessages().add(formTranslator.translateMessage(locale, "Zadanie_nie_jest_otwarte"));
			return null;
		}
		String processDefId = activity.getProcessDefinitionId();
		return readForm(engine().getProcessDefinition(processDefId), processDefId, activity.getDefinitionId());
	}

	private static Form readForm(String xpdl, String processDefId, String activityDefId) {
		Element process = FormUtils.getProcess(xpdl, processDefId);
		Form form = new Form();
		for (Element activity : FormUtils.elements(process, "Activity")) {
			if (!activity.getAttribute("Id").equals(activityDefId)) {
				continue;
			}
			for (Element attribute : FormUtils.elements(activity, "ExtendedAttribute")) {
				if (attribute.getAttribute("Name").equals("VariableToProcess_UPDATE")) {
					String name = attribute.getAttribute("Value");
					// a DataField's first element is its DataType, whose first element is the type
					Element type = FormUtils.elements(process.getOwnerDocument().getDocumentElement(), "DataField").stream()
							.filter(field -> field.getAttribute("Id").equals(name)).findFirst().get();
					type = FormUtils.elements(type, "*").get(1);
					if (type.getLocalName().equals("ArrayType")) {
						form.arrays.add(name);
						type = FormUtils.elements(type, "*").get(0);
					}
					form.types.put(name, type);
				}
			}
		}
		for (Element transition : FormUtils.elements(process, "Transition")) {
			if (transition.getAttribute("From").equals(activityDefId)) {
				form.actions.add(transition.getAttribute("Name"));
			}
		}
		return form;
	}

	private static ExecutionAdministration engine() {
		return Shark.getInstance().getExecutionAdministration();
	}
}
