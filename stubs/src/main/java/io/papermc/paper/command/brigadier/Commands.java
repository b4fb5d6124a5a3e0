// Stand-in for Paper's io.papermc.paper.command.brigadier.Commands (the real API is not served here).
package io.papermc.paper.command.brigadier;

import io.papermc.paper.plugin.lifecycle.event.registrar.Registrar;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface Commands extends Registrar {
  default Set<String> register(String label, BasicCommand basicCommand) { return register(label, null, List.of(), basicCommand); }

  default Set<String> register(String label, String description, BasicCommand basicCommand) { return register(label, description, List.of(), basicCommand); }

  default Set<String> register(String label, Collection<String> aliases, BasicCommand basicCommand) { return register(label, null, aliases, basicCommand); }

  /** Registers the label and each alias that is free; returns the labels that stuck. */
  Set<String> register(String label, String description, Collection<String> aliases, BasicCommand basicCommand);
}
