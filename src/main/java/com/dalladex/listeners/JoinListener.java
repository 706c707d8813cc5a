/*
 * Refuses login to any player with an active ban. The lookup goes through getActiveBan, which also
 * clears bans that have expired.
 */
package com.dalladex.listeners;

import com.dalladex.ban.BanManager;
import com.dalladex.ban.BanRecord;
import com.dalladex.util.MessageUtil;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public final class JoinListener implements Listener {
    private final BanManager banManager;

    public JoinListener(BanManager banManager) {
        this.banManager = banManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(PlayerLoginEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        BanRecord ban = banManager.getActiveBan(uuid);
        if (ban == null) {
            return;
        }

        // KICK_BANNED is set together with the colorized reason and expiry message, which the
        // player sees in place of joining.
        event.disallow(PlayerLoginEvent.Result.KICK_BANNED, MessageUtil.colorize(banManager.buildLoginDenyMessage(ban)));
    }
}
