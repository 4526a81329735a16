// Stand-in for the Bukkit API: repeating tasks counted in server ticks, 20 to a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final List<Task> tasks = new ArrayList<>();

	private static class Task {

		final JavaPlugin plugin;
		final Runnable runnable;
		final long period;
		long ticksToWait;

		Task(JavaPlugin plugin, Runnable runnable, long delay, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.period = period;
			this.ticksToWait = delay;
		}
	}

	/**
	 * Runs the task on the main thread after delay ticks, then every period ticks.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, delay, period));
	}

	/**
	 * Cancels the tasks of this plug-in alone.
	 */
	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	/**
	 * Runs each task that is due; a task cancelled by an earlier one in this tick does not run.
	 */
	public void tick() {
		for (Task task : new ArrayList<>(tasks)) {
			if (!tasks.contains(task) || task.ticksToWait-- > 0) {
				continue;
			}
			task.ticksToWait = task.period - 1;
			task.runnable.run();
		}
	}
}
