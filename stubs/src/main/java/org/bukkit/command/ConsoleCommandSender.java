// Stand-in for the Paper server API: the server console, which holds every permission.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "console";
    }

    @Override
    public void sendMessage(Component message) {
        server.deliver(getName(), message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
