package com.valdador.pwfl.datasource.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * One sort order: the property and its direction (ASC or DESC).
 */
@Getter
@Setter
public class SortDto {

	private String property;

	private String direction;
}
