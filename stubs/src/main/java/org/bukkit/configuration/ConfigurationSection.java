// Bukkit API stand-in: no registry serves it.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys at one level, no dotted paths. A nested map becomes a section keyed by each key's toString().
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public static ConfigurationSection of(Map<?, ?> values) {
        ConfigurationSection section = new ConfigurationSection();
        values.forEach((key, value) -> section.set(key.toString(), value instanceof Map ? of((Map<?, ?>) value) : value));
        return section;
    }

    public void set(String path, Object value) {
        if (value == null) map.remove(path);
        else map.put(path, value);
    }

    public boolean isSet(String path) {
        return map.containsKey(path);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = map.get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = map.get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String path) {
        Object value = map.get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = map.get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = of(values);
        set(path, section);
        return section;
    }

    /**
     * deep is ignored, so only top-level keys come back; Bukkit with true also lists nested paths.
     */
    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(map);
    }
}
