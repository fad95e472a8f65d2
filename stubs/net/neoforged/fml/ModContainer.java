// Stand-in for FML's ModContainer (fateprototype's plain host): one loaded mod, its id and the configs it registered.
package net.neoforged.fml;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        if (configs.putIfAbsent(type, spec) != null) {
            throw new IllegalStateException(modId + " already registered a " + type + " config");
        }
    }

    public Map<ModConfig.Type, IConfigSpec> getConfigs() {
        return Collections.unmodifiableMap(configs);
    }
}
