// Stand-in for the Paper server API: a command, as handed to its executor.
package org.bukkit.command;

public class Command {
}
