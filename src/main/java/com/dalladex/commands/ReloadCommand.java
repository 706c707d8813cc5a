/*
 * Handles the reload argument of its command by calling the plugin's reloadPlugin and confirming
 * to the sender, and offers reload as the only completion, and only for the first argument.
 */
package com.dalladex.commands;

import com.dalladex.DallaDexPlugin;
import com.dalladex.util.MessageUtil;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * `/ag reload` reloads config.yml and bans.yml.
 */
public final class ReloadCommand implements CommandExecutor, TabCompleter {
    private final DallaDexPlugin plugin;

    public ReloadCommand(DallaDexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any other argument returns false, so the server shows the usage from plugin.yml.
        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            return false;
        }

        // Words after reload are never checked, so `/ag reload now` reloads as well.
        plugin.reloadPlugin();
        sender.sendMessage(MessageUtil.colorize(MessageUtil.withPrefix("&aConfiguration and bans reloaded.")));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty first argument, as after a trailing space, matches too, since every string
        // starts with the empty string; `R` matches after lowercasing, while `x` does not.
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("reload");
        }
        return List.of();
    }
}
