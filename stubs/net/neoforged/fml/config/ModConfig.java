// Stand-in for FML's ModConfig (fateprototype's plain host): the kinds of config file a mod can have.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type {
        COMMON;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
