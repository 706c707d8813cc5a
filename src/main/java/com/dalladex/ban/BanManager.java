/*
 * Tracks temporary bans in two places that are kept in step: an in-memory map keyed by UUID and a
 * "bans" section in bans.yml. load rebuilds the map from the file, drops malformed, incomplete or
 * expired entries, and writes the file back only if something was dropped. issueBan builds a
 * record, stores it in both places, saves, optionally logs and broadcasts, then schedules a kick
 * if the player is online. Lookups through getActiveBan expire records lazily, removing them from
 * memory and file on first access after expiry.
 */
package com.dalladex.ban;

import com.dalladex.DallaDexPlugin;
import com.dalladex.util.ConfigManager;
import com.dalladex.util.MessageUtil;
import com.dalladex.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class BanManager {
    private final DallaDexPlugin plugin;
    private final ConfigManager configManager;
    private final File bansFile;
    private FileConfiguration bansConfig;
    /**
     * Holds records that were active when loaded or issued. Records that expire later stay here
     * until getActiveBan notices and removes them.
     */
    private final Map<UUID, BanRecord> activeBans = new HashMap<>();

    public BanManager(DallaDexPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.bansFile = new File(plugin.getDataFolder(), "bans.yml");
    }

    public void load() {
        if (!bansFile.exists()) {
            // Copies the bundled default bans.yml when none exists. Passing false means an
            // existing file is never overwritten.
            plugin.saveResource("bans.yml", false);
        }

        this.bansConfig = YamlConfiguration.loadConfiguration(bansFile);
        // Cleared before reading so that a reload also drops bans deleted from the file.
        activeBans.clear();

        ConfigurationSection section = bansConfig.getConfigurationSection("bans");
        if (section == null) {
            return;
        }

        // A single timestamp is taken for the whole pass, so every entry is judged against the
        // same instant.
        long now = TimeUtil.currentEpochSeconds();
        boolean changed = false;

        // getKeys(false) returns only the direct children of "bans", which is one key per banned
        // UUID.
        for (String uuidKey : section.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidKey);
                BanRecord record = readRecord(uuid, section.getConfigurationSection(uuidKey));

                // A null record means the subsection or a required field was missing, so the entry
                // is deleted from the file.
                if (record == null) {
                    section.set(uuidKey, null);
                    changed = true;
                    continue;
                }

                // Expiry is inclusive: with expiresAt 1000 and now 1000, isActive is false and the
                // entry is pruned.
                if (!record.isActive(now)) {
                    section.set(uuidKey, null);
                    changed = true;
                    plugin.getLogger().info("Removed expired ban for " + record.getUsername() + " (" + uuid + ").");
                    continue;
                }

                activeBans.put(uuid, record);
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Skipping invalid ban UUID entry: " + uuidKey);
                section.set(uuidKey, null);
                changed = true;
            }
        }

        // The file is rewritten only when entries were pruned, so a clean load leaves bans.yml
        // untouched.
        if (changed) {
            save();
        }
    }

    public void reload() {
        load();
    }

    public Map<UUID, BanRecord> getActiveBans() {
        // Returns a read-only live view, which can still include records that expired after they
        // were loaded.
        return Collections.unmodifiableMap(activeBans);
    }

    public BanRecord getActiveBan(UUID uuid) {
        BanRecord record = activeBans.get(uuid);
        if (record == null) {
            return null;
        }

        // Lazy expiry: an expired record is removed from the map and from the file, with a save,
        // the first time it is looked up.
        if (!record.isActive(TimeUtil.currentEpochSeconds())) {
            removeBan(uuid);
            return null;
        }

        return record;
    }

    public boolean issueBan(UUID uuid, String username, String advancementKey, String displayReason) {
        // This check goes through getActiveBan, so a leftover expired ban is cleared first and a
        // new ban can still be issued.
        if (getActiveBan(uuid) != null) {
            plugin.getLogger().info("Skipped duplicate ban for " + username + " (" + uuid + ").");
            return false;
        }

        long now = TimeUtil.currentEpochSeconds();
        // Converts days to seconds in long arithmetic. For example, 7 days gives 7 * 86400 =
        // 604800 seconds added to now.
        long durationSeconds = configManager.getBanDurationDays() * 24L * 60L * 60L;
        long expiresAt = now + durationSeconds;

        String reason = "Obtained forbidden advancement: " + displayReason;
        BanRecord record = new BanRecord(uuid, username, reason, advancementKey, now, expiresAt);

        // The record is stored and saved before the broadcast and the kick, so a quick rejoin is
        // already refused.
        activeBans.put(uuid, record);
        writeRecord(record);
        save();

        if (configManager.isStaffLogConsole()) {
            plugin.getLogger().info(MessageUtil.withPrefix("Player " + username + " completed forbidden advancement " + advancementKey));
            plugin.getLogger().info(MessageUtil.withPrefix("Temporary ban issued for " + configManager.getBanDurationDays() + " days"));
        }

        if (configManager.isBroadcastEnabled()) {
            // The %player% placeholder is replaced with the username before colour codes are
            // applied.
            String broadcast = configManager.getBroadcastMessage().replace("%player%", username);
            Bukkit.getServer().broadcast(MessageUtil.colorize(broadcast));
        }

        kickIfOnline(uuid, record);
        return true;
    }

    public void removeBan(UUID uuid) {
        activeBans.remove(uuid);
        // Can run before load: the file is read on demand, and setting the UUID key to null
        // deletes its entry.
        if (bansConfig == null) {
            bansConfig = YamlConfiguration.loadConfiguration(bansFile);
        }

        ConfigurationSection section = ensureBansSection();
        section.set(uuid.toString(), null);
        save();
    }

    private void kickIfOnline(UUID uuid, BanRecord record) {
        Player player = Bukkit.getPlayer(uuid);
        if (player == null || !player.isOnline()) {
            return;
        }

        // The kick runs as a main-thread task on a later tick. Online status is checked again
        // because the player may have left before the task runs.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOnline()) {
                return;
            }

            player.kick(MessageUtil.colorize(buildKickMessage(record)));
        });
    }

    public String buildKickMessage(BanRecord record) {
        // The two %s slots receive the stored reason and the formatted expiry time.
        return """
                You have been temporarily banned.

                Reason: %s
                Expires: %s
                """.formatted(record.getReason(), TimeUtil.formatEpochSeconds(record.getExpiresAt()));
    }

    public String buildLoginDenyMessage(BanRecord record) {
        return """
                You are temporarily banned.

                Reason: %s
                Expires: %s
                """.formatted(record.getReason(), TimeUtil.formatEpochSeconds(record.getExpiresAt()));
    }

    private BanRecord readRecord(UUID uuid, ConfigurationSection section) {
        if (section == null) {
            return null;
        }

        String username = section.getString("username");
        String reason = section.getString("reason");
        // A default of -1 marks a missing timestamp, and any negative value makes the entry count
        // as incomplete.
        long bannedAt = section.getLong("bannedAt", -1L);
        long expiresAt = section.getLong("expiresAt", -1L);

        if (username == null || username.isBlank() || reason == null || reason.isBlank() || bannedAt < 0L || expiresAt < 0L) {
            plugin.getLogger().warning("Ban entry for " + uuid + " is incomplete and will be removed.");
            return null;
        }

        // Advancement is optional and falls back to "unknown" when absent.
        String advancement = section.getString("advancement", "unknown");
        return new BanRecord(uuid, username, reason, advancement, bannedAt, expiresAt);
    }

    private void writeRecord(BanRecord record) {
        ConfigurationSection section = ensureBansSection();
        // createSection replaces any existing entry under the same UUID key.
        ConfigurationSection entry = section.createSection(record.getUuid().toString());
        entry.set("username", record.getUsername());
        entry.set("reason", record.getReason());
        entry.set("advancement", record.getAdvancement());
        entry.set("bannedAt", record.getBannedAt());
        entry.set("expiresAt", record.getExpiresAt());
    }

    private ConfigurationSection ensureBansSection() {
        if (bansConfig == null) {
            bansConfig = YamlConfiguration.loadConfiguration(bansFile);
        }

        ConfigurationSection section = bansConfig.getConfigurationSection("bans");
        if (section == null) {
            section = bansConfig.createSection("bans");
        }
        return section;
    }

    private void save() {
        try {
            // Save failures are only logged. The in-memory map keeps its changes even when the
            // file write fails.
            bansConfig.save(bansFile);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save bans.yml", ex);
        }
    }

    public String resolveUsername(UUID uuid, String fallback) {
        // Returns the name the server knows for this UUID, or the given fallback when that name is
        // null or blank.
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        String name = offlinePlayer.getName();
        if (name == null || name.isBlank()) {
            return fallback;
        }
        return name;
    }
}
