/*
 * Remembers, per player UUID, the wall-clock millisecond time of that player's latest recorded
 * combat, and answers whether the configured cooldown has passed since then. The cooldown length
 * is read from config on every query, so a changed or reloaded value applies at once, also to
 * timestamps already stored.
 */
package net.norbetro.pvpcontrol.combat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.norbetro.pvpcontrol.PvPControlPlugin;

import org.bukkit.entity.Player;

public class CombatTracker {

    private final PvPControlPlugin plugin;
    private final Map<UUID, Long> lastCombatTime = new ConcurrentHashMap<>();

    public CombatTracker(PvPControlPlugin plugin) {
        this.plugin = plugin;
    }

    public void recordCombat(Player player) {
        lastCombatTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public boolean canDisablePvp(Player player) {
        Long lastTime = lastCombatTime.get(player.getUniqueId());
        // A player with no recorded combat may disable PvP at once.
        if (lastTime == null) return true;

        int cooldownSeconds = plugin.getConfig().getInt("combat-cooldown-seconds", 15);
        long cooldownMs = (long) cooldownSeconds * 1000;
        return System.currentTimeMillis() - lastTime > cooldownMs;
    }

    public int getRemainingCooldownSeconds(Player player) {
        Long lastTime = lastCombatTime.get(player.getUniqueId());
        if (lastTime == null) return 0;

        int cooldownSeconds = plugin.getConfig().getInt("combat-cooldown-seconds", 15);
        long cooldownMs = (long) cooldownSeconds * 1000;
        long elapsed = System.currentTimeMillis() - lastTime;

        if (elapsed >= cooldownMs) return 0;
        // Rounds up: a 15000 ms cooldown with 14200 ms elapsed leaves 800 ms, reported as 1 second
        // rather than 0.
        return (int) Math.ceil((cooldownMs - elapsed) / 1000.0);
    }
}
