// Stand-in for Paper's org.bukkit.permissions.PermissionDefault (the real API is not served here).
package org.bukkit.permissions;

public enum PermissionDefault {
  TRUE, FALSE, OP, NOT_OP;

  public boolean getValue(boolean op) {
    return switch (this) {
      case TRUE -> true;
      case FALSE -> false;
      case OP -> op;
      case NOT_OP -> !op;
    };
  }

  /** "true", "false", "op", "not op" and their spellings as plugin.yml uses them; null when unknown. */
  public static PermissionDefault getByName(String name) {
    return switch (name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z!]", "")) {
      case "true", "t", "yes" -> TRUE;
      case "false", "f", "no" -> FALSE;
      case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> OP;
      case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> NOT_OP;
      default -> null;
    };
  }
}
