package com.valdador.pwfl.search;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One page of results with the count of all matches.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CountedResult<T> {

	private Long total;

	private List<T> data;
}
