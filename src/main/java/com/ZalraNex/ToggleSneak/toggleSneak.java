/*
 * Keeps a per-player sneaking flag in a YAML file and forces each player's sneak state to match
 * it. On enable it loads config.yml and Players.yml, adds missing keys and may write a README. On
 * login it builds the player's entry, and the move and sneak-key events keep reapplying the stored
 * flag. The sneak command flips the live state of the sender or a named player, writes the new
 * flag under UUID.<uuid>.Sneaking and saves at once, so the file, not the key, decides the state.
 * The playerConfig and customPlayerFile fields are shared by every handler; onEnable fills them
 * directly, or getPlayerConfig fills them lazily on first use.
 */
package com.ZalraNex.ToggleSneak;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class toggleSneak extends JavaPlugin implements Listener {

	public final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Static handle to the enabled instance, assigned first thing in onEnable;
	 * saveDefaultPlayerConfig calls through it, so that method depends on onEnable having run.
	 */
	public static toggleSneak plugin;
	public final PluginDescriptionFile pdfFile = this.getDescription();
	/**
	 * In-memory copy of Players.yml that every handler reads and writes; it stays null until
	 * onEnable or the first getPlayerConfig call loads it, and savePlayerConfig does nothing while
	 * it is null.
	 */
	private FileConfiguration playerConfig = null;
	/**
	 * Location of Players.yml inside the plugin's data folder; whichever of reloadPlayerConfig,
	 * saveDefaultPlayerConfig or onEnable runs first sets it.
	 */
	private File customPlayerFile = null;
	
	/*
	 * Handling of the Players.yml storage file.
	 */
	
	
	public void reloadPlayerConfig() throws UnsupportedEncodingException {    
		// An existing path is reused, so repeated reloads read the same file.
		if (customPlayerFile == null) customPlayerFile = new File(getDataFolder(), "Players.yml");
		// Replaces any earlier in-memory copy, so unsaved changes made through getPlayerConfig are
		// dropped on reload.
		playerConfig = YamlConfiguration.loadConfiguration(customPlayerFile);
	 
		//Defaults come from the Players.yml bundled with the plugin.
		Reader defConfigStream = new InputStreamReader(this.getResource("Players.yml"), "UTF8");
		if(defConfigStream != null) {
			// The bundled values become fallbacks: lookups on playerConfig use them for keys the
			// file on disk lacks.
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			playerConfig.setDefaults(defConfig);
		}
	}
	/**
	 * Lazy accessor that loads the file on the first call only; if loading throws, the trace is
	 * printed and the field can still be null when returned.
	 */
	public FileConfiguration getPlayerConfig() {
		if (playerConfig == null) {
		try {
			reloadPlayerConfig();
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return playerConfig;
	}
	/**
	 * Writes the in-memory copy back to customPlayerFile, and does nothing until both fields are
	 * set. An I/O failure is logged as severe instead of thrown, so callers such as the command
	 * handler carry on after a failed write.
	 */
	public void savePlayerConfig() {
		if (playerConfig == null || customPlayerFile == null) {
			return;
		}
		try {
			getPlayerConfig().save(customPlayerFile);
		} catch (IOException ex) {
			this.getLogger().log(Level.SEVERE, "Could not save config to " + customPlayerFile, ex);
			}
		}
	/**
	 * Copies the bundled Players.yml into the data folder only when no file exists there yet; the
	 * false argument keeps an existing file from being overwritten.
	 */
	public void saveDefaultPlayerConfig() {
		if (customPlayerFile == null) {
			customPlayerFile = new File(getDataFolder(), "Players.yml");
		}
		if (!customPlayerFile.exists()) {            
			plugin.saveResource("Players.yml", false);
		 }
	}
	
	@Override
	public void onEnable()
	{
		// Set before anything else, so the static handle is already valid when the handlers
		// registered next begin to fire.
		plugin = this;
		//Registers the event handlers of this plugin.
		getServer().getPluginManager().registerEvents(this, this);
	
		logger.info(pdfFile.getName() + " Version " + pdfFile.getVersion() + " has been enabled!");
		
		//Writes the default config.yml if it is missing.
		this.saveDefaultConfig();
		saveConfig();
		
		//Loads Players.yml from the data folder.
		customPlayerFile = new File(getDataFolder(), "Players.yml");
		playerConfig = YamlConfiguration.loadConfiguration(customPlayerFile);
		savePlayerConfig();
		
		//Makes sure the UUID section exists in the Players config.
		if (!getPlayerConfig().contains("UUID")) {
			getPlayerConfig().createSection("UUID");
			savePlayerConfig();
			logger.info("[" + pdfFile.getName() + "] " + " Players config is working."); 
        }else { 
            logger.info("[" + pdfFile.getName() + "] " + " Players config is working."); 
        } 
		
		//Adds missing config options with their default values.
		if (!getConfig().contains("ReadMe_File_Read")) {
			getConfig().set("ReadMe_File_Read", false);
			saveConfig();
		} 
		if (!getConfig().contains("Display_Disabler_Name")) {
			getConfig().set("Display_Disabler_Name", true);
			saveConfig();
		}  
		if (!getConfig().contains("Display_Enabler_Name")) {
			getConfig().set("Display_Enabler_Name", true);
			saveConfig();
		} 
		
		//Writes README.txt until 'ReadMe_File_Read' is set to true.
		if (!getConfig().getBoolean("ReadMe_File_Read"))
		{
			PrintWriter writer = null;
			try {
				// Opens README.txt as UTF-8 in the data folder, truncating any existing copy.
				writer = new PrintWriter( this.getDataFolder() + "/README.txt", "UTF-8");
			} catch (FileNotFoundException e) {
			         e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
			         e.printStackTrace();
		  	}
			writer.println("If you have any errors try deleting the 'Toggle Sneak' folder in the 'Plugins Directory'.");
			writer.println("Then restart the server, the proper files should generate.");
			writer.println("");
			writer.println("If you have read this go to the config.yml after you have followed these steps and change the");
			writer.println("'ReadMe_File_Read' boolean to 'true'");
			writer.close();
		}
	}
	
	@Override
	public void onDisable(){
		//Backs up the Players config.
		try{
			// Saves a copy to a path relative to the server's working directory, apart from the
			// live Players.yml in the data folder. A failed write is logged and does not stop the
			// disable.
			getPlayerConfig().save("ToggleSneak/Backup/Players.yml");
			logger.info("[" + pdfFile.getName() + "] " + " Players config was backed up.");
		}catch(IOException e){
			e.printStackTrace();
			logger.info("[" + pdfFile.getName() + "] " + " Players config could not be backed up.");
		}
		logger.info(pdfFile.getName() + " has been disabled!");
	}
	
	//Applies the stored sneaking state whenever the player moves.
	@EventHandler
	public void onMove(PlayerMoveEvent e){
		Player p = e.getPlayer();
		// Runs on every movement, so the stored flag is reapplied continuously; a player without
		// an entry reads false and is set to not sneaking.
		if(getPlayerConfig().getBoolean("UUID." + p.getUniqueId().toString() + ".Sneaking")){
			p.setSneaking(true);
		}else{
			p.setSneaking(false);
		}
	}
	
	//Overrides the player's own sneak toggle with the stored sneaking state.
	@EventHandler
	public void onToggleSneak(PlayerToggleSneakEvent e){
		Player p = e.getPlayer();
		// The event is cancelled so the server does not apply the key; the stored state is set instead.
		e.setCancelled(true);
		// The key press can therefore never change the state; only the sneak command, which writes
		// the flag, changes what is applied here.
		if(getPlayerConfig().getBoolean("UUID." + p.getUniqueId().toString() + ".Sneaking")){
			p.setSneaking(true);
		}else{
			p.setSneaking(false);
		}
	}
	
	@EventHandler 
	public void onLogin(PlayerLoginEvent e){
		UUID uid = e.getPlayer().getUniqueId();
		Player p = e.getPlayer();
		//Creates the player's entry in the Players config on first login.
		if(!getPlayerConfig().contains("UUID." + uid.toString())){
			logger.info("[" + pdfFile.getName() + "] " + " Creating new UUID in Players config"); 
			getPlayerConfig().createSection("UUID." + uid.toString());
			savePlayerConfig();
			logger.info("[" + pdfFile.getName() + "] " + " New UUID in Players config created");  
			
			if(!getPlayerConfig().contains("UUID." + uid.toString() + "Display Name." + p.getName())){
				logger.info("[" + pdfFile.getName() + "] " + " Adding new Player name to UUID in Players config"); 
				getPlayerConfig().createSection("UUID." + uid.toString() + ".Display Name");
				savePlayerConfig();    	
				// The name is stored as a plain string at the path just created, so the entry ends
				// up as UUID.<uuid>.Display Name: <name>.
				this.getPlayerConfig().set("UUID." + uid.toString() + ".Display Name", p.getName());
				savePlayerConfig();
				logger.info("[" + pdfFile.getName() + "] " + " New Player name has been added to UUID in Players config"); 
			}
			// New players start with Sneaking set to false, so the check below leaves them
			// standing.
			if(!getPlayerConfig().contains("UUID." + uid.toString() + ".Sneaking")){
				getPlayerConfig().createSection("UUID." + uid.toString() + ".Sneaking");
				getPlayerConfig().set("UUID." + uid.toString() + ".Sneaking", false);
				savePlayerConfig();
			}
		}
		//Applies the stored sneaking state.
		if(getPlayerConfig().getBoolean("UUID." + uid.toString() + ".Sneaking")){
			p.setSneaking(true);
			logger.info("[" + pdfFile.getName() + "] " + " Toggle sneaking enabled for " + p.getDisplayName() + ".");
		} else{
			p.setSneaking(false);
			logger.info("[" + pdfFile.getName() + "] " + " Toggle sneaking disabled for " + p.getDisplayName() + ".");
		}
	}

	/**
	 * Handles the command for player and console senders, with any other sender kind ignored.
	 * Every path returns true, so the server never shows the usage text for this command.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		if (sender instanceof Player) {

			Player p = (Player) sender;
			//'/sneak' toggles the sender's own sneaking.
			if (args.length == 0 && commandLabel.equalsIgnoreCase("sneak")){
				// The toggle reads the live sneaking state, not the stored flag, and writes the
				// opposite to both: a standing player gets true in memory and on disk, and a
				// sneaking player gets false.
				if (p.hasPermission("autosneak.cansneak")) {
					if (!p.isSneaking()) {
						p.setSneaking(true);
						this.getPlayerConfig().set("UUID." + p.getUniqueId().toString() + ".Sneaking", true);
						savePlayerConfig();
						logger.info("[" + pdfFile.getName() + "] " + " Toggle sneaking enabled for " + p.getDisplayName() + ".");
						p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Toggle sneak enabled.");
					} else {
						p.setSneaking(false);
						this.getPlayerConfig().set("UUID." + p.getUniqueId().toString() + ".Sneaking", false);
						savePlayerConfig();
						logger.info("[" + pdfFile.getName() + "] " + " Toggle sneaking disabled for " + p.getDisplayName() + ".");
						p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Toggle sneak disabled.");
					}
				} else {
					p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.RED + " You do not have permission to execute this command.");
				}
			}
			//'/sneak <player>' toggles the named player's sneaking.
			if (args.length == 1){
				// Looks up an online player by the given name; when no player matches, target is
				// null and the checks below send no message at all.
				Player target = Bukkit.getPlayer(args[0]);
				if(commandLabel.equalsIgnoreCase("sneak") && target != null){
					// The others permission is checked first, even when the name given is the
					// sender's own.
					if(p.hasPermission("autosneak.cansneak.others")){
						// Naming yourself also needs the plain permission. The name is compared
						// ignoring case, so "Steve" and "steve" both select this branch for a
						// sender named Steve.
						if(args[0].equalsIgnoreCase(p.getName())){
							if (p.hasPermission("autosneak.cansneak")) {
								if (!target.isSneaking()) {
									target.setSneaking(true);
									this.getPlayerConfig().set("UUID." + target.getUniqueId().toString() + ".Sneaking", true);
									savePlayerConfig();
									logger.info("[" + pdfFile.getName() + "] " + " Toggle sneaking enabled for " + p.getDisplayName() + ".");
									p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking enabled for " + target.getDisplayName() + ".");
									// Display_Enabler_Name decides whether the target is told who
									// made the change; the default of true matches the value
									// onEnable writes.
									if(this.getConfig().getBoolean("Display_Enabler_Name", true)){
										target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking enabled by " + p.getDisplayName() + ".");
									}else{
										target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Toggle sneaking enabled.");
									}
								} else {
									target.setSneaking(false);
									this.getPlayerConfig().set("UUID." + target.getUniqueId().toString() + ".Sneaking", false);
									savePlayerConfig();
									logger.info("[" + pdfFile.getName() + "] " + " Toggle sneaking disabled for " + p.getDisplayName() + ".");
									p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking disabled for " + target.getDisplayName() + ".");
									if(this.getConfig().getBoolean("Display_Disabler_Name", true)){
										target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking disabled by " + p.getDisplayName() + ".");
									}else{
										target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Toggle sneaking disabled.");
									}
								}
							} else {
								p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.RED + " You do not have permission to execute this command.");
							}
						}else{
							// Toggles another player the same way, keyed by the target's UUID and
							// logged under the target's name, with no extra permission beyond the
							// others check.
							if (!target.isSneaking()) {
								target.setSneaking(true);
								this.getPlayerConfig().set("UUID." + target.getUniqueId().toString() + ".Sneaking", true);
								savePlayerConfig();
								logger.info("[" + pdfFile.getName() + "] " + " Toggle sneaking enabled for " + target.getDisplayName() + ".");
								p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking enabled for " + target.getDisplayName() + ".");
								if(this.getConfig().getBoolean("Display_Enabler_Name", true)){
									target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking enabled by " + p.getDisplayName() + ".");
								}else{
									target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Toggle sneaking enabled.");
								}
							} else {
								target.setSneaking(false);
								this.getPlayerConfig().set("UUID." + target.getUniqueId().toString() + ".Sneaking", false);
								savePlayerConfig();
								logger.info("[" + pdfFile.getName() + "] " + " Toggle sneaking disabled for " + target.getDisplayName() + ".");
								p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking disabled for " + target.getDisplayName() + ".");
								if(this.getConfig().getBoolean("Display_Disabler_Name", true)){
									target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking disabled by " + p.getDisplayName() + ".");
								}else{
									target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Toggle sneaking disabled.");
								}
							}
						}
					}else {
						p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.RED + " You do not have permission to execute this command.");
					}
				}
			}
			// Checked apart from the branches above, so two or more arguments only produce this
			// message and change nothing.
			if(args.length >= 2 && commandLabel.equalsIgnoreCase("sneak")){
				p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Too many arguments.");
			}
		}else if(sender instanceof ConsoleCommandSender){

			//The console can only toggle sneaking for a named player.
			if (args.length == 0 && commandLabel.equalsIgnoreCase("sneak")){
				sender.sendMessage(ChatColor.RED + "You cannot use that command in the console. Try using '/sneak (Player Name)'");
			}
			// The console path skips every permission check and reports the result to the sender
			// instead of the server log.
			if (args.length == 1){
				Player target = Bukkit.getPlayer(args[0]);
				if(commandLabel.equalsIgnoreCase("sneak") && target != null){
					if (!target.isSneaking()) {
						target.setSneaking(true);
						this.getPlayerConfig().set("UUID." + target.getUniqueId().toString() + ".Sneaking", true);
						savePlayerConfig();
						sender.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking enabled for " + target.getDisplayName() + ".");
						// The same Display_ options decide whether the target sees that the
						// console made the change.
						if(this.getConfig().getBoolean("Display_Enabler_Name", true)){
							target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking enabled by console.");
						}else{
							target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Toggle sneaking enabled.");
						}
					} else {
						target.setSneaking(false);
						this.getPlayerConfig().set("UUID." + target.getUniqueId().toString() + ".Sneaking", false);
						savePlayerConfig();	
						sender.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking disabled for " + target.getDisplayName() + ".");
						if(this.getConfig().getBoolean("Display_Disabler_Name", true)){
							target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Sneaking disabled by console.");
						}else{
							target.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Toggle sneaking disabled.");
						}
					}
				}
			}
			// As for players, extra arguments only produce this message and leave every state
			// unchanged.
			if(args.length >= 2 && commandLabel.equalsIgnoreCase("sneak")){
				sender.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.LIGHT_PURPLE + "Toggle Sneak" + ChatColor.DARK_PURPLE + "]" + ChatColor.LIGHT_PURPLE +" Too many arguments.");
			}
		}
		return true;
	}
}
