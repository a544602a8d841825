/*
 * Lists family roles, each tagged with a package-visible integer code from 0 to 9.
 */
package com.calbenex.diapersapp.entity.message;

public enum RoleType {
	MOTHER(0),
	FATHER(1),
	GRANDPA(2),
	GRANDMA(3),
	GRANDFATHER(4),
	GRANDMOTHER(5),
	NANNY(6),
	UNCLE(7),
	AUNT(8),
	OTHER(9),
	
	;
	
	int role;
	
	private RoleType(int role){
		this.role = role;
	}
}
