package com.valdador.pwfl.search;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A sort order: the property and its direction.
 */
@Getter
@AllArgsConstructor
public class Sorter {

	private final String property;

	private final SortDirection direction;
}
