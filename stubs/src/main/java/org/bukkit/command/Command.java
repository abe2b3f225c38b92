// Stand-in for the Bukkit API: a command as the server hands it to a plug-in.
package org.bukkit.command;

public class Command {
}
