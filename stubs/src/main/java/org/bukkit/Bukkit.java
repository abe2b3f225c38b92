// Stand-in for the Bukkit API: the static door to the running stand-in server.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {

	static Server server;

	/** The online player of that name, ignoring case, else null. */
	public static Player getPlayer(String name) {
		return server.players.get(name.toLowerCase());
	}
}
