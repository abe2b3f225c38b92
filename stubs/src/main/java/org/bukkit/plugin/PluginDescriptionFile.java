// Stand-in for the Bukkit API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final Map<String, Object> values;

	public PluginDescriptionFile(InputStream stream) {
		// No field is checked here, while Bukkit rejects a plugin.yml lacking name, main or
		// version.
		values = new Yaml().load(stream);
	}

	public String getName() {
		return (String) values.get("name");
	}

	public String getVersion() {
		return String.valueOf(values.get("version"));
	}

	public String getMain() {
		return (String) values.get("main");
	}

	@SuppressWarnings("unchecked")
	public Set<String> getCommands() {
		return ((Map<String, Object>) values.getOrDefault("commands", Map.of())).keySet();
	}

	/** The command's usage line, shown when the plug-in's onCommand returns false. */
	@SuppressWarnings("unchecked")
	public String getUsage(String command) {
		Map<String, Object> commands = (Map<String, Object>) values.get("commands");
		return String.valueOf(((Map<String, Object>) commands.get(command)).getOrDefault("usage", "/" + command));
	}
}
