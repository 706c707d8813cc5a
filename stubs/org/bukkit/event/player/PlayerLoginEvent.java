// Stand-in for the Paper API: a player logs in; a listener may refuse the login.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public final class PlayerLoginEvent {
    public enum Result {
        ALLOWED, KICK_BANNED
    }

    private final Player player;
    private Result result = Result.ALLOWED;
    private Component message = Component.empty();

    public PlayerLoginEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public Component kickMessage() {
        return message;
    }
}
