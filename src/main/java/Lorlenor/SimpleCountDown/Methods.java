/*
 * Supplies the plugin's configuration defaults, turns config text with dollar-sign tokens into
 * colored chat text, and drives a once-a-second countdown. All working state lives in fields of
 * the SimpleCountDown instance passed in: the countdown tasks read timeFormat, timeToInt and
 * argumentsaved, and count plugin.time down from the converted duration to zero. getFormattedText
 * must fill textArray and player before buildText reads them, so buildText is private and reached
 * only through it. The two countdown variants share the same tick logic and differ only in whether
 * the configured command list runs at zero.
 */
package Lorlenor.SimpleCountDown;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;

public class Methods {

	public SimpleCountDown plugin;

	public Methods(SimpleCountDown plugin) {
		this.plugin = plugin;
	}

	/**
	 * Reloads from disk first so the checks below see the current file. Each list key is seeded
	 * and saved only when it is absent, so edits made to the file survive later loads.
	 * copyDefaults then writes the two message texts only where the file lacks them.
	 */
	public void loadConfiguration() {
		this.plugin.reloadConfig();
		this.plugin.getConfig().options().header("SimpleCountDown v" + plugin.getDescription().getVersion() + " Config");

		this.plugin.getConfig().addDefault("StartCountDownText","A countdown has been started by $6$ $player$ $f$ and will last $duration$");
		this.plugin.getConfig().addDefault("EndedCountDownText", "$e$ Countdown has ended!");

		if (plugin.getConfig().getList("CommandsList.herobrine") == null) {
			this.plugin.getConfig().set("CommandsList.herobrine", Arrays.asList(plugin.commands));

			// The list is read back as strings so the sample command can be appended, and then the
			// whole list is written back.
			List<String> commands = this.plugin.getConfig().getStringList(
					"CommandsList.herobrine");

			commands.add("broadcast I am HEROBRINE!");

			this.plugin.getConfig().set("CommandsList.herobrine", commands);
			this.plugin.saveConfig();
		}

		if (plugin.getConfig().getList("CommandsList.quillmoor") == null) {
			this.plugin.getConfig().set("CommandsList.quillmoor", Arrays.asList(plugin.commands));

			List<String> commands = this.plugin.getConfig().getStringList(
					"CommandsList.quillmoor");

			commands.add("broadcast Quillmoor is awesome!");

			this.plugin.getConfig().set("CommandsList.quillmoor", commands);
			this.plugin.saveConfig();
		}

		if (plugin.getConfig().getList("NoticeTimesInSeconds") == null) {
			this.plugin.getConfig().set("NoticeTimesInSeconds", Arrays.asList(plugin.times));

			// The seeded notice times are 10 seconds, 30 seconds, 1 minute and 5 minutes. The
			// countdown announces the remaining time when plugin.time equals one of them.
			List<Integer> times = this.plugin.getConfig().getIntegerList(
					"NoticeTimesInSeconds");

			times.add(10);
			times.add(30);
			times.add(60);
			times.add(300);

			this.plugin.getConfig().set("NoticeTimesInSeconds", times);
			this.plugin.saveConfig();
		}

		this.plugin.getConfig().options().copyDefaults(true);
		this.plugin.saveConfig();
	}

	/**
	 * The text is split on single spaces, so a token only matches when it stands alone:
	 * "$e$Countdown" is copied as typed. Example: "$e$ Countdown has ended!" becomes the yellow
	 * color code followed by "Countdown has ended! ", with one trailing space.
	 */
	public String getFormattedText(String text, String player) {
		plugin.textArray = text.split(" ");
		plugin.player = player;
		return buildText();
	}

	/**
	 * Each call starts a fresh StringBuilder on plugin.sb. Color tokens are matched
	 * case-insensitively and append no space, so the color attaches to the next word; every other
	 * token gets one trailing space.
	 */
	private String buildText() {
		plugin.sb = new StringBuilder();

		for (String str : plugin.textArray) {
			if (str.contains("$")) {
				if (str.equalsIgnoreCase("$0$")) {
					plugin.sb.append(ChatColor.BLACK);
					continue;
				} 
				if (str.equalsIgnoreCase("$1$")) {
					plugin.sb.append(ChatColor.DARK_BLUE);
					continue;
				}
				if (str.equalsIgnoreCase("$2$")) {
					plugin.sb.append(ChatColor.DARK_GREEN);
					continue;
				} 
				if (str.equalsIgnoreCase("$3$")) {
					plugin.sb.append(ChatColor.DARK_AQUA);
					continue;
				} 
				if (str.equalsIgnoreCase("$4$")) {
					plugin.sb.append(ChatColor.DARK_RED);
					continue;
				} 
				if (str.equalsIgnoreCase("$5$")) {
					plugin.sb.append(ChatColor.DARK_PURPLE);
					continue;
				} 
				if (str.equalsIgnoreCase("$6$")) {
					plugin.sb.append(ChatColor.GOLD);
					continue;
				} 
				if (str.equalsIgnoreCase("$7$")) {
					plugin.sb.append(ChatColor.GRAY);
					continue;
				} 
				if (str.equalsIgnoreCase("$8$")) {
					plugin.sb.append(ChatColor.DARK_GRAY);
					continue;
				} 
				if (str.equalsIgnoreCase("$9$")) {
					plugin.sb.append(ChatColor.BLUE);
					continue;
				} 
				if (str.equalsIgnoreCase("$a$")) {
					plugin.sb.append(ChatColor.GREEN);
					continue;
				} 
				if (str.equalsIgnoreCase("$b$")) {
					plugin.sb.append(ChatColor.AQUA);
					continue;
				} 
				if (str.equalsIgnoreCase("$c$")) {
					plugin.sb.append(ChatColor.RED);
					continue;
				} 
				if (str.equalsIgnoreCase("$d$")) {
					plugin.sb.append(ChatColor.LIGHT_PURPLE);
					continue;
				}      			
				if (str.equalsIgnoreCase("$e$")) {
					plugin.sb.append(ChatColor.YELLOW);
					continue;
				} 
				if (str.equalsIgnoreCase("$f$")) {
					plugin.sb.append(ChatColor.WHITE);
					continue;
				} 
				if (str.equalsIgnoreCase("$player$")) {
					plugin.sb.append(plugin.player + " ");
					continue;
				} 
				if (str.equalsIgnoreCase("$duration$")) {
					plugin.sb.append(plugin.duration + " ");
					continue;
				} 
				// A token that contains a dollar sign but matches none of the cases above, such as
				// "$x$", is copied unchanged.
				plugin.sb.append(str + " ");
			}
			else {
				plugin.sb.append(str + " ");
			}
		}
		return plugin.sb.toString();
	}

	public void runCountDown() {

		// Runs on the main server thread with no initial delay and a period of 20 ticks. The first
		// run only converts the duration. A 3-second countdown therefore announces 3, 2 and 1 on
		// the next three runs and ends on the fourth.
		plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

			public void run() { 
				plugin.countdownRunning = true;

				// First tick: convert the requested duration to seconds.
				if (plugin.time == -1) {
					// If timeFormat matches none of the three units, time stays -1 and the next
					// run retries this conversion instead of counting down. Example: "minutes"
					// with timeToInt 5 gives 300.
					if (plugin.timeFormat.equalsIgnoreCase("seconds")) {
						plugin.time = plugin.timeToInt;
					}
					else if (plugin.timeFormat.equalsIgnoreCase("minutes")) {
						plugin.time = plugin.timeToInt * 60;
					}
					else if (plugin.timeFormat.equalsIgnoreCase("hours")) {
						plugin.time = plugin.timeToInt * 3600;
					}
				}
				else {

					// Reloading picks up edited commands. Setting -1 readies the next countdown.
					// Cancelling the plugin's tasks is the only thing that stops this task.
					if (plugin.time == 0) {
						plugin.reloadConfig();
						plugin.time = -1;
						plugin.getServer().broadcastMessage(getFormattedText(plugin.getConfig().getString("EndedCountDownText"), null));

						// The list is looked up under the key saved from the countdown's argument
						// and is re-read from the config on each iteration. Each entry is
						// token-formatted and dispatched as the console.
						for (int r = 0; r < plugin.getConfig().getStringList("CommandsList." + plugin.argumentsaved).size(); r++) {
							String command = plugin.getConfig().getStringList("CommandsList." + plugin.argumentsaved).get(r);
							plugin.commandline = command;

							plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),
									getFormattedText(command, null));
						}
						plugin.countdownRunning = false;
						plugin.getServer().getScheduler().cancelTasks(plugin);
					}
					else {
						// Listed notice times are checked before the last-five-seconds rule, so a
						// listed value of 5 or less prints "seconds remaining." instead of
						// "seconds left!".
						if (plugin.getConfig()
								.getIntegerList("NoticeTimesInSeconds")
								.contains(plugin.time)) {
							// plugin.time is an int, so the division already truncates and floor
							// and round change nothing. Example: 300 gives 0 hours and then 5, so
							// the message is "5 minutes remaining."; 90 truncates to "1 minute
							// remaining."; 7200 gives "2 hours remaining."
							if (Math.floor(plugin.time / 3600) >= 1) {
								if (Math.floor(plugin.time / 3600) == 1) {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + Math.round((plugin.time /3600)) + " hour remaining.");
								}
								else {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + Math.round((plugin.time /3600)) + " hours remaining.");
								}
							}
							else if (Math.floor(plugin.time / 60) >= 1) {
								if (Math.floor(plugin.time / 60) == 1) {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + Math.round((plugin.time /60)) + " minute remaining.");
								}
								else {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + Math.round((plugin.time /60)) + " minutes remaining.");
								}
							}
							else {
								plugin.getServer().broadcastMessage(ChatColor.RED + "" + plugin.time + " seconds remaining.");
							}
							plugin.time = plugin.time - 1;
						}
						else {
							// Announce each of the last five seconds.
							if (plugin.time <= 5 && plugin.time != 0) {
								if (plugin.time != 1) {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + plugin.time + " seconds left!");
								}
								else {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + plugin.time + " second left!");
								}
								plugin.time = plugin.time - 1;
							}
							else {
								// On a silent tick only the counter moves.
								plugin.time = plugin.time - 1;	
							}
						}
					}
				}
			}
		},0L, 20L);
	}

	/**
	 * The same countdown, but it runs no commands at zero.
	 */
	public void runCountDownWithoutCommands() {

		// Uses the same schedule and tick logic as runCountDown; the timing and message rules
		// described there apply here too.
		plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

			public void run() { 
				plugin.countdownRunning = true;

				// First tick: convert the requested duration to seconds.
				if (plugin.time == -1) {
					if (plugin.timeFormat.equalsIgnoreCase("seconds")) {
						plugin.time = plugin.timeToInt;
					}
					else if (plugin.timeFormat.equalsIgnoreCase("minutes")) {
						plugin.time = plugin.timeToInt * 60;
					}
					else if (plugin.timeFormat.equalsIgnoreCase("hours")) {
						plugin.time = plugin.timeToInt * 3600;
					}
				}
				else {

					// At zero only the end message is broadcast; no CommandsList entry is read or
					// dispatched.
					if (plugin.time == 0) {
						plugin.reloadConfig();
						plugin.time = -1;
						plugin.getServer().broadcastMessage(getFormattedText(plugin.getConfig().getString("EndedCountDownText"), null));

						plugin.countdownRunning = false;
						plugin.getServer().getScheduler().cancelTasks(plugin);
					}
					else {
						if (plugin.getConfig()
								.getIntegerList("NoticeTimesInSeconds")
								.contains(plugin.time)) {
							if (Math.floor(plugin.time / 3600) >= 1) {
								if (Math.floor(plugin.time / 3600) == 1) {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + Math.round((plugin.time /3600)) + " hour remaining.");
								}
								else {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + Math.round((plugin.time /3600)) + " hours remaining.");
								}
							}
							else if (Math.floor(plugin.time / 60) >= 1) {
								if (Math.floor(plugin.time / 60) == 1) {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + Math.round((plugin.time /60)) + " minute remaining.");
								}
								else {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + Math.round((plugin.time /60)) + " minutes remaining.");
								}
							}
							else {
								plugin.getServer().broadcastMessage(ChatColor.RED + "" + plugin.time + " seconds remaining.");
							}
							plugin.time = plugin.time - 1;
						}
						else {
							// Announce each of the last five seconds.
							if (plugin.time <= 5 && plugin.time != 0) {
								if (plugin.time != 1) {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + plugin.time + " seconds left!");
								}
								else {
									plugin.getServer().broadcastMessage(ChatColor.RED + "" + plugin.time + " second left!");
								}
								plugin.time = plugin.time - 1;
							}
							else {
								plugin.time = plugin.time - 1;	
							}
						}
					}
				}
			}
		},0L, 20L);
	}
}
