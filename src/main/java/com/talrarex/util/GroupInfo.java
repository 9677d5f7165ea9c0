package com.talrarex.util;

import lombok.Getter;
import lombok.Setter;

/**
 * One group as the group lists of the pages show it.
 */
@Getter
@Setter
public class GroupInfo {

	private String m_sGroupName;

	private String m_sGroupDescription;

	private String m_sSubGroups;

	/** A value the page hands back with the chosen group (a user name or a group id). */
	private String m_sSpecialValue;
}
