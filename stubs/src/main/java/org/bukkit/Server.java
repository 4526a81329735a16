// Stand-in for a Bukkit server, which no reachable registry serves: it loads the plug-ins in
// plugins/, runs one console line a tick and ticks the scheduler 20 times a second. It has no
// players and no worlds; broadcasts go to the console.
package org.bukkit;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final File pluginsFolder;
	private boolean stopped;

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
	}

	/**
	 * Starts in a folder that has plugins/, and stops on "stop" or at the end of input.
	 */
	public static void main(String[] args) throws Exception {
		// As in a server's log, each print is a line of its own.
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true) {
			@Override
			public void print(String text) {
				super.print(text + System.lineSeparator());
			}

			@Override
			public void println(String text) {
				print(text);
			}
		});
		Server server = new Server(new File("plugins"));
		for (File jar : server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"))) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			Scanner input = new Scanner(System.in);
			while (input.hasNextLine()) {
				lines.add(input.nextLine());
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			String line = lines.poll();
			if (line != null) {
				server.dispatchCommand(server.console, line);
			}
			if (server.stopped) {
				return;
			}
			server.tick();
			Thread.sleep(50);
		}
	}

	/**
	 * Loads and enables the plug-in whose plugin.yml the loader holds.
	 */
	public void load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description;
		try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(stream);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
				.getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void tick() {
		scheduler.tick();
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public void broadcastMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Runs a command line: "stop" and "broadcast <text>" are built in, the rest go to the plug-in
	 * that declares them.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.replaceFirst("^/", "").split(" ");
		String label = words[0];
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (label.equals("stop")) {
			for (JavaPlugin plugin : plugins) {
				plugin.onDisable();
			}
			stopped = true;
			return true;
		}
		if (label.equals("broadcast")) {
			broadcastMessage(String.join(" ", args));
			return true;
		}
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(label);
			if (command != null) {
				return command.execute(sender, label, args);
			}
		}
		sender.sendMessage("Unknown command: " + label);
		return false;
	}
}
