// Stand-in for Paper's io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner (the real API is not served here).
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEventOwner {}
