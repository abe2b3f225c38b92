/*
 * Runs the ToggleSneak plug-in end to end. start builds a fresh Server and loads the compiled
 * plug-in from ../classes, with its data folder inside the test's temporary folder. run feeds
 * console lines to dispatch and returns what they printed, and file and read open what the plug-in
 * wrote. A second start loads a new plug-in over the same folder, which is how the tests check
 * that saved files outlast a restart.
 */
package com.ZalraNex.ToggleSneak;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plug-in, loaded from its built classes and driven by console lines as the stand-in server does. */
class toggleSneakTest {

	@TempDir
	File plugins;
	Server server;
	toggleSneak plugin;

	void start() throws Exception {
		server = new Server();
		plugin = (toggleSneak) server.load(new File("../classes"), plugins);
	}

	String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Players, the console and the players listing all print to System.out, so it is swapped
		// for a buffer and restored in finally even if a line throws.
		System.setOut(new PrintStream(out, true));
		try {
			for (String line : lines) server.dispatch(line);
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	Path file(String name) {
		return plugins.toPath().resolve("ToggleSneak/" + name);
	}

	String read(String name) throws Exception {
		return Files.readString(file(name));
	}

	@Test
	void enableWritesConfigPlayersAndReadme() throws Exception {
		start();
		// A first start writes the default config with the README unread, an empty UUID section
		// and a README file.
		assertEquals("ReadMe_File_Read: false\nDisplay_Disabler_Name: true\nDisplay_Enabler_Name: true\n", read("config.yml"));
		assertEquals("UUID: {}\n", read("Players.yml"));
		assertTrue(Files.exists(file("README.txt")));

		Files.delete(file("README.txt"));
		// With the README marked read and the old file deleted, a restart must not write it again.
		Files.writeString(file("config.yml"), "ReadMe_File_Read: true\n");
		start();
		assertFalse(Files.exists(file("README.txt")));
	}

	@Test
	void loginStoresNewPlayerAndRestoresReturningOne() throws Exception {
		start();
		run("join Alice");
		// The UUID comes from the name, so the same player maps to the same stored entry after a
		// restart.
		String uuid = Bukkit.getPlayer("Alice").getUniqueId().toString();
		assertTrue(read("Players.yml").contains(uuid + ":\n    Display Name: Alice\n    Sneaking: false"));

		// Marking the stored player as sneaking before a restart checks that the next login
		// restores it.
		Files.writeString(file("Players.yml"), read("Players.yml").replace("false", "true"));
		start();
		assertEquals("Alice: sneaking\n", run("join Alice", "players"));
	}

	@Test
	void moveAndSneakKeyForceStoredState() throws Exception {
		start();
		run("join Alice");
		Bukkit.getPlayer("Alice").setSneaking(true);
		// Alice sneaks in game but the file says false, so a move resets her, and the sneak key's
		// offer of true is held back too.
		assertEquals("Alice: not sneaking\n", run("move Alice", "players"));
		assertEquals("Alice: not sneaking\n", run("shift Alice", "players"));
	}

	@Test
	void sneakTogglesOwnSneakingWithPermission() throws Exception {
		start();
		// Words after the name in a join line are the player's permissions, and endsWith skips any
		// earlier output.
		assertTrue(run("join Alice autosneak.cansneak", "chat Alice /sneak", "players").endsWith("Toggle sneak enabled.\nAlice: sneaking\n"));
		assertTrue(read("Players.yml").contains("Sneaking: true"));
		assertTrue(run("chat Alice /sneak", "players").endsWith("Toggle sneak disabled.\nAlice: not sneaking\n"));
		assertTrue(read("Players.yml").contains("Sneaking: false"));

		assertTrue(run("join Bob", "chat Bob /sneak", "players").contains("do not have permission"));
		assertTrue(run("players").endsWith("Bob: not sneaking\n"));
	}

	@Test
	void sneakOtherTogglesTargetWithPermission() throws Exception {
		List<String> log = new ArrayList<>();
		// The handler is added before start so that messages logged while enabling are collected
		// too.
		Logger.getLogger("Minecraft").addHandler(new Handler() {
			public void publish(LogRecord record) { log.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		});
		start();
		run("join Alice autosneak.cansneak.others", "join Bob", "join Carol");
		String out = run("chat Alice /sneak bob", "players");
		assertTrue(out.contains("[Alice] §5[§dToggle Sneak§5]§d Sneaking enabled for Bob."));
		assertTrue(out.contains("[Bob] §5[§dToggle Sneak§5]§d Sneaking enabled by Alice."));
		assertTrue(out.contains("Bob: sneaking"));
		assertTrue(read("Players.yml").contains("Sneaking: true"));
		assertTrue(log.contains("[ToggleSneak]  Toggle sneaking enabled for Bob."));

		plugin.getConfig().set("Display_Enabler_Name", false);
		// With the enabler's name hidden only in memory, the first toggle disables Bob and the
		// second enables him again with the shorter message.
		assertTrue(run("chat Alice /sneak Bob", "chat Alice /sneak Bob").endsWith("[Bob] §5[§dToggle Sneak§5]§d Toggle sneaking enabled.\n"));

		assertTrue(run("chat Carol /sneak Bob").contains("do not have permission"));
		assertTrue(run("chat Alice /sneak Alice").contains("do not have permission"));
		assertEquals("Alice: not sneaking\nBob: sneaking\nCarol: not sneaking\n", run("players"));
	}

	@Test
	void consoleTogglesNamedPlayer() throws Exception {
		start();
		// A line not starting with a known verb is a console command, here sneak with Bob as its
		// argument.
		assertTrue(run("join Bob", "sneak Bob").contains("[Bob] §5[§dToggle Sneak§5]§d Sneaking enabled by console."));
		assertTrue(read("Players.yml").contains("Sneaking: true"));
		assertTrue(run("sneak").startsWith("§cYou cannot use that command in the console."));
		assertTrue(run("sneak Bob Alice").contains("Too many arguments."));
	}

	@Test
	void disableBacksUpPlayers() throws Exception {
		// The backup goes under the working directory, not the temporary folder, so a stale copy
		// is removed first.
		Path backup = Path.of("ToggleSneak/Backup/Players.yml");
		Files.deleteIfExists(backup);
		start();
		run("join Alice autosneak.cansneak", "chat Alice /sneak");
		server.stop();
		assertEquals(read("Players.yml"), Files.readString(backup));
		assertTrue(read("Players.yml").contains("Sneaking: true"));
	}

	@Test
	void playersFileCalls() throws Exception {
		start();
		Files.delete(file("Players.yml"));
		plugin.saveDefaultPlayerConfig();
		assertEquals("UUID: {}\n", read("Players.yml"));

		// A hand-written players file must be picked up by reloadPlayerConfig without a restart.
		Files.writeString(file("Players.yml"), "UUID:\n  x:\n    Sneaking: true\n");
		plugin.reloadPlayerConfig();
		assertTrue(plugin.getPlayerConfig().getBoolean("UUID.x.Sneaking"));
	}
}
