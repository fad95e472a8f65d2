// Stand-in for Minecraft's Language (fateprototype's plain host): the English translation table.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Language INSTANCE = new Language();

    /**
     * Only these few entries start out known; Minecraft loads its full language file, so other
     * vanilla keys come back unchanged here.
     */
    private final Map<String, String> table = new ConcurrentHashMap<>(Map.of(
            "entity.minecraft.zombie", "Zombie",
            "entity.minecraft.player", "Player",
            "entity.minecraft.arrow", "Arrow",
            "entity.minecraft.item", "Item",
            "item.minecraft.arrow", "Arrow",
            "item.minecraft.iron_sword", "Iron Sword",
            "item.minecraft.air", "Air"));

    private Language() {}

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    // Merges assets/<namespace>/lang/en_us.json; returns false when the file is not on the class path.
    public static boolean loadNamespace(ClassLoader loader, String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return false;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                INSTANCE.table.put(entry.getKey(), entry.getValue().getAsString());
            }
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }
    }
}
