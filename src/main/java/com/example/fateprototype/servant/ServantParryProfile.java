/*
 * Per-class parry tuning, chosen by forClass from the servant's class: a parry chance, cooldown
 * and stun lengths in ticks, and a knockback strength.
 */
package com.example.fateprototype.servant;

public record ServantParryProfile(float chance, int cooldownTicks, int stunTicks, double knockbackStrength) {
    public static ServantParryProfile forClass(ServantClass servantClass) {
        // The switch expression has no default, so adding a ServantClass constant needs a new case
        // here.
        return switch (servantClass) {
            case SABER -> new ServantParryProfile(0.24F, 34, 5, 0.34D);
            case ARCHER -> new ServantParryProfile(0.16F, 36, 4, 0.28D);
            case LANCER -> new ServantParryProfile(0.23F, 36, 5, 0.34D);
            case RIDER -> new ServantParryProfile(0.20F, 38, 4, 0.38D);
            case CASTER -> new ServantParryProfile(0.12F, 42, 3, 0.24D);
            case ASSASSIN -> new ServantParryProfile(0.28F, 30, 4, 0.28D);
            case BERSERKER -> new ServantParryProfile(0.14F, 44, 6, 0.48D);
        };
    }
}
