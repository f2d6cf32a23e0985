/*
 * Handles the /pvp command and its tab completion. onCommand picks a handler from the first
 * argument: with no arguments a player sees their own state; message, cooldown, reload and set are
 * checked first and accept any sender; on, off and toggle need a player; any other word from a
 * player holding pvpcontrol.others is treated as a player name to look up. Handlers change PvP
 * state through PvpManager, consult CombatTracker before disabling, and write config changes
 * straight to disk. Feedback is built as Adventure components, with texts looked up under
 * messages.<key> in the config and inline defaults.
 */
package net.norbetro.pvpcontrol.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.norbetro.pvpcontrol.PvPControlPlugin;
import net.norbetro.pvpcontrol.combat.CombatTracker;
import net.norbetro.pvpcontrol.manager.PvpManager;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every handler returns true, so the server never prints the usage line from plugin.yml; sendUsage
 * shows usage instead.
 */
public class PvpCommand implements CommandExecutor, TabCompleter {

    private final PvPControlPlugin plugin;
    private final PvpManager pvpManager;
    private final CombatTracker combatTracker;

    public PvpCommand(PvPControlPlugin plugin, PvpManager pvpManager, CombatTracker combatTracker) {
        this.plugin = plugin;
        this.pvpManager = pvpManager;
        this.combatTracker = combatTracker;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                              @NotNull String label, @NotNull String[] args) {
        // A console sender has no PvP state of its own, so with no arguments it gets the usage
        // line.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                return handleOwnState(player);
            }
            return sendUsage(sender);
        }

        // Subcommand names are matched case-insensitively, so /pvp ON behaves like /pvp on.
        String sub = args[0].toLowerCase();

        // Admin commands, usable from the console too
        if ("message".equals(sub)) return handleMessage(sender, args);
        // Because these names are tested first, a player actually named message, cooldown, reload
        // or set can never be looked up through the default branch below.
        if ("cooldown".equals(sub)) return handleCooldown(sender, args);
        if ("reload".equals(sub)) return handleReload(sender);
        if ("set".equals(sub)) return handleSet(sender, args);

        // Player-only commands
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by players.", NamedTextColor.RED));
            return true;
        }

        switch (sub) {
            case "on":
                return handleOn(player);
            case "off":
                return handleOff(player);
            case "toggle":
                return handleToggle(player);
            default:
                // Unknown words reach this branch; without pvpcontrol.others even a valid player
                // name only yields the usage line.
                if (player.hasPermission("pvpcontrol.others")) {
                    return handleOtherPlayer(player, args[0]);
                }
                return sendUsage(sender);
        }
    }

    // --- Sub-Commands ---

    private boolean handleMessage(CommandSender sender, String[] args) {
        // Senders lacking the permission get no reply at all; every permission check in this class
        // returns silently the same way.
        if (!sender.hasPermission("pvpcontrol.admin")) return true;
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /pvp message <actionbar|chat>", NamedTextColor.GRAY));
            return true;
        }
        // Input is lowercased before validation, so ActionBar is stored as actionbar.
        String target = args[1].toLowerCase();
        if (!"actionbar".equals(target) && !"chat".equals(target)) {
            sender.sendMessage(errorMsg("Use 'actionbar' or 'chat'."));
        } else {
            // saveConfig writes the new value to the config file right away, so it survives a
            // later reload.
            plugin.getConfig().set("message-display", target);
            plugin.saveConfig();
            sender.sendMessage(successMsg(
                getMessage("message-display-set", "PvP feedback display changed to: %s."), target));
        }
        return true;
    }

    private boolean handleCooldown(CommandSender sender, String[] args) {
        if (!sender.hasPermission("pvpcontrol.admin")) return true;
        if (args.length < 2) {
            // Without a value the current setting is reported, falling back to 15 when the key is
            // absent, the same default CombatTracker uses.
            int current = plugin.getConfig().getInt("combat-cooldown-seconds", 15);
            sender.sendMessage(
                Component.text("Current combat cooldown: ", NamedTextColor.GRAY)
                    .append(Component.text(current + "s", NamedTextColor.GOLD).decoration(TextDecoration.BOLD, true))
                    .append(Component.text(". Usage: /pvp cooldown <seconds>", NamedTextColor.GRAY))
            );
            return true;
        }
        try {
            // Non-numeric input such as 10s throws NumberFormatException and gets the same error
            // as a negative number.
            int seconds = Integer.parseInt(args[1]);
            // Zero is accepted and there is no upper bound; only negatives are refused.
            if (seconds < 0) {
                sender.sendMessage(errorMsg(getMessage("cooldown-invalid", "Enter a valid number of seconds (e.g. 5, 10, 15).")));
                return true;
            }
            // CombatTracker reads this key on every check, so the new length applies at once,
            // including to fights recorded earlier.
            plugin.getConfig().set("combat-cooldown-seconds", seconds);
            plugin.saveConfig();
            // The default text uses %d rather than %s, so successMsg takes its fallback path: with
            // 10 it reads Combat cooldown changed to 10 seconds. in plain white, without
            // highlighting.
            sender.sendMessage(successMsg(
                getMessage("cooldown-set", "Combat cooldown changed to %d seconds."), String.valueOf(seconds)));
        } catch (NumberFormatException e) {
            sender.sendMessage(errorMsg(getMessage("cooldown-invalid", "Enter a valid number of seconds (e.g. 5, 10, 15).")));
        }
        return true;
    }

    private boolean handleOn(Player player) {
        // Enabling is never held back by the combat cooldown; only disabling is.
        if (!player.hasPermission("pvpcontrol.use")) return true;
        pvpManager.setPvpEnabled(player, true);
        player.sendMessage(successMsg(getMessage("pvp-enabled", "PvP is now enabled.")));
        return true;
    }

    private boolean handleOff(Player player) {
        if (!player.hasPermission("pvpcontrol.use")) return true;
        // Refuses while the player fought within the configured cooldown; with 15 s configured and
        // a fight 6.5 s ago, 8500 ms remain and the reply says to wait 9s.
        if (!combatTracker.canDisablePvp(player)) {
            int seconds = combatTracker.getRemainingCooldownSeconds(player);
            player.sendMessage(
                Component.text("You must wait ", NamedTextColor.RED)
                    .append(Component.text(seconds + "s", NamedTextColor.GOLD).decoration(TextDecoration.BOLD, true))
                    .append(Component.text(" before disabling PvP.", NamedTextColor.RED))
            );
            return true;
        }
        pvpManager.setPvpEnabled(player, false);
        player.sendMessage(successMsg(getMessage("pvp-disabled", "PvP is now disabled.")));
        return true;
    }

    private boolean handleToggle(Player player) {
        if (!player.hasPermission("pvpcontrol.use")) return true;
        // Toggle reuses handleOn and handleOff, so the cooldown check and replies match the
        // explicit subcommands; the permission is checked once more inside them.
        boolean current = pvpManager.isPvpEnabled(player);
        if (current) {
            return handleOff(player);
        } else {
            return handleOn(player);
        }
    }

    /**
     * No permission check here: any player may view their own state.
     */
    private boolean handleOwnState(Player player) {
        boolean enabled = pvpManager.isPvpEnabled(player);
        player.sendMessage(
            Component.text("Your PvP: ", NamedTextColor.GRAY)
                .append(Component.text(enabled ? "enabled" : "disabled", NamedTextColor.GOLD)
                        .decoration(TextDecoration.BOLD, true))
        );
        return true;
    }

    private boolean handleOtherPlayer(Player sender, String targetName) {
        // Null covers names with no matching player; the reply uses target.getName(), so it shows
        // the resolved name rather than the text that was typed.
        Player target = Bukkit.getPlayer(targetName);
        if (target == null || !target.isOnline()) {
            sender.sendMessage(errorMsg(getMessage("player-not-found", "Player not found.")));
            return true;
        }
        boolean enabled = pvpManager.isPvpEnabled(target);
        sender.sendMessage(
            Component.text(target.getName() + "'s PvP: ", NamedTextColor.GRAY)
                .append(Component.text(enabled ? "enabled" : "disabled", NamedTextColor.GOLD)
                        .decoration(TextDecoration.BOLD, true))
        );
        return true;
    }

    /**
     * Admins can force either state, and unlike /pvp off this path does not consult the combat
     * cooldown.
     */
    private boolean handleSet(CommandSender sender, String[] args) {
        if (!sender.hasPermission("pvpcontrol.admin")) return true;
        if (args.length < 3) {
            sender.sendMessage(
                Component.text("Usage: ", NamedTextColor.GRAY)
                    .append(Component.text("/pvp set <player> <on|off>", NamedTextColor.YELLOW))
            );
            return true;
        }
        // The target is resolved before the state word is parsed, so a bad name is reported even
        // when the state is also wrong.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null || !target.isOnline()) {
            sender.sendMessage(errorMsg(getMessage("player-not-found", "Player not found.")));
            return true;
        }
        // The state word is case-insensitive; anything other than on or off is refused before any
        // change is made.
        String state = args[2].toLowerCase();
        boolean enable;
        if ("on".equals(state)) enable = true;
        else if ("off".equals(state)) enable = false;
        else { sender.sendMessage(errorMsg("Use 'on' or 'off'.")); return true; }

        pvpManager.setPvpEnabled(target, enable);
        sender.sendMessage(
            Component.text("Set ", NamedTextColor.GRAY)
                .append(Component.text(target.getName(), NamedTextColor.GOLD).decoration(TextDecoration.BOLD, true))
                .append(Component.text("'s PvP to ", NamedTextColor.GRAY))
                .append(Component.text(enable ? "enabled" : "disabled", NamedTextColor.GREEN)
                        .decoration(TextDecoration.BOLD, true))
                .append(Component.text(".", NamedTextColor.GRAY))
        );
        // The target is told as well; if an admin sets their own state, both messages reach the
        // same player.
        target.sendMessage(
            Component.text("Your PvP was ", NamedTextColor.GRAY)
                .append(Component.text(enable ? "enabled" : "disabled", NamedTextColor.GOLD)
                        .decoration(TextDecoration.BOLD, true))
                .append(Component.text(" by an admin.", NamedTextColor.GRAY))
        );
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("pvpcontrol.admin")) return true;
        // reloadConfig re-reads the file from disk; values changed through message or cooldown
        // persist because those handlers already saved them.
        plugin.reloadConfig();
        sender.sendMessage(
            Component.text("✓ ", NamedTextColor.GREEN)
                .append(Component.text("PvPControl config reloaded.", NamedTextColor.WHITE))
        );
        return true;
    }

    /**
     * Lists every subcommand regardless of the sender's permissions.
     */
    private boolean sendUsage(CommandSender sender) {
        sender.sendMessage(
            Component.text("/pvp ", NamedTextColor.GRAY)
                .append(Component.text("on", NamedTextColor.GREEN))
                .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
                .append(Component.text("off", NamedTextColor.RED))
                .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
                .append(Component.text("toggle", NamedTextColor.YELLOW))
                .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
                .append(Component.text("set", NamedTextColor.GOLD))
                .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
                .append(Component.text("message", NamedTextColor.AQUA))
                .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
                .append(Component.text("cooldown", NamedTextColor.AQUA))
                .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
                .append(Component.text("reload", NamedTextColor.AQUA))
        );
        return true;
    }

    // --- Message helpers ---

    private Component successMsg(String message) {
        return Component.text("✓ ", NamedTextColor.GREEN)
            .append(Component.text(message, NamedTextColor.WHITE));
    }

    /**
     * Builds a success Component that highlights the value at %s in GOLD BOLD;
     * without %s, the value is substituted for %d as plain text.
     */
    private Component successMsg(String format, String highlight) {
        // Split at the first %s placeholder
        int idx = format.indexOf("%s");
        // Only the first %s is split out; for example Changed to: %s. with chat gives Changed to:
        // in white, chat in bold gold, then a white period, and any later %s stays literal.
        if (idx >= 0) {
            String before = format.substring(0, idx);
            String after = format.substring(idx + 2);
            return Component.text("✓ ", NamedTextColor.GREEN)
                .append(Component.text(before, NamedTextColor.WHITE))
                .append(Component.text(highlight, NamedTextColor.GOLD).decoration(TextDecoration.BOLD, true))
                .append(Component.text(after, NamedTextColor.WHITE));
        }
        // Fallback: replace %d with highlight
        return successMsg(format.replace("%d", highlight));
    }

    /**
     * Serves both config-driven texts and fixed literal hints such as the on/off and
     * actionbar/chat errors, which config cannot change.
     */
    private Component errorMsg(String message) {
        return Component.text("✗ ", NamedTextColor.RED)
            .append(Component.text(message, NamedTextColor.GRAY));
    }

    /**
     * Falls back to the key itself when messages.<key> is missing, so an absent text shows its key
     * name.
     */
    private String getMessage(String key) {
        return plugin.getConfig().getString("messages." + key, key);
    }

    /**
     * Looked up on every call, so texts edited on disk take effect after /pvp reload without a
     * restart.
     */
    private String getMessage(String key, String defaultValue) {
        return plugin.getConfig().getString("messages." + key, defaultValue);
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                       @NotNull String alias, @NotNull String[] args) {
        // First argument: base subcommands, admin subcommands and, for holders of
        // pvpcontrol.others, online player names, all filtered by the typed prefix ignoring case
        // and sorted case-insensitively.
        if (args.length == 1) {
            List<String> options = new ArrayList<>(Arrays.asList("on", "off", "toggle"));
            if (sender.hasPermission("pvpcontrol.admin")) {
                options.add("message");
                options.add("cooldown");
                options.add("reload");
                options.add("set");
            }
            if (sender.hasPermission("pvpcontrol.others")) {
                String partial = args[0].toLowerCase();
                options.addAll(
                    Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase().startsWith(partial))
                        .collect(Collectors.toList())
                );
            }
            String partial = args[0].toLowerCase();
            return options.stream()
                .filter(s -> s.toLowerCase().startsWith(partial))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
        }

        // Second-argument completions exist only for admins and only after message, cooldown or
        // set; anything else falls through to the empty list.
        if (args.length == 2 && sender.hasPermission("pvpcontrol.admin")) {
            if ("message".equalsIgnoreCase(args[0])) {
                String partial = args[1].toLowerCase();
                return Arrays.asList("actionbar", "chat").stream()
                    .filter(s -> s.startsWith(partial))
                    .collect(Collectors.toList());
            }
            if ("cooldown".equalsIgnoreCase(args[0])) {
                String partial = args[1].toLowerCase();
                // Matching is on the text prefix, so typing 1 offers 10 and 15.
                return Arrays.asList("5", "10", "15", "20", "30", "60").stream()
                    .filter(s -> s.startsWith(partial))
                    .collect(Collectors.toList());
            }
            if ("set".equalsIgnoreCase(args[0])) {
                String partial = args[1].toLowerCase();
                // Names are compared lowercased, so a lowercase prefix still matches names
                // containing capitals.
                return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList());
            }
        }

        // After set, the third argument offers on or off; the player name in the second argument
        // is not checked here.
        if (args.length == 3 && "set".equalsIgnoreCase(args[0]) && sender.hasPermission("pvpcontrol.admin")) {
            String partial = args[2].toLowerCase();
            return Arrays.asList("on", "off").stream()
                .filter(s -> s.startsWith(partial))
                .collect(Collectors.toList());
        }

        // An empty list rather than null keeps the server from falling back to its default
        // player-name completion.
        return List.of();
    }
}
