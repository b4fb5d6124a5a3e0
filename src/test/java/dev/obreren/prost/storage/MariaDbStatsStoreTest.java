/*
 * Reruns every SqlStatsStoreTest case against a MariaDB server whose port comes from
 * PROST_DB_PORT; without a numeric value the class is skipped. store builds its settings from YAML
 * through PluginConfig. foreign runs plain SQL over JDBC in the same database.
 */
package dev.obreren.prost.storage;

import dev.obreren.prost.config.PluginConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.yaml.snakeyaml.Yaml;

/**
 * The same cases on a real MariaDB server ({@code .ci/mariadb} starts one), configured as a server
 * owner writes it in config.yml.
 */
@EnabledIfEnvironmentVariable(named = "PROST_DB_PORT", matches = "\\d+")
class MariaDbStatsStoreTest extends SqlStatsStoreTest {

    /**
     * The port is filled in once when the class loads; the table-prefix line is added per store.
     */
    static final String CONFIG = """
            storage:
              type: mysql
              mysql:
                host: 127.0.0.1
                port: %s
                database: prost_test
                user: prost
                password: prost
            """.formatted(System.getenv("PROST_DB_PORT"));

    @BeforeEach
    void empty() throws SQLException {
        // A server database keeps its tables between runs, unlike the temporary SQLite file, so
        // the tables of both test prefixes are dropped before each case.
        for (String prefix : new String[] {"prost_", "other_"}) {
            for (String table : new String[] {"stats", "prefs", "rounds"}) foreign("DROP TABLE IF EXISTS " + prefix + table);
        }
    }

    @Override
    SqlStatsStore store(String prefix) throws SQLException {
        // The added line is indented two spaces so it lands under storage, beside type and mysql.
        Map<String, Object> root = new Yaml().load(CONFIG + "  table-prefix: " + prefix);
        // Any warning while parsing fails the test.
        PluginConfig.Storage storage = PluginConfig.parse(root, w -> { throw new AssertionError(w); }).storage();
        // Runnable::run as executor runs the store's work on the calling thread.
        SqlStatsStore s = SqlStatsStore.mysql(storage, LOG, Runnable::run);
        s.open();
        return s;
    }

    @Override
    void foreign(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + System.getenv("PROST_DB_PORT")
                + "/prost_test", "prost", "prost"); Statement st = c.createStatement()) {
            st.executeUpdate(sql);
        }
    }
}
