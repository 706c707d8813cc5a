// Stand-in for the Paper API: a player of the stand-in server.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public final class Player implements OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private boolean online;

    public Player(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void kick(Component message) {
        // Only prints and marks the player offline; Paper also fires kick and quit events.
        System.out.println(name + " was kicked: " + Server.plain(message));
        online = false;
    }

    @Override
    public void sendMessage(Component message) {
        System.out.println("[to " + name + "] " + Server.plain(message));
    }
}
