// Stand-in for a Minecraft server with the Bukkit API, which can't be had here: it loads each plug-in
// jar in plugins/, enables it, and turns console lines into logins, moves, sneak keys and commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	public Server() {
		// Each new Server replaces the static one here, unlike Bukkit, where the server can be set
		// only once.
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Server server = new Server();
		File folder = new File("plugins");
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar, folder);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.dispatch(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Loads a plug-in from a jar or a folder of classes that holds its plugin.yml, and enables it. */
	public JavaPlugin load(File source, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { source.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream yml = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(yml);
		}
		JavaPlugin.prepare(this, description, new File(pluginsFolder, description.getName()));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
		for (String command : description.getCommands()) {
			commands.put(command.toLowerCase(), plugin);
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/** Carries out one console line. */
	public void dispatch(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		Player player = words.length > 1 ? players.get(words[1].toLowerCase()) : null;
		switch (words[0]) {
		case "join":
			player = new Player(words[1], Set.of(Arrays.copyOfRange(words, 2, words.length)));
			players.put(words[1].toLowerCase(), player);
			pluginManager.callEvent(new PlayerLoginEvent(player));
			break;
		case "move":
			pluginManager.callEvent(new PlayerMoveEvent(player));
			break;
		case "shift":
			PlayerToggleSneakEvent toggle = new PlayerToggleSneakEvent(player, !player.isSneaking());
			pluginManager.callEvent(toggle);
			if (!toggle.isCancelled()) player.setSneaking(toggle.isSneaking());
			break;
		case "chat":
			command(player, Arrays.copyOfRange(words, 2, words.length), words[2].substring(1));
			break;
		case "players":
			players.values().forEach(p -> System.out.println(p.getName() + (p.isSneaking() ? ": sneaking" : ": not sneaking")));
			break;
		default:
			command(console, words, words[0]);
		}
	}

	private void command(CommandSender sender, String[] words, String label) {
		JavaPlugin plugin = commands.get(label.toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 1, words.length))) {
			// The usage line is printed as written, while Bukkit replaces <command> in it with the
			// label.
			sender.sendMessage(plugin.getDescription().getUsage(label.toLowerCase()));
		}
	}

	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}
}
