// Stand-in for the Paper server API: an online player with a UUID, an op flag and in-memory
// persistent data; what it receives is printed as chat or action bar.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;

public class Player extends Entity implements CommandSender {

    private final Server server;
    private final boolean op;
    private final UUID uniqueId = UUID.randomUUID();
    private final PersistentDataContainer persistentData = new PersistentDataContainer();

    public Player(Server server, String name, boolean op) {
        super(name);
        this.server = server;
        this.op = op;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return server.getOnlinePlayers().contains(this);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    @Override
    public void sendMessage(Component message) {
        server.deliver(getName(), message);
    }

    public void sendActionBar(Component message) {
        server.deliver(getName() + " actionbar", message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(op, permission);
    }
}
