// Stand-in for Paper's org.bukkit.configuration.MemorySection (the real API is not served here).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section kept in memory: its values in insertion order, with their comments. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final Map<String, List<String>> comments = new HashMap<>(), inline = new HashMap<>();
    private final MemorySection root;
    private final String path;
    /** The root's defaults, or null. */
    private MemorySection defaults;

    /** A root section. */
    protected MemorySection() { root = this; path = ""; }

    /**
     * Unlike Bukkit's MemorySection, a null parent or key is not rejected with
     * IllegalArgumentException, and a parent that is not a MemorySection fails with
     * ClassCastException.
     */
    protected MemorySection(ConfigurationSection parent, String key) {
        MemorySection p = (MemorySection) parent;
        root = p.root;
        path = p.full(key);
    }

    /** Whether the root's defaults count as its own values (the root's options decide). */
    protected boolean copyDefaults() { return false; }

    /**
     * The separator is always '.' here, whereas Bukkit reads it from the root's
     * options().pathSeparator().
     */
    private String full(String key) { return path.isEmpty() ? key : path + "." + key; }

    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    /** The section holding the path's last part; missing sections are made when create, else null. */
    private MemorySection holder(String path, boolean create) {
        MemorySection s = this;
        for (int start = 0, i; (i = path.indexOf('.', start)) >= 0; start = i + 1) {
            String k = path.substring(start, i);
            Object o = s.map.get(k);
            if (!(o instanceof MemorySection)) {
                if (!create) return null;
                s.map.put(k, o = new MemorySection(s, k));
            }
            s = (MemorySection) o;
        }
        return s;
    }

    private Object getDefault(String path) {
        return root.defaults == null ? null : root.defaults.get(full(path));
    }

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        MemorySection rd = root.defaults;
        if (root.copyDefaults() && rd != null && (path.isEmpty() ? rd : rd.get(path, null)) instanceof MemorySection d) {
            out.addAll(d.getKeys(deep));
        }
        keys(out, "", deep);
        return out;
    }

    private void keys(Set<String> out, String prefix, boolean deep) {
        map.forEach((k, v) -> {
            out.add(prefix + k);
            if (deep && v instanceof MemorySection m) m.keys(out, prefix + k + ".", true);
        });
    }

    public boolean contains(String path) { return contains(path, false); }

    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    public boolean isSet(String path) { return root.copyDefaults() ? contains(path) : get(path, null) != null; }

    @Override public Object get(String path) { return get(path, getDefault(path)); }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection h = holder(path, false);
        Object v = h == null ? null : h.map.get(last(path));
        return v == null ? def : v;
    }

    @Override public void set(String path, Object value) {
        MemorySection h = holder(path, value != null);
        if (h == null) return;
        String k = last(path);
        if (value != null) {
            h.map.put(k, value);
        } else {
            h.map.remove(k);
            h.comments.remove(k);
            h.inline.remove(k);
        }
    }

    @Override public ConfigurationSection createSection(String path) {
        MemorySection h = holder(path, true), s = new MemorySection(h, last(path));
        h.map.put(last(path), s);
        return s;
    }

    public void addDefault(String path, Object value) {
        if (root.defaults == null) root.defaults = new MemorySection();
        root.defaults.set(full(path), value);
    }

    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    public boolean isString(String path) { return get(path) instanceof String; }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object v = get(path, def);
        return v == null ? def : v.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override public List<String> getComments(String path) { return comments(path, false); }

    @Override public List<String> getInlineComments(String path) { return comments(path, true); }

    @Override public void setComments(String path, List<String> lines) { setComments(path, lines, false); }

    @Override public void setInlineComments(String path, List<String> lines) { setComments(path, lines, true); }

    private List<String> comments(String path, boolean inl) {
        MemorySection h = holder(path, false);
        return h == null ? List.of() : (inl ? h.inline : h.comments).getOrDefault(last(path), List.of());
    }

    private void setComments(String path, List<String> lines, boolean inl) {
        MemorySection h = holder(path, false);
        if (h == null || !h.map.containsKey(last(path))) return;
        (inl ? h.inline : h.comments).put(last(path),
                lines == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(lines)));
    }
}
