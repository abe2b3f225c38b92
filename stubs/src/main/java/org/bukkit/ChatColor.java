// Stand-in for the Bukkit API: the chat colours the plug-in uses, printing as their colour codes.
package org.bukkit;

public enum ChatColor {
	DARK_PURPLE('5'), LIGHT_PURPLE('d'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
