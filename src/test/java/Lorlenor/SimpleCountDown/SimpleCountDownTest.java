/*
 * Drives the countdown plug-in end to end: each test builds a new server on its own temporary
 * plugins folder, enables the plug-in from the class path, and then sends command lines as the
 * console or as a sender with no permissions. `System.out` is redirected into a byte buffer, and
 * `type` and `ticks` empty that buffer before each step, so every assertion sees only what that
 * step printed. Expected text is built from `ChatColor` constants, whose string form is the colour
 * code. Some tests rewrite config.yml on disk partway through and then check what the plug-in does
 * afterwards.
 */
package Lorlenor.SimpleCountDown;

import static org.bukkit.ChatColor.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in through the stand-in server from its plugin.yml, types commands and steps
 * ticks by hand. Console messages and broadcasts are read from standard output.
 */
public class SimpleCountDownTest {

	/**
	 * Each expected message ends in a newline because both senders print every message with
	 * `println`.
	 */
	private static final String NO_ACCESS = RED + "You don't have access to this command!\n";
	private static final String NOT_RECOGNIZED = RED + "Command not recognized!\n" + YELLOW
			+ "Use '/sc help' to get a list of commands\n";
	/**
	 * With no countdown, status reports zero in all three units.
	 */
	private static final String NOT_RUNNING = GOLD + "Countdown: " + GRAY + "not running\n" + GOLD
			+ "Time left: " + GREEN + "0 seconds (0 minutes, 0 hours)\n";

	/**
	 * Every test gets a fresh root, so the config.yml written when one test enables the plug-in
	 * never reaches another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept so that `restore` can hand standard output back; without it, prints from later test
	 * classes would pile up in this buffer.
	 */
	private final PrintStream standardOut = System.out;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;
	private Path config;

	/** A player who holds no permission. */
	private final CommandSender player = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		// Refusing every permission makes this sender fail the plug-in's permission check on every
		// command.
		public boolean hasPermission(String permission) {
			return false;
		}

		public String getName() {
			return "Steve";
		}
	};

	@Before
	public void enable() throws Exception {
		// Autoflush makes each `println` reach the buffer at once. UTF-8 matters here because the
		// colour codes are non-ASCII and the buffer is decoded as UTF-8 when read.
		System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
		server = new Server(new File(folder.getRoot(), "plugins"));
		server.load(getClass().getClassLoader());
		// The folder name comes from the name in plugin.yml, since `JavaPlugin.init` uses
		// plugins/<name>/config.yml.
		config = folder.getRoot().toPath().resolve("plugins/SimpleCountDown/config.yml");
	}

	@After
	public void restore() {
		System.setOut(standardOut);
	}

	/** Types the line as the console in a tick of its own, as the server does. */
	private String type(String line) {
		return type(server.getConsoleSender(), line);
	}

	private String type(CommandSender sender, String line) {
		// Clearing first means the result holds only this line's output and the output of the one
		// tick after it.
		output.reset();
		server.dispatchCommand(sender, line);
		server.tick();
		return output.toString(StandardCharsets.UTF_8);
	}

	/**
	 * At 20 ticks a second, `ticks(300 * 20)` advances exactly five minutes.
	 */
	private String ticks(int count) {
		output.reset();
		for (int i = 0; i < count; i++) {
			server.tick();
		}
		return output.toString(StandardCharsets.UTF_8);
	}

	private void editConfig(String from, String to) throws Exception {
		// A plain text replace on the saved YAML; if `from` is absent, the file is rewritten
		// unchanged and the test goes on.
		Files.writeString(config, Files.readString(config).replace(from, to));
	}

	@Test
	public void enableWritesConfigAndKeepsOwnersEdits() throws Exception {
		assertTrue(Files.readString(config).startsWith("# SimpleCountDown v1.0 Config\n"));
		Map<String, Object> written = new Yaml().load(Files.readString(config));
		assertEquals("A countdown has been started by $6$ $player$ $f$ and will last $duration$",
				written.get("StartCountDownText"));
		assertEquals("$e$ Countdown has ended!", written.get("EndedCountDownText"));
		assertEquals(Map.of("herobrine", List.of("broadcast I am HEROBRINE!"),
				"quillmoor", List.of("broadcast Quillmoor is awesome!")), written.get("CommandsList"));
		assertEquals(List.of(10, 30, 60, 300), written.get("NoticeTimesInSeconds"));

		editConfig("I am HEROBRINE!", "Herobrine was here");
		// A second server on the same folder enables the plug-in again, like a restart, and the
		// edited command list must survive instead of being reset to defaults.
		new Server(new File(folder.getRoot(), "plugins")).load(getClass().getClassLoader());
		assertTrue(Files.readString(config).contains("- broadcast Herobrine was here\n"));
		assertFalse(Files.readString(config).contains("I am HEROBRINE!"));
	}

	@Test
	public void infoShowsTheVersionFromPluginYml() {
		// `dispatchCommand` strips a leading slash, so "/countdown" reaches the same command; all
		// three labels with no arguments show the info text.
		for (String label : new String[] {"sc", "simplecountdown", "/countdown"}) {
			assertTrue(type(label).contains(GOLD + "Version: " + GRAY + "1.0\n"));
		}
	}

	@Test
	public void helpListsTheCommands() {
		assertTrue(type("sc help").contains(GOLD + "/countdown pause|resume" + BLUE
				+ " --- Pauses or resumes countdown (keeps time).\n"));
	}

	@Test
	public void countdownWithCommandsNotifiesThenRunsTheListAsEdited() throws Exception {
		// In the start text, $6$ becomes GOLD (ordinal 6) and $f$ becomes WHITE (ordinal 15); the
		// line also ends with a space after the duration.
		String started = type("countdown start 5m herobrine");
		assertEquals(GREEN + "You've successfully started a countdown which lasts 5 minutes\n"
				+ "A countdown has been started by " + GOLD + "CONSOLE " + WHITE + "and will last 5 minutes \n",
				started);
		// The list is changed after the start, so the expected "first" and "second" show that the
		// commands are read when the countdown ends.
		editConfig("- broadcast I am HEROBRINE!", "- broadcast first\n  - broadcast second");

		// Notices come at 300, 60, 30 and 10 seconds from NoticeTimesInSeconds, then once per
		// second for the last five.
		assertEquals(RED + "5 minutes remaining.\n" + RED + "1 minute remaining.\n"
				+ RED + "30 seconds remaining.\n" + RED + "10 seconds remaining.\n"
				+ RED + "5 seconds left!\n" + RED + "4 seconds left!\n" + RED + "3 seconds left!\n"
				+ RED + "2 seconds left!\n" + RED + "1 second left!\n", ticks(300 * 20));
		// Counting the tick inside `type`, the end lands on tick 6021: 19 more ticks print nothing
		// and the twentieth prints the end, which pins the timing to a single tick.
		assertEquals("", ticks(19));
		assertEquals(YELLOW + "Countdown has ended! \nfirst\nsecond\n", ticks(1));
		assertEquals(NOT_RUNNING, type("countdown status"));
	}

	@Test
	public void countdownWithoutCommandsDispatchesNothing() throws Exception {
		// Swapping the 300-second notice for 3600 and 7200 makes the hour notices appear for a
		// two-hour run.
		editConfig("- 300", "- 3600\n- 7200");
		assertTrue(type("countdown start 2h").endsWith("and will last 2 hours \n"));
		// Two hours of ticks plus the extra second that the end needs, as traced in the previous
		// test.
		String counted = ticks(7200 * 20 + 20);
		assertTrue(counted.startsWith(RED + "2 hours remaining.\n"));
		assertTrue(counted.contains(RED + "1 hour remaining.\n"));
		assertTrue(counted.endsWith(RED + "1 second left!\n" + YELLOW + "Countdown has ended! \n"));
		assertEquals(NOT_RUNNING, type("countdown status"));
	}

	@Test
	public void statusShowsTimeLeftRoundedPerUnit() {
		assertEquals(NOT_RUNNING, type("countdown status"));
		type("countdown start 90m herobrine");
		// 5400 seconds is 90 minutes; in hours that is 1.5, shown as 2. The two ticks since the
		// start have not yet taken a second off.
		assertEquals(GOLD + "Countdown: " + GRAY + "running\n" + GOLD + "Time left: " + GREEN
				+ "5400 seconds (90 minutes, 2 hours)\n", type("countdown status"));
	}

	@Test
	public void pauseKeepsTheTimeAndResumeGoesOn() {
		type("countdown start 10s herobrine");
		assertEquals(RED + "10 seconds remaining.\n", ticks(20));
		assertEquals(RED + "Countdown has been paused!\n", type("countdown pause"));
		// 200 ticks is ten seconds. Nothing prints while paused, and status still shows 9 seconds
		// left, so the paused time is kept.
		assertEquals("", ticks(200));
		assertTrue(type("countdown status").contains("paused\n" + GOLD + "Time left: " + GREEN + "9 seconds"));
		assertEquals(GREEN + "Countdown has been resumed!\n", type("countdown resume"));
		assertTrue(ticks(200).endsWith(RED + "1 second left!\n" + YELLOW + "Countdown has ended! \nI am HEROBRINE!\n"));

		// A countdown started without a command name ends with no commands run.
		type("countdown start 3s");
		type("countdown pause");
		type("countdown resume");
		assertTrue(ticks(200).endsWith(RED + "1 second left!\n" + YELLOW + "Countdown has ended! \n"));
	}

	@Test
	public void stopResetsTheCountdownAlsoWhenPaused() {
		type("countdown start 10s herobrine");
		type("countdown pause");
		assertEquals(RED + "Countdown has been stopped by " + GOLD + "CONSOLE" + RED + "!\n", type("countdown stop"));
		assertEquals(NOT_RUNNING, type("countdown status"));

		type("countdown start 10s herobrine");
		assertEquals(RED + "Countdown has been paused!\n", type("countdown pause"));
		type("countdown resume");
		ticks(20);
		// After a restart, pause and resume, one more second of ticks leaves 8 seconds, so the
		// stop earlier did not carry its old time forward.
		assertTrue(type("countdown status").contains(GREEN + "8 seconds ("));
	}

	@Test
	public void pauseStopAndTheEndLeaveOtherPluginsTasks() {
		// The counter sits in an array so the lambda can change it. The anonymous plug-in is a
		// separate owner, and `cancelTasks` matches owners by identity.
		int[] runs = {0};
		server.getScheduler().scheduleSyncRepeatingTask(new JavaPlugin() {}, () -> runs[0]++, 0L, 1L);
		for (String line : new String[] {"countdown start 1s herobrine", "countdown pause", "countdown resume",
				"countdown stop", "countdown start 1s"}) {
			type(line);
		}
		ticks(100);
		// Five typed lines tick once each, plus 100 ticks, gives 105 runs of a period-1 task, so
		// the countdown never cancelled the other plug-in's task.
		assertEquals(105, runs[0]);
	}

	@Test
	public void stopAtTheConsoleWritesTheConfigBackAsOnDisk() throws Exception {
		Files.writeString(config, "StartCountDownText: Go\n");
		// The built-in "stop" calls `onDisable` on each plug-in, which writes config.yml back.
		assertTrue(type("stop").contains("SimpleCountDown v1.0 has been disabled!"));
		assertTrue(Files.readString(config).startsWith("# SimpleCountDown v1.0 Config\nStartCountDownText: Go\n"));
	}

	@Test
	public void startRejectsBadTimesAndUnknownNames() {
		assertTrue(type("countdown start").contains("Correct usage: " + GRAY + "/countdown start <time> <command>\n"));
		// Config keys are matched case-sensitively: "Herobrine" does not find "herobrine".
		assertTrue(type("countdown start 10s Herobrine").startsWith(RED + "Command could not be found in config!\n"));
		// Rejected forms are a number with no unit, an unknown unit, two units together, and no
		// number at all; "1h30m" with no name is rejected too.
		for (String line : new String[] {"10 herobrine", "10x herobrine", "1h30m herobrine", "tens herobrine", "1h30m"}) {
			assertTrue(type("countdown start " + line).startsWith(RED + "Incorrect time format!\n"));
		}
		assertEquals(NOT_RUNNING, type("countdown status"));
	}

	@Test
	public void pauseStopResumeAndStartNeedTheRightState() {
		for (String word : new String[] {"pause", "stop", "resume"}) {
			assertEquals(RED + "There is no countdown running!\n", type("countdown " + word));
		}
		type("countdown start 10s");
		assertEquals(RED + "Countdown isn't paused!\n", type("countdown resume"));
		// A second start is refused whether or not a command name is given.
		for (String line : new String[] {"countdown start 10s", "countdown start 10s herobrine"}) {
			assertEquals(RED + "Couldn't start countdown. A countdown is already running!\n", type(line));
		}
		type("countdown pause");
		assertEquals(RED + "Countdown is already paused!\n", type("countdown pause"));
	}

	@Test
	public void unknownWordsAndArgumentCountsAreNotRecognized() {
		for (String line : new String[] {"countdown foo", "countdown foo bar", "countdown foo bar baz",
				"countdown start 10s herobrine now", "sc foo", "sc help now"}) {
			assertEquals(NOT_RECOGNIZED, type(line));
		}
	}

	@Test
	public void everyCommandNeedsItsPermission() {
		// This includes the lines that would only print a usage message, so the permission check
		// comes before the arguments are read.
		for (String line : new String[] {"sc", "simplecountdown", "countdown", "sc help", "countdown status",
				"countdown start", "countdown start 10s", "countdown start 10s herobrine", "countdown pause",
				"countdown stop", "countdown resume"}) {
			assertEquals(NO_ACCESS, type(player, line));
		}
	}

	@Test
	public void startTextTokensAreWholeWordsInAnyCase() throws Exception {
		StringBuilder text = new StringBuilder();
		StringBuilder expected = new StringBuilder();
		for (ChatColor color : ChatColor.values()) {
			// Builds "$0$ $1$ … $F$ ", one token per colour using its ordinal in upper-case hex.
			// The expected text joins the codes with no spaces, so each colour token also takes
			// the space after it.
			text.append("$").append(Integer.toHexString(color.ordinal()).toUpperCase()).append("$ ");
			expected.append(color);
		}
		Files.writeString(config, "StartCountDownText: '" + text + "x $PLAYER$ $Duration$ $player$, $x$'\n");
		// $PLAYER$ and $Duration$ match in any case, but "$player$," (with the comma attached) and
		// the unknown $x$ stay as written.
		assertTrue(type("countdown start 10s").endsWith("\n" + expected + "x CONSOLE 10 seconds $player$, $x$ \n"));
	}
}
