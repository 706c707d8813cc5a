/*
 * Watches completed advancements. When the configuration marks an advancement's key as forbidden,
 * it passes the player and the advancement's key string and display name to BanManager to issue a
 * ban.
 */
package com.dalladex.listeners;

import com.dalladex.ban.BanManager;
import com.dalladex.util.ConfigManager;
import com.dalladex.util.MessageUtil;

import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

public final class AdvancementListener implements Listener {
    private final ConfigManager configManager;
    private final BanManager banManager;

    public AdvancementListener(ConfigManager configManager, BanManager banManager) {
        this.configManager = configManager;
        this.banManager = banManager;
    }

    /**
     * HIGHEST priority runs this handler after lower-priority handlers for the same event.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAdvancementDone(PlayerAdvancementDoneEvent event) {
        Advancement advancement = event.getAdvancement();
        if (advancement == null) {
            return;
        }

        NamespacedKey key = advancement.getKey();
        // Advancements that are not forbidden return early, so only forbidden keys reach the ban
        // logic.
        if (!configManager.isForbidden(key)) {
            return;
        }

        Player player = event.getPlayer();
        String advancementKey = MessageUtil.keyToString(key);
        String displayName = MessageUtil.resolveDisplayName(key);

        // The boolean result is not used here because issueBan already logs duplicates itself.
        banManager.issueBan(player.getUniqueId(), player.getName(), advancementKey, displayName);
    }
}
