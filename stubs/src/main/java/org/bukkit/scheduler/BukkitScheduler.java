// Stand-in for the Bukkit API: repeating tasks counted in server ticks, 20 to a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final List<Task> tasks = new ArrayList<>();

	private static class Task {

		final Runnable runnable;
		final boolean async;
		final long period;
		long ticksToWait;

		Task(Runnable runnable, boolean async, long delay, long period) {
			this.runnable = runnable;
			this.async = async;
			this.period = period;
			this.ticksToWait = delay;
		}
	}

	/**
	 * Runs the task on the main thread after delay ticks, then every period ticks.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, false, delay, period));
	}

	/**
	 * The same timing, with each run on a thread of its own.
	 */
	public void scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, true, delay, period));
	}

	public void cancelAllTasks() {
		tasks.clear();
	}

	/**
	 * Runs each task that is due; a task cancelled by an earlier one in this tick does not run.
	 * The tick waits for the async runs, so it ends with all of its runs done.
	 */
	public void tick() throws InterruptedException {
		for (Task task : new ArrayList<>(tasks)) {
			if (!tasks.contains(task) || task.ticksToWait-- > 0) {
				continue;
			}
			task.ticksToWait = task.period - 1;
			if (task.async) {
				Thread thread = new Thread(task.runnable);
				thread.start();
				thread.join();
			} else {
				task.runnable.run();
			}
		}
	}
}
