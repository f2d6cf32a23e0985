/*
 * Stand-in for the Paper server: a console that loads the plug-in jar named by its argument, with
 * its data folder under plugins/, then reads typed lines until end of input and prints what each
 * sender receives.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public final class Main {

    private static final String HINT = "Lines: join <name> [op] | <name|console> /pvp ... | tab <name|console> /pvp ..."
        + " | hit <attacker> <victim> | shoot <shooter|dispenser> <victim> (a name that has not joined is a mob)";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        URL jar = new File(args[0]).toURI().toURL();
        server.load(new URLClassLoader(new URL[] {jar}, Main.class.getClassLoader()), new File("plugins"));
        System.out.println("Loaded " + args[0] + ". " + HINT);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.strip().split(" +");
            int slash = line.indexOf('/');
            if (words[0].equals("join") && words.length >= 2) {
                server.join(words[1], words.length > 2 && words[2].equals("op"));
                System.out.println(words[1] + " joined.");
            } else if ((words[0].equals("hit") || words[0].equals("shoot")) && words.length == 3) {
                Entity damager = entity(server, words[1]);
                // A dispenser shot gets a null shooter here, whereas Bukkit gives a dispenser's
                // arrow a BlockProjectileSource.
                if (words[0].equals("shoot")) damager = new Projectile(words[1].equals("dispenser") ? null : damager);
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, entity(server, words[2]));
                server.getPluginManager().callEvent(event);
                // Only the event is fired; no damage is applied even when it is not cancelled,
                // unlike the real server.
                System.out.println(event.isCancelled() ? "damage cancelled" : "damage dealt");
            } else if (words[0].equals("tab") && words.length >= 3 && slash > 0) {
                CommandSender sender = sender(server, words[1]);
                if (sender != null) System.out.println("[tab] " + String.join(", ", server.tabComplete(sender, line.substring(slash))));
            } else if (words.length >= 2 && words[1].startsWith("/")) {
                CommandSender sender = sender(server, words[0]);
                if (sender != null) server.dispatch(sender, line.substring(slash));
            } else {
                System.out.println(HINT);
            }
        }
    }

    private static CommandSender sender(Server server, String name) {
        CommandSender sender = name.equals("console") ? server.console : server.getPlayerExact(name);
        if (sender == null) System.out.println(name + " has not joined.");
        return sender;
    }

    private static Entity entity(Server server, String name) {
        Player player = server.getPlayerExact(name);
        return player != null ? player : new Entity(name);
    }
}
