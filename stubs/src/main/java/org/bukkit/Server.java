/*
 * Stand-in for the Paper server API: the host. It loads one plug-in, keeps the online players and
 * the permission defaults from plugin.yml, dispatches typed commands and tab requests, and prints
 * and keeps every message a sender receives as plain text.
 */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    /** Permission name to its plugin.yml default: true, false or op. */
    public final Map<String, String> permissionDefaults = new HashMap<>();
    /** Every line printed to a sender, in order. */
    public final List<String> output = new ArrayList<>();
    public final ConsoleCommandSender console = new ConsoleCommandSender(this);

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private JavaPlugin plugin;

    public Server() {
        Bukkit.setServer(this);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, with its data folder below pluginsFolder. */
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        plugin = JavaPlugin.load(this, loader, pluginsFolder);
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player join(String name, boolean op) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(this, name, op));
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** The player of that exact name ignoring case, else the shortest name starting with it. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String prefix = name.toLowerCase(Locale.ROOT);
        return players.values().stream()
            .filter(player -> player.getName().toLowerCase(Locale.ROOT).startsWith(prefix))
            .min(Comparator.comparingInt(player -> player.getName().length()))
            .orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public boolean hasPermission(boolean op, String permission) {
        String fallback = permissionDefaults.getOrDefault(permission, "op");
        return "true".equals(fallback) || ("op".equals(fallback) && op);
    }

    /** Runs a typed line such as /pvp set Bob off. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.strip().substring(1).split(" +");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command."));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes a typed line; a trailing space gives an empty last argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void deliver(String to, Component message) {
        String line = "[" + to + "] " + PlainTextComponentSerializer.plainText().serialize(message);
        System.out.println(line);
        output.add(line);
    }
}
