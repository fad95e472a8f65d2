/*
 * Enumerates the seven servant classes with their base max health and HUD colour, plus helpers to
 * pick one at random, look one up by index and build its translation key.
 */
package com.example.fateprototype.servant;

import java.util.Locale;

import net.minecraft.util.RandomSource;

public enum ServantClass {
    /**
     * Colours are ARGB with full alpha; health runs from 160 (CASTER) to 280 (BERSERKER).
     */
    SABER(220.0, 0xFFFFC84A),
    ARCHER(180.0, 0xFF5FD9FF),
    LANCER(210.0, 0xFFFF4B4B),
    RIDER(240.0, 0xFFB873FF),
    CASTER(160.0, 0xFF9B72FF),
    ASSASSIN(170.0, 0xFF5B526A),
    BERSERKER(280.0, 0xFFE04040);

    private final double maxHealth;
    private final int hudColor;

    ServantClass(double maxHealth, int hudColor) {
        this.maxHealth = maxHealth;
        this.hudColor = hudColor;
    }

    public static ServantClass random(RandomSource random) {
        ServantClass[] values = values();
        return values[random.nextInt(values.length)];
    }

    /**
     * Looks up by ordinal, so reordering constants changes what stored ids mean; any id outside
     * 0..6, such as -1 or 7, falls back to SABER.
     */
    public static ServantClass byId(int id) {
        ServantClass[] values = values();
        return id >= 0 && id < values.length ? values[id] : SABER;
    }

    public double maxHealth() {
        return maxHealth;
    }

    public int hudColor() {
        return hudColor;
    }

    /**
     * SABER gives "servant_class.fateprototype.saber"; ROOT locale keeps lowercasing stable
     * whatever the system locale is.
     */
    public String translationKey() {
        return "servant_class.fateprototype." + name().toLowerCase(Locale.ROOT);
    }
}
