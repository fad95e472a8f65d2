/*
 * Lists servant orders and maps ordinal ids back to them, giving FOLLOW for out-of-range ids such
 * as 7.
 */
package com.example.fateprototype.servant;

public enum ServantOrder {
	FOLLOW,
	GUARD_AREA,
	PATROL_AREA,
	HOLD_FIRE,
	PROTECT_MASTER,
	ATTACK_UNTIL_DEATH,
	RETREAT;

	public static ServantOrder byId(int id) {
		ServantOrder[] values = values();
		if (id < 0 || id >= values.length) {
			return FOLLOW;
		}
		return values[id];
	}
}
