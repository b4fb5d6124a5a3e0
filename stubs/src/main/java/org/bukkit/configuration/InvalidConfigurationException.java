// Stand-in for Paper's org.bukkit.configuration.InvalidConfigurationException (the real API is not served here).
package org.bukkit.configuration;

/** A configuration that cannot be read, such as broken YAML. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg) { super(msg); }
    public InvalidConfigurationException(Throwable cause) { super(cause); }
}
