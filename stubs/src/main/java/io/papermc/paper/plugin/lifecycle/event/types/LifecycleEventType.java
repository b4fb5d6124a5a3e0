// Stand-in for Paper's io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType (the real API is not served here).
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.plugin.lifecycle.event.handler.configuration.LifecycleEventHandlerConfiguration;
import io.papermc.paper.plugin.lifecycle.event.handler.configuration.PrioritizedLifecycleEventHandlerConfiguration;

public interface LifecycleEventType<O extends LifecycleEventOwner, E extends LifecycleEvent, C extends LifecycleEventHandlerConfiguration<O>> {
  String name();

  interface Prioritizable<O extends LifecycleEventOwner, E extends LifecycleEvent>
      extends LifecycleEventType<O, E, PrioritizedLifecycleEventHandlerConfiguration<O>> {}
}
