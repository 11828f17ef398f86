// Stand-in of the Paper API's YamlConfiguration, on SnakeYAML; keys such as `5:` become strings.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** An empty configuration when the file is missing, empty or unreadable, as in Paper. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (FileReader reader = new FileReader(file)) {
            return new YamlConfiguration(section(new Yaml().load(reader)));
        } catch (IOException | RuntimeException e) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    private static Map<String, Object> section(Object loaded) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (loaded instanceof Map<?, ?> yaml) {
            yaml.forEach((key, value) -> map.put(String.valueOf(key), value instanceof Map ? section(value) : value));
        }
        return map;
    }
}
