/*
 * Stores each player's PvP opt-in as a byte under the "pvp-enabled" key in that player's
 * persistent data container, so the setting is kept with the player's own data.
 */
package net.norbetro.pvpcontrol.manager;

import net.norbetro.pvpcontrol.PvPControlPlugin;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class PvpManager {

    private final PvPControlPlugin plugin;
    private final NamespacedKey pvpEnabledKey;

    public PvpManager(PvPControlPlugin plugin) {
        this.plugin = plugin;
        this.pvpEnabledKey = new NamespacedKey(plugin, "pvp-enabled");
    }

    public boolean isPvpEnabled(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // A player with no stored value counts as enabled, and any stored byte other than 1 reads
        // as disabled.
        byte value = pdc.getOrDefault(pvpEnabledKey, PersistentDataType.BYTE, (byte) 1);
        return value == (byte) 1;
    }

    public void setPvpEnabled(Player player, boolean enabled) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        pdc.set(pvpEnabledKey, PersistentDataType.BYTE, enabled ? (byte) 1 : (byte) 0);
    }
}
