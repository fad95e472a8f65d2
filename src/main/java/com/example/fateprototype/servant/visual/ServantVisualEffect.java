/*
 * Lists servant visual effects and maps an ordinal id back to one. Because ids are ordinals,
 * inserting or reordering constants changes which effect an id means.
 */
package com.example.fateprototype.servant.visual;

public enum ServantVisualEffect {
    CLASS_AURA,
    SLASH_TRAIL,
    DASH_TRAIL,
    ARCHER_SHOT,
    MAGIC_CIRCLE,
    VANISH,
    RAGE_AURA,
    HEAVY_HIT,
    GUARD_BREAK,
    NOBLE_PHANTASM,
    EXCALIBUR_CHARGE,
    EXCALIBUR_RELEASE,
    EXCALIBUR_BEAM,
    EXCALIBUR_IMPACT,
    DESPERATION,
    ARCHER_PROJECTION_FIELD,
    ARCHER_BLADE_RAIN,
    ARCHER_BARRAGE;

    public static ServantVisualEffect byId(int id) {
        ServantVisualEffect[] values = values();
        // With 18 constants, 17 gives ARCHER_BARRAGE, while -1 or 18 falls back to CLASS_AURA.
        if (id < 0 || id >= values.length) {
            return CLASS_AURA;
        }
        return values[id];
    }
}
