// Stand-in for Paper's console command sender: holds every permission; keeps what it was shown.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public final class StandInConsole implements ConsoleCommandSender, Viewer {
  private final StandInServer server;
  private final Screen screen;

  StandInConsole(StandInServer server) {
    this.server = server;
    this.screen = new Screen(server, "console", () -> true);
  }

  @Override public Screen screen() { return screen; }
  @Override public void sendMessage(String message) { screen.show("[chat] " + message); }
  @Override public Server getServer() { return server; }
  @Override public String getName() { return "CONSOLE"; }
  @Override public Component name() { return Component.text(getName()); }
  @Override public boolean isOp() { return true; }
  @Override public void setOp(boolean value) {}
  @Override public boolean hasPermission(String name) { return true; }
}
