package dev.obreren.prost.config;

import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.MarkedYAMLException;

/** Short reasons for log lines about files that could not be read or written. */
public final class YamlErrors {

    private YamlErrors() {
    }

    /** A YAML error as its problem and line; anything else as its type and first message line. */
    public static String describe(Throwable e) {
        for (Throwable c = e; c != null; c = c.getCause()) {
            if (c instanceof MarkedYAMLException y && y.getProblemMark() != null) {
                Mark at = y.getProblemMark();
                return y.getProblem() + " at line " + (at.getLine() + 1) + ", column " + (at.getColumn() + 1);
            }
        }
        String m = e.getMessage();
        String first = m == null || m.isBlank() ? "" : ": " + m.strip().lines().findFirst().orElse("");
        return e.getClass().getSimpleName() + first;
    }
}
