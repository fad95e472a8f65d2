/*
 * Holds per-class combat tuning: ranges, move speed, attack interval and three behaviour flags.
 * forClass maps each servant class to fixed values through a switch that covers every constant.
 */
package com.example.fateprototype.servant;

public record ServantCombatProfile(
        double engageRange,
        double preferredRange,
        double attackRange,
        double moveSpeed,
        int attackInterval,
        boolean circlesTarget,
        boolean backsOff,
        boolean usesMagicPulse) {

    /**
     * Exhaustive switch with no default, so a new ServantClass constant fails to compile here
     * until it gets a profile.
     */
    public static ServantCombatProfile forClass(ServantClass servantClass) {
        return switch (servantClass) {
            case SABER -> new ServantCombatProfile(20.0, 2.2, 2.7, 1.12, 17, false, false, false);
            case ARCHER -> new ServantCombatProfile(24.0, 5.5, 2.5, 1.05, 16, true, true, false);
            case LANCER -> new ServantCombatProfile(22.0, 3.8, 3.7, 1.12, 18, true, false, false);
            case RIDER -> new ServantCombatProfile(28.0, 4.5, 2.9, 1.35, 20, false, false, false);
            // CASTER is the only class with usesMagicPulse and has the largest preferred range
            // (9.0) and the slowest interval (26).
            case CASTER -> new ServantCombatProfile(26.0, 9.0, 2.2, 1.08, 26, true, true, true);
            case ASSASSIN -> new ServantCombatProfile(18.0, 2.0, 2.4, 1.28, 10, true, false, false);
            case BERSERKER -> new ServantCombatProfile(22.0, 1.8, 3.0, 1.20, 24, false, false, false);
        };
    }
}
