// Stand-in for Paper's io.papermc.paper.plugin.lifecycle.event.registrar.Registrar (the real API is not served here).
package io.papermc.paper.plugin.lifecycle.event.registrar;

public interface Registrar {}
