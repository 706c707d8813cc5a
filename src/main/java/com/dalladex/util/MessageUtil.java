/*
 * Static text helpers for messages. colorize turns ampersand colour codes, such as "&c", into an
 * Adventure component, and resolveDisplayName turns an advancement key into readable text.
 */
package com.dalladex.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.NamespacedKey;

public final class MessageUtil {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();
    private static final Map<String, String> DISPLAY_NAMES = Map.of(
        "minecraft:nether/obtain_ancient_debris", "Hidden in the Depths",
        "minecraft:end/root", "The End?"
    );

    private MessageUtil() {
    }

    public static Component colorize(String message) {
        // Null or empty input gives an empty component instead of reaching the serializer.
        if (message == null || message.isEmpty()) {
            return Component.empty();
        }
        return LEGACY.deserialize(message);
    }

    public static String keyToString(NamespacedKey key) {
        return key.getNamespace() + ":" + key.getKey();
    }

    public static String resolveDisplayName(NamespacedKey key) {
        String canonical = keyToString(key);
        // "minecraft:end/root" maps to "The End?"; any key not in the map, such as
        // "minecraft:story/mine_stone", is returned in its namespace:key form.
        return DISPLAY_NAMES.getOrDefault(canonical, canonical);
    }

    public static String withPrefix(String message) {
        return "[DallaDex] " + message;
    }
}
