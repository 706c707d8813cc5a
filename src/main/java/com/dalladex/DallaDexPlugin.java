/*
 * Starts the plugin by creating the config and ban managers, loading both, then registering the
 * advancement and login listeners and the "ag" command. If anything in that sequence throws, it
 * logs the error and disables itself instead of running half set up. Both managers live for the
 * whole plugin lifetime, and reloads refresh them in place.
 */
package com.dalladex;

import com.dalladex.ban.BanManager;
import com.dalladex.commands.ReloadCommand;
import com.dalladex.listeners.AdvancementListener;
import com.dalladex.listeners.JoinListener;
import com.dalladex.util.ConfigManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class DallaDexPlugin extends JavaPlugin {
    private ConfigManager configManager;
    private BanManager banManager;

    @Override
    public void onEnable() {
        // Managers are loaded before listeners are registered, so no event handler can run against
        // unloaded config or an empty ban map.
        try {
            this.configManager = new ConfigManager(this);
            this.banManager = new BanManager(this, configManager);

            configManager.load();
            banManager.load();

            registerListeners();
            registerCommands();

            getLogger().info("DallaDex enabled.");
        } catch (Exception ex) {
            getLogger().severe("Failed to enable DallaDex: " + ex.getMessage());
            ex.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("DallaDex disabled.");
    }

    /**
     * Config is reloaded before bans. The listeners hold these same manager instances, so they see
     * the new values without being registered again.
     */
    public void reloadPlugin() {
        configManager.load();
        banManager.reload();
        getLogger().info("Configuration and bans reloaded.");
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public BanManager getBanManager() {
        return banManager;
    }

    private void registerListeners() {
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new AdvancementListener(configManager, banManager), this);
        pluginManager.registerEvents(new JoinListener(banManager), this);
    }

    private void registerCommands() {
        ReloadCommand reloadCommand = new ReloadCommand(this);
        PluginCommand command = getCommand("ag");
        // A missing command entry is logged but not treated as fatal, so the plugin stays enabled
        // without the command.
        if (command == null) {
            getLogger().severe("Command 'ag' is missing from plugin.yml.");
            return;
        }
        // One ReloadCommand instance handles both execution and tab completion.
        command.setExecutor(reloadCommand);
        command.setTabCompleter(reloadCommand);
    }
}
