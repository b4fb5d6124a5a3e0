// Stand-in for Paper's io.papermc.paper.plugin.lifecycle.event.LifecycleEvent (the real API is not served here).
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEvent {}
