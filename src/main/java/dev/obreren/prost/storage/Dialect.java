package dev.obreren.prost.storage;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * What differs between SQLite and MySQL/MariaDB. Every statement takes its values as parameters.
 */
public enum Dialect {
    SQLITE("org.sqlite.JDBC", "INTEGER PRIMARY KEY AUTOINCREMENT", "INSERT OR IGNORE INTO ") {
        @Override
        String upsert(final String table, final String columns, final String updates) {
            return insert(table, columns) + " ON CONFLICT(uuid) DO UPDATE SET " + updates;
        }

        @Override
        String incoming(final String column) {
            return "excluded." + column;
        }
    },
    MYSQL("org.mariadb.jdbc.Driver", "BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY", "INSERT IGNORE INTO ") {
        @Override
        String upsert(final String table, final String columns, final String updates) {
            return insert(table, columns) + " ON DUPLICATE KEY UPDATE " + updates;
        }

        @Override
        String incoming(final String column) {
            return "VALUES(" + column + ")";
        }
    };

    /** The counter columns of the stats table, in {@link StatsRow}'s order. */
    public static final List<String> COUNTERS =
            Arrays.stream(StatsField.values()).map(f -> f.column).toList();

    private final String driver;
    private final String autoId;
    private final String insertIgnore;

    Dialect(final String driver, final String autoId, final String insertIgnore) {
        this.driver = driver;
        this.autoId = autoId;
        this.insertIgnore = insertIgnore;
    }

    abstract String upsert(String table, String columns, String updates);

    /** The value a conflicting insert brought for the column. */
    abstract String incoming(String column);

    public String driver() {
        return driver;
    }

    /** The column type of an auto-numbered primary key. */
    public String autoId() {
        return autoId;
    }

    /** {@code INSERT ... INTO } that skips a row whose key exists, followed by the table. */
    public String insertIgnore() {
        return insertIgnore;
    }

    public void createIndex(final Connection c, final String table, final String name, final String column)
            throws SQLException {
        try (final Statement st = c.createStatement()) {
            st.executeUpdate("CREATE INDEX IF NOT EXISTS " + name + " ON " + table + " (" + column + ")");
        }
    }

    /** Adds to one counter: 1 uuid, 2 name, 3 amount, 4 last played. */
    public String addSql(final String table, final String column) {
        return upsert(table, "uuid, name, " + column + ", last_played", "name = " + incoming("name")
                + ", " + column + " = " + column + " + " + incoming(column)
                + ", last_played = " + incoming("last_played"));
    }

    /** Sets one setting: 1 uuid, 2 name, 3 value. */
    public String setSql(final String table, final String column) {
        return upsert(table, "uuid, name, " + column, assign(List.of("name", column)));
    }

    /** Replaces a player's counters: 1 uuid, 2 name, 3 to 11 the {@link #COUNTERS}, 12 last played. */
    public String importSql(final String table) {
        final List<String> columns = new ArrayList<>(List.of("name"));
        columns.addAll(COUNTERS);
        columns.add("last_played");
        return upsert(table, "uuid, " + String.join(", ", columns), assign(columns));
    }

    private String assign(final List<String> columns) {
        return columns.stream().map(c -> c + " = " + incoming(c)).collect(Collectors.joining(", "));
    }

    static String insert(final String table, final String columns) {
        final String marks = Arrays.stream(columns.split(",")).map(c -> "?").collect(Collectors.joining(", "));
        return "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")";
    }
}
