// Stand-in for Paper's server console: boots a StandInServer, ticks it 20 times a second, runs standard input lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** java -jar paper-standin-server.jar [--dir run] [--papi] [--essentials] [--minecraft-version 1.21.4] plugin.jar... */
public final class Console {
  private Console() {}

  public static void main(String[] args) throws Exception {
    File dir = new File("run");
    boolean papi = false, essentials = false;
    String minecraftVersion = "1.21.4";
    List<File> jars = new ArrayList<>();
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
        case "--dir" -> dir = new File(args[++i]);
        case "--papi" -> papi = true;
        case "--essentials" -> essentials = true;
        case "--minecraft-version" -> minecraftVersion = args[++i];
        default -> jars.add(new File(args[i]));
      }
    }
    dir.mkdirs();
    StandInServer server = StandInServer.start(dir);
    server.minecraftVersion(minecraftVersion);
    server.print(System.out);
    server.log("INFO", null, "Stand-in Paper " + minecraftVersion + " server in " + dir.getAbsolutePath() + " - type help for the console lines");
    if (papi) server.loadPlaceholderApi();
    if (essentials) server.loadEssentials();
    for (File jar : jars) server.load(jar);

    LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
        for (String l; (l = in.readLine()) != null; ) {
          String[] w = l.strip().split("\\s+");
          // wait holds the reading back while the server keeps ticking in real time.
          if (w[0].equalsIgnoreCase("wait") && w.length == 2) Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
          else lines.put(l);
        }
        lines.put("stop");
      } catch (Exception e) {
        lines.add("stop");
      }
    }, "console reader");
    reader.setDaemon(true);
    reader.start();

    long next = System.nanoTime();
    while (!server.stopped()) {
      for (String l; (l = lines.poll()) != null && !server.stopped(); ) server.run(l);
      if (server.stopped()) break;
      server.tick();
      next += TimeUnit.MILLISECONDS.toNanos(50);
      long sleep = next - System.nanoTime();
      if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
      else next = System.nanoTime();
    }
    System.exit(0);
  }
}
