package com.valdador.pwfl.administration.structure.role;

import lombok.Getter;
import lombok.Setter;

/**
 * Names a role whose holders are looked up.
 */
@Getter
@Setter
public class RoleFilter {

	private String name;
}
