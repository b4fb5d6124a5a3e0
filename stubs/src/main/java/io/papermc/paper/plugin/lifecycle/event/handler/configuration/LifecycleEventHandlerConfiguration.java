// Stand-in for Paper's io.papermc.paper.plugin.lifecycle.event.handler.configuration.LifecycleEventHandlerConfiguration (the real API is not served here).
package io.papermc.paper.plugin.lifecycle.event.handler.configuration;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;

public interface LifecycleEventHandlerConfiguration<O extends LifecycleEventOwner> {}
