/*
 * Servant orders chosen from the command wheel, with lookup by ordinal and translation keys.
 */
package com.example.fateprototype.servant;

import java.util.Locale;

public enum ServantWheelCommand {
	FOLLOW,
	GUARD,
	PATROL,
	HOLD_FIRE,
	TARGET_NEAREST,
	PROTECT_MASTER;

	/**
	 * Ids are ordinals, so reordering the constants changes what an id means. Out-of-range ids
	 * fall back to FOLLOW.
	 */
	public static ServantWheelCommand byId(int id) {
		ServantWheelCommand[] values = values();
		if (id < 0 || id >= values.length) {
			return FOLLOW;
		}
		return values[id];
	}

	public String translationKey() {
		// For example, HOLD_FIRE gives screen.fateprototype.servant_wheel.hold_fire.
		return "screen.fateprototype.servant_wheel." + name().toLowerCase(Locale.ROOT);
	}
}
