/*
 * Sets the plugin up on enable: writes the default config if none exists, builds one PvpManager
 * and one CombatTracker, and passes those same instances to the event listener and the /pvp
 * command so they share state.
 */
package net.norbetro.pvpcontrol;

import net.norbetro.pvpcontrol.combat.CombatTracker;
import net.norbetro.pvpcontrol.command.PvpCommand;
import net.norbetro.pvpcontrol.listener.PvpEventListener;
import net.norbetro.pvpcontrol.manager.PvpManager;

import org.bukkit.plugin.java.JavaPlugin;

public class PvPControlPlugin extends JavaPlugin {

    private PvpManager pvpManager;
    private CombatTracker combatTracker;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        this.pvpManager = new PvpManager(this);
        this.combatTracker = new CombatTracker(this);

        getServer().getPluginManager().registerEvents(
            new PvpEventListener(this, pvpManager, combatTracker), this);

        PvpCommand pvpCommand = new PvpCommand(this, pvpManager, combatTracker);
        // getCommand returns null if pvp is not declared in plugin.yml, which would make enabling
        // fail here.
        getCommand("pvp").setExecutor(pvpCommand);
        getCommand("pvp").setTabCompleter(pvpCommand);
    }

    public PvpManager getPvpManager() {
        return pvpManager;
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }
}
