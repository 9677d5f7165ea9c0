package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.search.Finder;

import org.springframework.stereotype.Repository;

@Repository
public class PositionFinder extends Finder<Position> {

	public PositionFinder() {
		super(Position.class);
	}
}
