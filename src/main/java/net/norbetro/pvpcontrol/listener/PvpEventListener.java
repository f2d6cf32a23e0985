/*
 * Enforces a per-player PvP opt-in whenever one entity damages another, running at HIGH priority.
 * The damaging player is found either directly or as the shooter of a projectile. PvpManager then
 * supplies both players' flags. If both players have PvP on and the hit is still uncancelled,
 * CombatTracker records combat for each of them. Otherwise the damage is cancelled, and the
 * damager alone gets a coloured explanation, in chat or on the action bar depending on the
 * "message-display" config value.
 */
package net.norbetro.pvpcontrol.listener;

import net.norbetro.pvpcontrol.PvPControlPlugin;
import net.norbetro.pvpcontrol.combat.CombatTracker;
import net.norbetro.pvpcontrol.manager.PvpManager;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.projectiles.ProjectileSource;

public class PvpEventListener implements Listener {

    private final PvPControlPlugin plugin;
    private final PvpManager pvpManager;
    private final CombatTracker combatTracker;

    public PvpEventListener(PvPControlPlugin plugin, PvpManager pvpManager, CombatTracker combatTracker) {
        this.plugin = plugin;
        this.pvpManager = pvpManager;
        this.combatTracker = combatTracker;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        Entity victim = event.getEntity();
        // Only hits on players matter; damage to any other entity passes through untouched.
        if (!(victim instanceof Player victimPlayer)) return;

        Player damagerPlayer = resolveDamager(event.getDamager());
        // Damage from mobs, or from projectiles not fired by a player, is left alone, so this
        // listener governs player-versus-player hits only.
        if (damagerPlayer == null) return;

        boolean victimPvpOn = pvpManager.isPvpEnabled(victimPlayer);
        boolean damagerPvpOn = pvpManager.isPvpEnabled(damagerPlayer);

        // If both players have PvP enabled → allowed, register combat for both, unless another
        // handler already cancelled the hit.
        if (victimPvpOn && damagerPvpOn) {
            // A hit that another handler already cancelled does not count as combat, so neither
            // player gets tagged.
            if (event.isCancelled()) return;
            combatTracker.recordCombat(victimPlayer);
            combatTracker.recordCombat(damagerPlayer);
            return;
        }

        // PvP is blocked in this interaction: cancel the damage.
        event.setCancelled(true);

        // Build blocked feedback as components with matching color + bold style.
        Component component = buildPvpBlockedComponent(damagerPvpOn, victimPvpOn, victimPlayer.getName());

        // Any value other than "chat" (case-insensitive) falls back to the action bar, and so does
        // a missing key; only the chat form adds the red warning prefix.
        String display = plugin.getConfig().getString("message-display", "actionbar");
        if ("chat".equalsIgnoreCase(display)) {
            damagerPlayer.sendMessage(Component.text("⚠ ", NamedTextColor.RED).append(component));
        } else {
            // actionbar default
            damagerPlayer.sendActionBar(component);
        }
    }

    /**
     * The checks run in order: both off gives "Both of you have", damager off gives "You have",
     * and anything else must mean only the victim is off, so the victim's name is used.
     */
    private Component buildPvpBlockedComponent(boolean damagerPvpOn, boolean victimPvpOn, String victimName) {

        if (!damagerPvpOn && !victimPvpOn) {
            return Component.text("Both of you have ", NamedTextColor.RED)
                    .append(Component.text("PvP disabled", NamedTextColor.GOLD)
                            .decoration(TextDecoration.BOLD, true))
                    .append(Component.text(".", NamedTextColor.RED));
        }

        if (!damagerPvpOn) {
            return Component.text("You have ", NamedTextColor.RED)
                    .append(Component.text("PvP disabled", NamedTextColor.GOLD)
                            .decoration(TextDecoration.BOLD, true))
                    .append(Component.text(".", NamedTextColor.RED));
        }

        return Component.text(victimName + " has ", NamedTextColor.RED)
                .append(Component.text("PvP disabled", NamedTextColor.GOLD)
                        .decoration(TextDecoration.BOLD, true))
                .append(Component.text(".", NamedTextColor.RED));
    }

    /**
     * Returns null for non-player damagers, including projectiles whose shooter is not a player,
     * such as a mob.
     */
    private Player resolveDamager(Entity damager) {
        if (damager instanceof Player player) return player;

        if (damager instanceof Projectile projectile) {
            ProjectileSource source = projectile.getShooter();
            if (source instanceof Player player) return player;
        }

        return null;
    }
}
