// Stand-in for Paper's console command sender: holds every permission; keeps what it was shown.
package standin;

import org.bukkit.command.CommandSender;

public final class StandInConsole implements CommandSender, Viewer {
  private final Screen screen;

  StandInConsole(StandInServer server) {
    this.screen = new Screen(server, "console", () -> true);
  }

  @Override public Screen screen() { return screen; }
  @Override public String getName() { return "CONSOLE"; }
  @Override public boolean hasPermission(String name) { return true; }
}
