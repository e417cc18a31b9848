/*
 * On start it writes the default config, takes the economy provider registered with the server,
 * builds the game and menu managers, sends the three commands and their tab completion to one
 * shared handler and registers two listeners. The getters share these objects with the rest of the
 * plug-in, and on stop the game manager's cancelAllGames runs.
 */
package com.privara.plugin;

import com.privara.plugin.commands.CommandHandler;
import com.privara.plugin.listeners.ChatListener;
import com.privara.plugin.listeners.GUIListener;
import com.privara.plugin.managers.GUIManager;
import com.privara.plugin.managers.GameManager;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: it finds Vault's economy, creates the managers and hands commands and
 * events to their handlers.
 */
public class PrivaRa extends JavaPlugin {

    private GameManager gameManager;
    private GUIManager guiManager;
    private Economy economy;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // getRegistration gives null when no economy provider is registered, so without Vault and
        // an economy plug-in this line throws and enabling fails.
        economy = getServer().getServicesManager().getRegistration(Economy.class).getProvider();
        gameManager = new GameManager(this);
        guiManager = new GUIManager(this);

        CommandHandler commandHandler = new CommandHandler(this);
        for (String name : new String[] {"cf", "cfex", "cfadmin"}) {
            // getCommand gives null for a command that plugin.yml does not declare, so all three
            // names must be declared there.
            getCommand(name).setExecutor(commandHandler);
            getCommand(name).setTabCompleter(commandHandler);
        }

        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
    }

    @Override
    public void onDisable() {
        // Gives back the stakes of waiting games and typed bets.
        gameManager.cancelAllGames();
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public GUIManager getGUIManager() {
        return guiManager;
    }

    public Economy getEconomy() {
        return economy;
    }
}
