/*
 * Handles the countdown and info commands for a plugin whose countdown state lives in public
 * fields on the SimpleCountDown instance. The command executor reads and writes those fields
 * (running and paused flags, remaining time, chosen unit, saved command name) and hands the actual
 * timing to plugin.methods. Pause and stop cancel every scheduler task the plugin owns, and resume
 * restarts the timer through one of two methods chosen by whether a command name was saved at
 * start. A countdown must be started before pause, stop or resume do anything, and resume needs a
 * prior pause.
 */
package Lorlenor.SimpleCountDown;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class SimpleCountDownCommandExecutor implements CommandExecutor{

	/**
	 * Shared handle to the plugin, whose fields hold all countdown state that this executor and
	 * the timer methods both touch.
	 */
	public SimpleCountDown plugin;

	public SimpleCountDownCommandExecutor(SimpleCountDown plugin) {
		this.plugin = plugin;
	}

	/**
	 * Reloads the config on every call, so edits to StartCountDownText or CommandsList take effect
	 * without a restart. Every path returns true, so Bukkit never prints the command's usage text
	 * from plugin.yml; each error reply is sent here instead.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		plugin.reloadConfig();
		if(cmd.getName().equalsIgnoreCase("countdown")){
			// Cleared on each /countdown call so that a unit chosen by an earlier start cannot
			// satisfy the null check below when the new time argument has no recognised unit.
			plugin.timeFormat = null;
			if(args.length == 0) {
				if(sender.hasPermission("scd.admin")){
					sender.sendMessage(ChatColor.GRAY + "-----------------------------------------------------");
					sender.sendMessage(ChatColor.GOLD + "Developed by: " + ChatColor.GRAY + "Jorren");
					sender.sendMessage(ChatColor.GOLD + "Version: " + ChatColor.GRAY + plugin.getDescription().getVersion());
					sender.sendMessage(ChatColor.GOLD + "Status: " + ChatColor.GREEN + "Active");
					sender.sendMessage(ChatColor.YELLOW + "Use '/sc help' to get a list of commands.");
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
				} 
				return true;
			} else if(args.length == 1) {
				if (args[0].equalsIgnoreCase("status")) {
					if(sender.hasPermission("scd.countdown.status")){
						// Paused is checked first because a paused countdown still has
						// countdownRunning set to true.
						if(plugin.countdownPaused){
							plugin.running = "paused";
						} else if(plugin.countdownRunning){
							plugin.running = "running";
						} else {
							plugin.running = "not running";
						}

						sender.sendMessage(ChatColor.GOLD + "Countdown: " + ChatColor.GRAY + plugin.running);
						// A time of -1 is the value stop leaves behind, so it is shown as zero
						// rather than as a negative count.
						if(plugin.time == -1){
							sender.sendMessage(ChatColor.GOLD + "Time left: " + ChatColor.GREEN + "0" + " seconds (" + "0" + " minutes, " + "0" + " hours)");
						} else {
							// Minutes and hours are rounded, not truncated: with 90 seconds left,
							// 90 / 60.0 = 1.5 rounds to 2 minutes and 90 / 3600.0 rounds to 0
							// hours.
							sender.sendMessage(ChatColor.GOLD + "Time left: " + ChatColor.GREEN + plugin.time + " seconds (" + Math.round(plugin.time / 60.0F) + " minutes, " + Math.round(plugin.time / 3600.0F) + " hours)");
						}
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
						return true;
					}
					
				} else if (args[0].equalsIgnoreCase("start")) {
					if (sender.hasPermission("scd.countdown.start")) {
						// A bare start with no time is always an error, so permitted senders get
						// the usage text here.
						sender.sendMessage(ChatColor.RED + "Incorrect usage!");
						sender.sendMessage(ChatColor.YELLOW + "Correct usage: " + ChatColor.GRAY + "/countdown start <time> <command>");
						sender.sendMessage(ChatColor.YELLOW + "Example: " + ChatColor.GREEN + "/countdown start 10s herobrine");
						return true;
					} else{
						sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
						return true;
					}
				} else if (args[0].equalsIgnoreCase("pause")){
					if(sender.hasPermission("scd.countdown.pause")){
						// Pausing needs a countdown that is running; countdownRunning stays true
						// while paused so that resume can tell a paused countdown from none.
						if(plugin.countdownRunning == false){
							sender.sendMessage(ChatColor.RED + "There is no countdown running!");
							return true;
						} 
						if(plugin.countdownPaused == true){
							sender.sendMessage(ChatColor.RED + "Countdown is already paused!");
							return true;
						} else {
							plugin.countdownPaused = true;
							// Cancels every task this plugin has scheduled, not only the
							// countdown, and keeps plugin.time so resume can continue from it.
							plugin.getServer().getScheduler().cancelTasks(plugin);
							plugin.getServer().broadcastMessage(ChatColor.RED + "Countdown has been paused!");
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
						return true;
					}
				} else if (args[0].equalsIgnoreCase("stop")){
					if (sender.hasPermission("scd.countdown.stop")){
						if(plugin.countdownRunning == false){
							sender.sendMessage(ChatColor.RED + "There is no countdown running!");
							return true;
						} else {
							plugin.countdownRunning = false;
							plugin.countdownPaused = false;
							plugin.getServer().getScheduler().cancelTasks(plugin);
							// -1 marks that no time is left, which the status branch prints as
							// zero.
							plugin.time = -1;
							plugin.getServer().broadcastMessage(ChatColor.RED + "Countdown has been stopped by " + ChatColor.GOLD + sender.getName() + ChatColor.RED + "!");
							return true;
						} 
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
						return true;
					}
				} else if (args[0].equalsIgnoreCase("resume")){
					if(sender.hasPermission("scd.countdown.resume")){
						if(plugin.countdownRunning == false){
							sender.sendMessage(ChatColor.RED + "There is no countdown running!");
							return true;
						} else {
							if(plugin.countdownPaused == false){
								sender.sendMessage(ChatColor.RED + "Countdown isn't paused!");
								return true;
							} else {
								plugin.getServer().broadcastMessage(ChatColor.GREEN + "Countdown has been resumed!");
								plugin.countdownPaused = false;
								// A null saved name means the countdown was started without a
								// command name, so it resumes with the variant that runs no
								// configured commands.
								if(plugin.argumentsaved == null){
									plugin.methods.runCountDownWithoutCommands();
								} else {
									plugin.methods.runCountDown();
								}
								return true;
							}
						} 
					}else {
						sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
						return true;
					}
				} else {
					sender.sendMessage(ChatColor.RED + "Command not recognized!");
					sender.sendMessage(ChatColor.YELLOW + "Use '/sc help' to get a list of commands");
					return true;
				}
			} else if(args.length == 3){
				if(args[0].equalsIgnoreCase("start")){
					if(sender.hasPermission("scd.countdown.start")){
						if(plugin.countdownRunning == true){
							sender.sendMessage(ChatColor.RED + "Couldn't start countdown. A countdown is already running!");
							return true;
						} else {

							//Determine time format and strip its unit.
							if(args[1].contains("s") && !args[1].contains("m") && !args[1].contains("h")){
								plugin.convertedArgument = args[1].replace("s", "");
								plugin.timeFormat = "seconds";
							} else if (args[1].contains("m") && !args[1].contains("s") && !args[1].contains("h")){
								plugin.convertedArgument = args[1].replace("m", "");
								plugin.timeFormat = "minutes";
							} else if (args[1].contains("h") && !args[1].contains("s") && !args[1].contains("m")){
								plugin.convertedArgument = args[1].replace("h", "");
								plugin.timeFormat = "hours";
							}
							
							//Check if time is right
							try {
								// Any parse failure, such as "abc" or an empty string left by a
								// lone "s", returns before the unit check.
								plugin.timeToInt = Integer.parseInt(plugin.convertedArgument);
							} catch(Exception e){
								sender.sendMessage(ChatColor.RED + "Incorrect time format!");
								sender.sendMessage(ChatColor.YELLOW + "Correct format: " + ChatColor.GRAY + "13h or 2m or 10s");
								return true;
							}
							
							// A null timeFormat means no unit matched; a negative number such as
							// "-5s" parses but is rejected. This branch falls through to the
							// return true below.
							if(plugin.timeFormat == null || plugin.timeToInt < 0){
								sender.sendMessage(ChatColor.RED + "Incorrect time format!");
								sender.sendMessage(ChatColor.YELLOW + "Correct format: " + ChatColor.GRAY + "13h or 2m or 10s");
							} else {
								// Kept as a readable string such as "10 seconds", separate from
								// the number in timeToInt.
								plugin.duration = plugin.convertedArgument + " " + plugin.timeFormat;
								// getList gives null when the path is absent or does not hold a
								// list, so the name must match a key exactly, including case.
								if(plugin.getConfig().getList("CommandsList." +args[2]) == null){
									sender.sendMessage(ChatColor.RED + "Command could not be found in config!");
									sender.sendMessage(ChatColor.YELLOW + "Command names are case sensitive!");
									return true;
								} else{
									// Saved before the timer starts so that a later resume picks
									// runCountDown, which uses this name.
									plugin.argumentsaved = args[2];
									
									sender.sendMessage(ChatColor.GREEN + "You've successfully started a countdown which lasts " + plugin.convertedArgument + " " + plugin.timeFormat);
									// The start message comes from the config text and is
									// formatted with the sender's name before it is broadcast to
									// all players.
									plugin.getServer().broadcastMessage(plugin.methods.getFormattedText(plugin.getConfig().getString("StartCountDownText"), sender.getName()));
									plugin.methods.runCountDown();
									return true;
								}
								
							}
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
						return true;
					}
				} else{
					sender.sendMessage(ChatColor.RED + "Command not recognized!");
					sender.sendMessage(ChatColor.YELLOW + "Use '/sc help' to get a list of commands");
					return true;
				}
			} else if(args.length == 2){
				if(args[0].equalsIgnoreCase("start")){
					if(sender.hasPermission("scd.countdown.start")){
						if(plugin.countdownRunning == true){
							sender.sendMessage(ChatColor.RED + "Couldn't start countdown. A countdown is already running!");
							return true;
						} else {

							//Determine time format and strip its unit.
							if(args[1].contains("s") && !args[1].contains("m") && !args[1].contains("h")){
								plugin.convertedArgument = args[1].replace("s", "");
								plugin.timeFormat = "seconds";
							} else if (args[1].contains("m") && !args[1].contains("s") && !args[1].contains("h")){
								plugin.convertedArgument = args[1].replace("m", "");
								plugin.timeFormat = "minutes";
							} else if (args[1].contains("h") && !args[1].contains("s") && !args[1].contains("m")){
								plugin.convertedArgument = args[1].replace("h", "");
								plugin.timeFormat = "hours";
							}
							
							//Check if time is right
							try {
								plugin.timeToInt = Integer.parseInt(plugin.convertedArgument);
							} catch(Exception e){
								sender.sendMessage(ChatColor.RED + "Incorrect time format!");
								sender.sendMessage(ChatColor.YELLOW + "Correct format: " + ChatColor.GRAY + "13h or 2m or 10s");
								return true;
							}
							
							// As above, an invalid unit or a negative value only sends the error
							// and then reaches the return true below.
							if(plugin.timeFormat == null || plugin.timeToInt < 0){
								sender.sendMessage(ChatColor.RED + "Incorrect time format!");
								sender.sendMessage(ChatColor.YELLOW + "Correct format: " + ChatColor.GRAY + "13h or 2m or 10s");
							} else {
								plugin.duration = plugin.convertedArgument + " " + plugin.timeFormat;
								sender.sendMessage(ChatColor.GREEN + "You've successfully started a countdown which lasts " + plugin.convertedArgument + " " + plugin.timeFormat);
								plugin.getServer().broadcastMessage(plugin.methods.getFormattedText(plugin.getConfig().getString("StartCountDownText"), sender.getName()));
								// No name, so resume goes on with the countdown that runs no commands.
								plugin.argumentsaved = null;
								// Runs without looking up CommandsList, so no config check is done
								// on this path.
								plugin.methods.runCountDownWithoutCommands();
							}
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
						return true;
					}
				} 
			} else{
				sender.sendMessage(ChatColor.RED + "Command not recognized!");
				sender.sendMessage(ChatColor.YELLOW + "Use '/sc help' to get a list of commands");
				return true;
			}
		} else if(cmd.getName().equalsIgnoreCase("simplecountdown") || cmd.getName().equalsIgnoreCase("sc")){
			if(args.length == 0) {
				if(sender.hasPermission("scd.admin")){
					sender.sendMessage(ChatColor.GRAY + "-----------------------------------------------------");
					sender.sendMessage(ChatColor.GOLD + "Developed by: " + ChatColor.GRAY + "Jorren");
					sender.sendMessage(ChatColor.GOLD + "Version: " + ChatColor.GRAY + plugin.getDescription().getVersion());
					sender.sendMessage(ChatColor.GOLD + "Status: " + ChatColor.GREEN + "Active");
					sender.sendMessage(ChatColor.YELLOW + "Use '/sc help' to get a list of commands.");
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
				} 
				return true;
			} else if (args.length == 1){
				// Help is gated by the same admin permission as the info screen.
				if(args[0].equalsIgnoreCase("help")){
					if(sender.hasPermission("scd.admin")){
						sender.sendMessage(ChatColor.BLUE + "-----------------------------------------------------");
						sender.sendMessage(ChatColor.GOLD + "/sc" + ChatColor.BLUE + " --- Shows info about SimpleCountDown.");
						sender.sendMessage(ChatColor.GOLD + "/sc help" + ChatColor.BLUE + " --- Shows a list of commands.");
						sender.sendMessage(ChatColor.GOLD + "/countdown start <time> <commands>" + ChatColor.BLUE + " --- Starts a countdown.");
						sender.sendMessage(ChatColor.GOLD + "/countdown stop" + ChatColor.BLUE + " --- Stops current countdown (and resets time).");
						sender.sendMessage(ChatColor.GOLD + "/countdown pause|resume" + ChatColor.BLUE + " --- Pauses or resumes countdown (keeps time).");
						sender.sendMessage(ChatColor.GOLD + "/countdown status" + ChatColor.BLUE + " --- Shows some info about the current countdown.");
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have access to this command!");
					}
					return true;
				} else{
					sender.sendMessage(ChatColor.RED + "Command not recognized!");
					sender.sendMessage(ChatColor.YELLOW + "Use '/sc help' to get a list of commands");
					return true;
				}
			}  else{
				sender.sendMessage(ChatColor.RED + "Command not recognized!");
				sender.sendMessage(ChatColor.YELLOW + "Use '/sc help' to get a list of commands");
				return true;
			}
		}
		// Reached by any command name not matched above and by /countdown calls with two arguments
		// whose first word is not start.
		sender.sendMessage(ChatColor.RED + "Command not recognized!");
		sender.sendMessage(ChatColor.YELLOW + "Use '/sc help' to get a list of commands");
		return true;
	}

}
