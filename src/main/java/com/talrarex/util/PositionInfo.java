package com.talrarex.util;

import lombok.Getter;
import lombok.Setter;

/**
 * One position as the position lists of the pages show it.
 */
@Getter
@Setter
public class PositionInfo {

	private String m_sPositionId;

	private String m_sPositionName;
}
