// Stand-in for the Bukkit API: a plug-in's config.yml, read and written with SnakeYAML. A dotted
// path such as "CommandsList.herobrine" is a section nested in the file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();

	public static class Options {

		private String header;
		private boolean copyDefaults;

		/**
		 * Written as comment lines at the top of the file.
		 */
		public void header(String header) {
			this.header = header;
		}

		/**
		 * When true, a save writes each default that the values lack.
		 */
		public void copyDefaults(boolean copyDefaults) {
			this.copyDefaults = copyDefaults;
		}
	}

	public Options options() {
		return options;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public String getString(String path) {
		Object value = find(path);
		return Objects.toString(value != null ? value : defaults.get(path), null);
	}

	/**
	 * Null when the path holds no list.
	 */
	public List<?> getList(String path) {
		Object value = find(path);
		return value instanceof List ? (List<?>) value : null;
	}

	public List<String> getStringList(String path) {
		return getList(path, String.class);
	}

	public List<Integer> getIntegerList(String path) {
		return getList(path, Integer.class);
	}

	/**
	 * A new list of just the elements of that type, empty when the path holds no list.
	 */
	private <T> List<T> getList(String path, Class<T> type) {
		List<T> list = new ArrayList<>();
		List<?> values = getList(path);
		if (values != null) {
			for (Object value : values) {
				if (type.isInstance(value)) {
					list.add(type.cast(value));
				}
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	private Object find(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	/**
	 * Reads the values anew; a missing file reads as empty. Header and defaults stay.
	 */
	public void load(File file) throws IOException {
		values = new LinkedHashMap<>();
		if (file.exists()) {
			try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
				Map<String, Object> loaded = new Yaml().load(reader);
				if (loaded != null) {
					values = loaded;
				}
			}
		}
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults) {
			defaults.forEach((path, value) -> {
				if (find(path) == null) {
					set(path, value);
				}
			});
		}
		StringBuilder text = new StringBuilder();
		if (options.header != null) {
			for (String line : options.header.split("\n")) {
				text.append("# ").append(line).append('\n');
			}
		}
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		text.append(new Yaml(dumperOptions).dump(values));
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
	}
}
