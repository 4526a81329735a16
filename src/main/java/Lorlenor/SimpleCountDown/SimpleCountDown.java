/*
 * Bukkit plugin entry class that holds the countdown's shared mutable state in package-private
 * fields, which Methods and the command executor read and write. On enable it loads the
 * configuration through Methods and routes three command names to a single executor. On disable it
 * reloads and saves the config.
 */
package Lorlenor.SimpleCountDown;

import java.util.List;

import org.bukkit.command.CommandExecutor;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleCountDown extends JavaPlugin {
    //Options
    int time = -1;
    /**
     * countdownRunning is set true on every countdown tick and false when the countdown reaches
     * zero.
     */
    boolean countdownRunning, countdownPaused;
    int timeToInt;
    String convertedArgument;
    String timeFormat;
    StringBuilder sb;
    String[] textArray;
    String player;
    String duration;
    String running;
    List<String> commands;
    String argumentsaved;
    String commandline;
    int[] times = {};

    //Executors
    CommandExecutor CommandExecutor = new SimpleCountDownCommandExecutor(this);

    //Methods
    Methods methods = new Methods(this);

    public void onEnable() {
        //Load Configuration
        methods.loadConfiguration();

        //Register Commands
        getCommand("simplecountdown").setExecutor(CommandExecutor);
        getCommand("sc").setExecutor(CommandExecutor);
        getCommand("countdown").setExecutor(CommandExecutor);

        System.out.print("[SimpleCountDown] SimpleCountDown v" + this.getDescription().getVersion() + " has been enabled!");
    }

    public void onDisable() {

        //Reload Configuration
        this.reloadConfig();
        this.saveConfig();
        System.out.print("[SimpleCountDown] SimpleCountDown v" + this.getDescription().getVersion() + " has been disabled!");
    }
}
