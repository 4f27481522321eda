// Bukkit API stand-in: no registry serves it.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * YAML through SnakeYAML: maps load as sections, and sections save as maps.
 */
public class YamlConfiguration extends FileConfiguration {
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        // Defaults reach map only here and only with copyDefaults on; Bukkit's getters also fall
        // back to added defaults before any save.
        if (options.copyDefaults) defaults.forEach(map::putIfAbsent);
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(dumper).dump(plain(map));
    }

    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection) value = ((ConfigurationSection) value).getValues(false);
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        ((Map<?, ?>) value).forEach((key, inner) -> out.put(key.toString(), plain(inner)));
        return out;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (data != null && !(data instanceof Map)) throw new InvalidConfigurationException(new IllegalArgumentException("not a map"));
        map.clear();
        if (data != null) map.putAll(of((Map<?, ?>) data).getValues(false));
    }
}
