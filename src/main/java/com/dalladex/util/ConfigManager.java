/*
 * Loads the plugin's settings from config.yml into fields that start at built-in defaults and are
 * read back through getters. load writes the default file if none exists, re-reads it from disk,
 * then reads each key. A null config or any exception while reading resets every field through
 * applyDefaults. Advancement strings become a set of NamespacedKey, skipping bad entries and
 * falling back to the default list when nothing valid is left. Until load runs, the forbidden set
 * is empty, so isForbidden returns false for every key.
 */
package com.dalladex.util;

import com.dalladex.DallaDexPlugin;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigManager {

    private static final int DEFAULT_BAN_DURATION_DAYS = 30;
    private static final boolean DEFAULT_BROADCAST_ENABLED = true;
    private static final String DEFAULT_BROADCAST_MESSAGE = "&c%player% was banned for obtaining a forbidden advancement.";
    private static final boolean DEFAULT_STAFF_LOG_CONSOLE = true;
    private static final List<String> DEFAULT_FORBIDDEN_ADVANCEMENTS = List.of(
        "minecraft:nether/obtain_ancient_debris",
        "minecraft:end/root"
    );

    private final DallaDexPlugin plugin;
    private int banDurationDays = DEFAULT_BAN_DURATION_DAYS;
    private boolean broadcastEnabled = DEFAULT_BROADCAST_ENABLED;
    private String broadcastMessage = DEFAULT_BROADCAST_MESSAGE;
    private boolean staffLogConsole = DEFAULT_STAFF_LOG_CONSOLE;
    private Set<NamespacedKey> forbiddenAdvancements = new HashSet<>();

    public ConfigManager(DallaDexPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Writes the bundled config.yml only if none exists; reloadConfig then re-reads the file
        // so edits made since the last call take effect.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();

        FileConfiguration config = plugin.getConfig();
        if (config == null) {
            plugin.getLogger().warning("config.yml could not be loaded. Using built-in defaults.");
            applyDefaults();
            return;
        }

        try {
            // Values below one are raised to one, so 0 or -5 becomes 1 day; a missing key yields
            // 30.
            banDurationDays = Math.max(1, config.getInt("ban-duration-days", DEFAULT_BAN_DURATION_DAYS));
            broadcastEnabled = config.getBoolean("broadcast-enabled", DEFAULT_BROADCAST_ENABLED);
            broadcastMessage = config.getString("broadcast-message", DEFAULT_BROADCAST_MESSAGE);
            // The default passed to getString covers only a missing key, so an explicit empty or
            // whitespace-only value is replaced here.
            if (broadcastMessage == null || broadcastMessage.isBlank()) {
                broadcastMessage = DEFAULT_BROADCAST_MESSAGE;
            }
            staffLogConsole = config.getBoolean("staff-log-console", DEFAULT_STAFF_LOG_CONSOLE);
            // A missing key gives an empty list, which the parser turns into the default set.
            forbiddenAdvancements = parseForbiddenAdvancements(config.getStringList("forbidden-advancements"));
        } catch (Exception ex) {
            plugin.getLogger().log(Level.WARNING, "Error reading config.yml. Using safe defaults.", ex);
            applyDefaults();
        }
    }

    private void applyDefaults() {
        banDurationDays = DEFAULT_BAN_DURATION_DAYS;
        broadcastEnabled = DEFAULT_BROADCAST_ENABLED;
        broadcastMessage = DEFAULT_BROADCAST_MESSAGE;
        staffLogConsole = DEFAULT_STAFF_LOG_CONSOLE;
        forbiddenAdvancements = parseForbiddenAdvancements(DEFAULT_FORBIDDEN_ADVANCEMENTS);
    }

    private Set<NamespacedKey> parseForbiddenAdvancements(List<String> entries) {
        Set<NamespacedKey> parsed = new HashSet<>();
        // A null or empty list falls back to the defaults, the same as a list whose entries all
        // fail to parse.
        List<String> source = (entries == null || entries.isEmpty()) ? DEFAULT_FORBIDDEN_ADVANCEMENTS : entries;
        for (String entry : source) {
            if (entry == null || entry.isBlank()) {
                continue;
            }
            try {
                // Surrounding whitespace is trimmed before parsing; a null result marks text that
                // is not a valid key.
                NamespacedKey key = NamespacedKey.fromString(entry.trim());
                if (key == null) {
                    plugin.getLogger().warning("Invalid forbidden advancement key: " + entry);
                    continue;
                }
                // The HashSet collapses duplicate entries into one key.
                parsed.add(key);
            } catch (Exception ex) {
                plugin.getLogger().warning("Invalid forbidden advancement key: " + entry);
            }
        }

        // The recursive call ends after one level because both default entries are valid keys, so
        // its result is never empty.
        if (parsed.isEmpty()) {
            plugin.getLogger().warning("No valid forbidden advancements configured. Applying defaults.");
            return parseForbiddenAdvancements(DEFAULT_FORBIDDEN_ADVANCEMENTS);
        }
        return parsed;
    }

    public int getBanDurationDays() {
        return banDurationDays;
    }

    public boolean isBroadcastEnabled() {
        return broadcastEnabled;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }

    public boolean isStaffLogConsole() {
        return staffLogConsole;
    }

    /**
     * This is a read-only view of the current set; load assigns a new set, so a view taken earlier
     * keeps the old contents.
     */
    public Set<NamespacedKey> getForbiddenAdvancements() {
        return Collections.unmodifiableSet(forbiddenAdvancements);
    }

    /**
     * Matching is an exact comparison of namespace and key.
     */
    public boolean isForbidden(NamespacedKey advancementKey) {
        return forbiddenAdvancements.contains(advancementKey);
    }
}
