/*
 * Drives the PvP plug-in end to end: each test gets a fresh server, loads the plug-in into an
 * empty temporary plugins folder, and joins two ordinary players and one op. It then types
 * commands and fires damage events. Replies are read back from the server's output list, where
 * each line starts with its receiver in brackets, and a hit counts as blocked when the event comes
 * back cancelled. Call order matters in several tests, since a hit between Alice and Bob must come
 * before /pvp off for the combat cooldown to apply.
 */
package net.norbetro.pvpcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from plugin.yml through the stand-in server, as the start does. */
class PvPControlTest {

    /**
     * JUnit gives each test a new empty folder, so every test starts with no config.yml and
     * enabling must write one.
     */
    @TempDir
    Path plugins;

    Server server;
    PvPControlPlugin plugin;
    /**
     * Alice and Bob join without op, so any permission whose plugin.yml default is op is refused
     * to them; Admin joins as op.
     */
    Player alice;
    Player bob;
    Player admin;

    @BeforeEach
    void enable() throws Exception {
        server = new Server();
        // The cast holds only while the plugin.yml on the test class path names PvPControlPlugin
        // as its main class.
        plugin = (PvPControlPlugin) server.load(getClass().getClassLoader(), plugins.toFile());
        alice = server.join("Alice", false);
        bob = server.join("Bob", false);
        admin = server.join("Admin", true);
    }

    /**
     * Returns the newest output line only when dispatching printed something, else null; when a
     * command prints several lines, only the last comes back.
     */
    private String run(CommandSender sender, String line) {
        int before = server.output.size();
        server.dispatch(sender, line);
        return server.output.size() > before ? last() : null;
    }

    private String last() {
        return server.output.get(server.output.size() - 1);
    }

    /**
     * Sends one event through every registered handler in priority order and reports the final
     * cancelled flag; a blocked hit also leaves the plug-in's notice in output.
     */
    private boolean cancelled(Entity damager, Entity victim) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /**
     * The data folder takes the name given in plugin.yml, so this path breaks if that name
     * changes.
     */
    private String config() throws Exception {
        return Files.readString(plugins.resolve("PvPControl/config.yml"));
    }

    @Test
    void enableWritesTheDefaultConfigAndKeepsAnExistingOne() throws Exception {
        assertTrue(config().contains("combat-cooldown-seconds: 15"));
        assertEquals("[Alice] Your PvP: enabled", run(alice, "/pvp"));

        Files.writeString(plugins.resolve("PvPControl/config.yml"), "message-display: chat\n");
        // Constructing a second Server also repoints Bukkit's static methods at it, so nothing
        // after this line may rely on the first server's players.
        plugin = (PvPControlPlugin) new Server().load(getClass().getClassLoader(), plugins.toFile());
        assertEquals("message-display: chat\n", config());
    }

    @Test
    void hitGoesThroughOnlyWhenBothHavePvpOn() {
        // Both players start with PvP on, so the hit lands and puts both in combat, which is why
        // each is then refused /pvp off for 15s.
        assertFalse(cancelled(alice, bob));
        assertTrue(run(alice, "/pvp off").endsWith("You must wait 15s before disabling PvP."));
        assertTrue(run(bob, "/pvp off").endsWith("You must wait 15s before disabling PvP."));

        // Setting the state through the manager skips the cooldown that the command enforces.
        plugin.getPvpManager().setPvpEnabled(bob, false);
        assertTrue(cancelled(alice, bob));
        // The notice goes to the attacker on the action bar, the default display, and names the
        // victim.
        assertEquals("[Alice actionbar] Bob has PvP disabled.", last());
    }

    @Test
    void blockedHitNamesWhoHasPvpOffOnTheChosenDisplay() {
        // No hit has happened yet, so Alice has no cooldown and off succeeds at once.
        run(alice, "/pvp off");
        assertTrue(cancelled(alice, bob));
        assertEquals("[Alice actionbar] You have PvP disabled.", last());

        run(bob, "/pvp off");
        // From here on, notices arrive as chat lines, shown without the actionbar tag.
        run(admin, "/pvp message chat");
        assertTrue(cancelled(alice, bob));
        // With both players off, a single combined notice replaces the per-player ones.
        assertEquals("[Alice] ⚠ Both of you have PvP disabled.", last());
    }

    @Test
    void arrowsCountOnlyWhenAPlayerShotThemAndMobsAreLeftAlone() {
        run(bob, "/pvp off");
        // An arrow counts as Alice's hit, so Bob's off state blocks it.
        assertTrue(cancelled(new Projectile(alice), bob));
        Entity zombie = new Entity("Zombie");
        // Arrows from a mob or with no shooter, and melee between a player and a mob, all pass
        // untouched.
        assertFalse(cancelled(new Projectile(zombie), bob));
        assertFalse(cancelled(new Projectile(null), bob));
        assertFalse(cancelled(zombie, bob));
        assertFalse(cancelled(bob, zombie));
    }

    @Test
    void ownStateAndConsoleUsage() {
        run(alice, "/pvp off");
        assertEquals("[Alice] Your PvP: disabled", run(alice, "/pvp"));
        // The console has no state of its own, so a bare /pvp prints the usage line instead.
        assertEquals("[console] /pvp on | off | toggle | set | message | cooldown | reload", run(server.console, "/pvp"));
    }

    @Test
    void onAndOffSwitchOwnPvp() {
        assertEquals("[Alice] ✓ PvP is now disabled.", run(alice, "/pvp off"));
        // Sub-commands are matched ignoring case.
        assertEquals("[Alice] ✓ PvP is now enabled.", run(alice, "/pvp ON"));
        assertTrue(plugin.getPvpManager().isPvpEnabled(alice));
    }

    @Test
    void offWaitsForTheConfiguredCooldown() {
        cancelled(alice, bob);
        // The hit alone starts Alice's cooldown, and the refused off leaves her PvP on.
        assertEquals("[Alice] You must wait 15s before disabling PvP.", run(alice, "/pvp off"));
        assertTrue(plugin.getPvpManager().isPvpEnabled(alice));

        // A zero cooldown lets off through right after the hit.
        run(admin, "/pvp cooldown 0");
        assertEquals("[Alice] ✓ PvP is now disabled.", run(alice, "/pvp off"));
    }

    /** Another protection that cancels every hit before the plug-in's HIGH handler runs. */
    public static class OtherProtection implements Listener {
        @EventHandler(priority = EventPriority.LOW)
        public void cancel(EntityDamageByEntityEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void hitCancelledByAnotherProtectionStartsNoCombat() {
        server.getPluginManager().registerEvents(new OtherProtection(), plugin);
        assertTrue(cancelled(alice, bob));
        // No combat was recorded, so neither player has to wait out a cooldown.
        assertEquals("[Alice] ✓ PvP is now disabled.", run(alice, "/pvp off"));
        assertEquals("[Bob] ✓ PvP is now disabled.", run(bob, "/pvp off"));
    }

    @Test
    void toggleGoesThroughOffAndOn() {
        cancelled(alice, bob);
        // Toggling from on is held to the same cooldown as off.
        assertEquals("[Alice] You must wait 15s before disabling PvP.", run(alice, "/pvp toggle"));
        run(admin, "/pvp cooldown 0");
        assertEquals("[Alice] ✓ PvP is now disabled.", run(alice, "/pvp toggle"));
        assertEquals("[Alice] ✓ PvP is now enabled.", run(alice, "/pvp toggle"));
    }

    @Test
    void otherPlayersStateNeedsThePermission() {
        // A partial name finds Bob by prefix matching; seeing another player's state needs a
        // permission only the op holds here.
        assertEquals("[Admin] Bob's PvP: enabled", run(admin, "/pvp bo"));
        assertEquals("[Admin] ✗ Player not found.", run(admin, "/pvp nobody"));
        // Without that permission the name is not taken as a target, and the usage line comes
        // back.
        assertEquals("[Alice] /pvp on | off | toggle | set | message | cooldown | reload", run(alice, "/pvp Bob"));
    }

    @Test
    void setForcesStateDespiteCooldown() {
        cancelled(alice, bob);
        assertEquals("[console] Usage: /pvp set <player> <on|off>", run(server.console, "/pvp set Bob"));
        assertEquals("[console] ✗ Player not found.", run(server.console, "/pvp set nobody maybe"));
        // Each malformed set is refused before any state changes, as the check on Bob's state
        // confirms.
        assertEquals("[console] ✗ Use 'on' or 'off'.", run(server.console, "/pvp set Bob maybe"));
        assertTrue(plugin.getPvpManager().isPvpEnabled(bob));

        // The forced change ignores Bob's running cooldown from the hit; the admin's confirmation
        // is printed just before Bob's line, so run returns Bob's.
        assertEquals("[Bob] Your PvP was disabled by an admin.", run(server.console, "/pvp set Bob off"));
        assertEquals("[console] Set Bob's PvP to disabled.", server.output.get(server.output.size() - 2));
        assertFalse(plugin.getPvpManager().isPvpEnabled(bob));
    }

    @Test
    void messageDisplayIsSavedAndBadWordsRefused() throws Exception {
        assertEquals("[Admin] Usage: /pvp message <actionbar|chat>", run(admin, "/pvp message"));
        assertEquals("[Admin] ✗ Use 'actionbar' or 'chat'.", run(admin, "/pvp message popup"));
        // The refused word must not touch the file, which still holds the default.
        assertTrue(config().contains("message-display: actionbar"));
        // The word is matched ignoring case and saved in lowercase.
        assertEquals("[Admin] ✓ PvP feedback display changed to: chat.", run(admin, "/pvp message Chat"));
        assertTrue(config().contains("message-display: chat"));
    }

    @Test
    void cooldownIsShownSavedAndBadValuesRefused() throws Exception {
        assertEquals("[Admin] Current combat cooldown: 15s. Usage: /pvp cooldown <seconds>", run(admin, "/pvp cooldown"));
        String invalid = "[Admin] ✗ Enter a valid number of seconds (e.g. 5, 10, 15).";
        assertEquals(invalid, run(admin, "/pvp cooldown -1"));
        // A value with a unit is refused like a negative one, and the saved value stays 15.
        assertEquals(invalid, run(admin, "/pvp cooldown 10s"));
        assertTrue(config().contains("combat-cooldown-seconds: 15"));

        assertEquals("[Admin] ✓ Combat cooldown changed to 3 seconds.", run(admin, "/pvp cooldown 3"));
        assertTrue(config().contains("combat-cooldown-seconds: 3"));
        cancelled(alice, bob);
        // The new value applies to the next hit at once, without a reload.
        assertEquals("[Alice] You must wait 3s before disabling PvP.", run(alice, "/pvp off"));
    }

    @Test
    void reloadTakesTextsEditedOnDisk() throws Exception {
        assertEquals("[Alice] ✓ PvP is now enabled.", run(alice, "/pvp on"));
        Path file = plugins.resolve("PvPControl/config.yml");
        // This only works while the default file holds that exact quoted text.
        Files.writeString(file, config().replace("\"PvP is now enabled.\"", "\"PvP on, good luck!\""));
        // Texts come from the loaded configuration, not the file, so the edit shows only after
        // /pvp reload.
        assertEquals("[Alice] ✓ PvP is now enabled.", run(alice, "/pvp on"));
        assertEquals("[Admin] ✓ PvPControl config reloaded.", run(admin, "/pvp reload"));
        assertEquals("[Alice] ✓ PvP on, good luck!", run(alice, "/pvp on"));
    }

    @Test
    void tabCompletionFollowsPermissions() {
        // A player is offered only the sub-commands they may run, sorted, and nothing after the
        // message word.
        assertEquals(List.of("off", "on", "toggle"), server.tabComplete(alice, "/pvp "));
        assertEquals(List.of(), server.tabComplete(alice, "/pvp message "));
        // For the op, online names join the sub-commands in one list in plain string order, so
        // capitalised names sort first.
        assertEquals(List.of("Admin", "Alice", "Bob", "cooldown", "message", "off", "on", "reload", "set", "toggle"),
            server.tabComplete(admin, "/pvp "));
        assertEquals(List.of("actionbar", "chat"), server.tabComplete(admin, "/pvp message "));
        // Only offered values starting with the typed 1 remain.
        assertEquals(List.of("10", "15"), server.tabComplete(admin, "/pvp cooldown 1"));
        // Player names match the typed prefix ignoring case.
        assertEquals(List.of("Bob"), server.tabComplete(admin, "/pvp set b"));
        assertEquals(List.of("off"), server.tabComplete(admin, "/pvp set Bob of"));
    }

    @Test
    void consoleIsRefusedPlayerCommandsAndMissingPermissionIsSilent() {
        String refused = "[console] This command can only be used by players.";
        // Player-only sub-commands refuse the console with a message, while a missing permission
        // prints nothing, so run returns null.
        assertEquals(refused, run(server.console, "/pvp on"));
        assertEquals(refused, run(server.console, "/pvp Alice"));
        assertEquals(null, run(alice, "/pvp reload"));
        assertEquals(null, run(alice, "/pvp set Bob off"));
        // The refused set left Bob's state alone.
        assertTrue(plugin.getPvpManager().isPvpEnabled(bob));
    }

    @Test
    void gettersShareStateWithListenerAndCommand() {
        cancelled(alice, bob);
        // The getters must return the same tracker and manager that the listener and the command
        // use, or these checks fail.
        assertFalse(plugin.getCombatTracker().canDisablePvp(alice));
        plugin.getPvpManager().setPvpEnabled(bob, false);
        assertEquals("[Bob] Your PvP: disabled", run(bob, "/pvp"));
    }
}
