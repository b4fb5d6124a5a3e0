// Stand-in for Paper's scheduler (CraftScheduler): tasks run by tick on the server thread.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks wait in one locked list and run only when tick() is called, so time advances by the
 * caller's ticks, not by a running server loop as in Paper.
 */
public final class StandInScheduler implements BukkitScheduler {
  private final StandInServer server;
  private final List<Task> tasks = new ArrayList<>();
  private final AtomicInteger ids = new AtomicInteger();
  private long tick;

  StandInScheduler(StandInServer server) { this.server = server; }

  final class Task implements BukkitTask {
    final int id = ids.incrementAndGet();
    final Plugin owner;
    final Runnable job;
    final long period;
    final boolean fromWorker;
    long due;
    volatile boolean cancelled;

    Task(Plugin owner, Runnable job, long delay, long period) {
      if (!owner.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
      this.owner = owner;
      this.job = job;
      this.period = period;
      this.fromWorker = !server.isPrimaryThread();
      synchronized (tasks) {
        due = tick + Math.max(1, delay);
        tasks.add(this);
      }
    }

    @Override public boolean isCancelled() { return cancelled; }

    @Override
    public void cancel() {
      cancelled = true;
      synchronized (tasks) {
        tasks.remove(this);
      }
    }

    void run() {
      if (period > 0) due += period;
      else cancel();
      call(this);
    }
  }

  private void call(Task t) {
    try {
      t.job.run();
    } catch (Throwable e) {
      server.logThrown(t.owner.getName(), "Plugin " + t.owner.getDescription().getFullName() + " generated an exception while executing task " + t.id, e);
    }
  }

  /** One server tick: every task due by now runs, in order of due tick and creation. */
  void tick() {
    List<Task> due;
    synchronized (tasks) {
      tick++;
      due = tasks.stream().filter(t -> t.due <= tick).sorted(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id)).toList();
    }
    for (Task t : due) if (!t.cancelled) t.run();
  }

  /** Waits until no other thread hands work back for a moment, running what they hand back. */
  void settle() {
    int quiet = 0;
    while (quiet < 3) {
      List<Task> back;
      synchronized (tasks) {
        // One-shot tasks queued from other threads run here at once, ignoring their due tick,
        // which Paper would honour; three empty rounds 15 ms apart end the wait.
        back = tasks.stream().filter(t -> t.period <= 0 && t.fromWorker).toList();
      }
      for (Task t : back) if (!t.cancelled) t.run();
      quiet = !back.isEmpty() ? 0 : quiet + 1;
      try {
        Thread.sleep(15);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  void shutdown() {
    synchronized (tasks) {
      tasks.clear();
    }
  }

  @Override public BukkitTask runTask(Plugin p, Runnable r) { return new Task(p, r, 0, -1); }
  @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return new Task(p, r, delay, -1); }
  @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return new Task(p, r, delay, period < 0 ? -1 : Math.max(1, period)); }

  public void cancelTasks(Plugin plugin) {
    synchronized (tasks) {
      List.copyOf(tasks).stream().filter(t -> t.owner == plugin).forEach(Task::cancel);
    }
  }
}
