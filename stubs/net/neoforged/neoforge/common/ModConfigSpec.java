// Stand-in for NeoForge's ModConfigSpec (fateprototype's plain host): typed config values found by dotted path, loaded from a flat map.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Values are found by their dotted path and filled from a flat string map by load, which build
 * links back to each value so that get works only after load. NeoForge loads them from a TOML file
 * through FML instead.
 */
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(Map<String, String> raw) {
        for (Map.Entry<String, ConfigValue<?>> entry : values.entrySet()) {
            entry.getValue().load(raw.get(entry.getKey()));
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * The comment is dropped here; NeoForge attaches it to the next defined value and writes
         * it into the config file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> fullPath = new ArrayList<>(path);
            fullPath.add(name);
            BooleanValue value = new BooleanValue(List.copyOf(fullPath), defaultValue);
            if (values.putIfAbsent(String.join(".", fullPath), value) != null) {
                throw new IllegalStateException("Config value defined twice: " + String.join(".", fullPath));
            }
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(new LinkedHashMap<>(values));
            for (ConfigValue<?> value : values.values()) {
                value.spec = spec;
            }
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        void load(String raw) {
            value = raw == null ? defaultValue : parse(raw);
        }

        T parse(String raw) {
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Boolean parse(String raw) {
            String text = raw.trim();
            if (text.equals("true")) {
                return true;
            }
            if (text.equals("false")) {
                return false;
            }
            return getDefault();
        }
    }
}
