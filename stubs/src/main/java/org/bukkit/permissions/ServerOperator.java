// Stand-in for Paper's org.bukkit.permissions.ServerOperator (the real API is not served here).
package org.bukkit.permissions;

public interface ServerOperator {}
