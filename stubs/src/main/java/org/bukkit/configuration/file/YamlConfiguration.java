// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration (the real API is not served here).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.DumperOptions.FlowStyle;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration in YAML, read and written through SnakeYAML's node tree so comments survive. */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);
    private final Values constructor;
    private final Representer representer;
    private final Yaml yaml;
    /** The comment lines after the last key. */
    private List<String> footer = List.of();

    public YamlConfiguration() {
        DumperOptions dump = new DumperOptions();
        // Indent is fixed at 2 here, whereas Bukkit takes it from options().indent().
        dump.setIndent(2);
        dump.setDefaultFlowStyle(FlowStyle.BLOCK);
        // Comments are always processed here; Bukkit skips them when options().parseComments() is
        // false.
        dump.setProcessComments(true);
        LoaderOptions load = new LoaderOptions();
        load.setProcessComments(true);
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        load.setCodePointLimit(Integer.MAX_VALUE);
        // Unlike Bukkit's YamlConstructor and YamlRepresenter, these do not turn maps with a '=='
        // key into ConfigurationSerializable objects or such objects back into maps, so those maps
        // load as plain sections.
        constructor = new Values(load);
        representer = new Representer(dump);
        yaml = new Yaml(constructor, representer, dump, load);
    }

    public YamlConfigurationOptions options() { return options; }

    @Override protected boolean copyDefaults() { return options.copyDefaults(); }

    @Override public String saveToString() {
        MappingNode node = tree(this);
        List<String> header = new ArrayList<>(options.header);
        if (!header.isEmpty()) header.add(null);
        node.setBlockComments(lines(header, CommentType.BLOCK));
        node.setEndComments(lines(footer, CommentType.BLOCK));
        if (node.getValue().isEmpty() && header.isEmpty() && footer.isEmpty()) return "";
        StringWriter out = new StringWriter();
        yaml.serialize(node, out);
        return out.toString();
    }

    private MappingNode tree(ConfigurationSection s) {
        List<NodeTuple> tuples = new ArrayList<>();
        for (String k : s.getKeys(false)) {
            Object v = s.get(k);
            Node key = representer.represent(k);
            Node value = v instanceof ConfigurationSection c ? tree(c) : representer.represent(v);
            key.setBlockComments(lines(s.getComments(k), CommentType.BLOCK));
            (value instanceof MappingNode || value instanceof SequenceNode ? key : value)
                    .setInLineComments(lines(s.getInlineComments(k), CommentType.IN_LINE));
            tuples.add(new NodeTuple(key, value));
        }
        return new MappingNode(Tag.MAP, tuples, FlowStyle.BLOCK);
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        try {
            Node node = yaml.compose(new StringReader(contents));
            if (node != null && !(node instanceof MappingNode)) {
                throw new InvalidConfigurationException("Top level is not a Map.");
            }
            for (String k : getKeys(false)) set(k, null);
            options.header = List.of();
            footer = List.of();
            if (node == null) return;
            MappingNode root = (MappingNode) node;
            List<CommentLine> top = root.getBlockComments();
            if (top == null && !root.getValue().isEmpty()) {
                // Comments above the first key up to its last blank line are the file's header.
                Node first = root.getValue().get(0).getKeyNode();
                List<CommentLine> c = first.getBlockComments() == null ? List.of() : first.getBlockComments();
                int blank = c.size() - 1;
                while (blank >= 0 && c.get(blank).getCommentType() != CommentType.BLANK_LINE) blank--;
                top = c.subList(0, blank + 1);
                first.setBlockComments(c.subList(blank + 1, c.size()));
            }
            List<String> header = strings(top);
            if (!header.isEmpty() && header.get(header.size() - 1) == null) header.remove(header.size() - 1);
            options.header = header;
            footer = strings(root.getEndComments());
            read(root, this);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    private void read(MappingNode in, ConfigurationSection s) {
        constructor.flatten(in);
        for (NodeTuple t : in.getValue()) {
            Node key = t.getKeyNode(), value = t.getValueNode();
            String k = String.valueOf(constructor.value(key));
            if (value instanceof MappingNode m) read(m, s.createSection(k)); else s.set(k, constructor.value(value));
            s.setComments(k, strings(key.getBlockComments()));
            s.setInlineComments(k, strings((value instanceof MappingNode || value instanceof SequenceNode ? key : value)
                    .getInLineComments()));
        }
    }

    /** Comment lines as Paper hands them out: null for a blank line, without the space after '#'. */
    private static List<String> strings(List<CommentLine> in) {
        List<String> out = new ArrayList<>();
        for (CommentLine c : in == null ? List.<CommentLine>of() : in) {
            String v = c.getValue();
            out.add(c.getCommentType() == CommentType.BLANK_LINE ? null : v.startsWith(" ") ? v.substring(1) : v);
        }
        return out;
    }

    private static List<CommentLine> lines(List<String> in, CommentType type) {
        List<CommentLine> out = new ArrayList<>();
        for (String l : in) {
            out.add(l == null ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                    : new CommentLine(null, null, l.isEmpty() ? l : " " + l, type));
        }
        return out;
    }

    /** Reads the file; a missing file gives an empty configuration, a broken one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            c.load(file);
        } catch (FileNotFoundException ignored) {
            // empty, as Paper does
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return c;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            c.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return c;
    }

    /** SnakeYAML's safe constructor, opened up for single nodes. */
    private static final class Values extends SafeConstructor {
        Values(LoaderOptions o) { super(o); }

        Object value(Node n) { return constructObject(n); }

        void flatten(MappingNode m) { flattenMapping(m); }
    }
}
