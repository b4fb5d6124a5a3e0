// Stand-in for Paper's scheduler (CraftScheduler): sync tasks run by tick on the server thread, async ones on worker threads.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler {
  private final StandInServer server;
  private final List<Task> tasks = new ArrayList<>();
  private final AtomicInteger ids = new AtomicInteger();
  private final AtomicInteger running = new AtomicInteger();
  private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "Stand-in Scheduler Thread");
    t.setDaemon(true);
    return t;
  });
  private long tick;

  StandInScheduler(StandInServer server) { this.server = server; }

  final class Task implements BukkitTask {
    final int id = ids.incrementAndGet();
    final Plugin owner;
    final Runnable job;
    final boolean sync;
    final long period;
    final boolean fromWorker;
    long due;
    volatile boolean cancelled;

    Task(Plugin owner, Runnable job, boolean sync, long delay, long period) {
      if (!owner.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
      this.owner = owner;
      this.job = job;
      this.sync = sync;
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
      if (sync) call(this);
      else {
        running.incrementAndGet();
        workers.execute(() -> {
          try {
            call(this);
          } finally {
            running.decrementAndGet();
          }
        });
      }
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

  /** Starts async tasks due next tick, waits until none runs and no other thread hands work back for a moment, running what they hand back. */
  void settle() {
    int quiet = 0;
    while (quiet < 3) {
      boolean busy = running.get() > 0;
      List<Task> back;
      synchronized (tasks) {
        back = tasks.stream().filter(t -> t.period <= 0 && (t.sync ? t.fromWorker : t.due <= tick + 1)).toList();
      }
      for (Task t : back) if (!t.cancelled) t.run();
      quiet = busy || !back.isEmpty() ? 0 : quiet + 1;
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
    workers.shutdownNow();
  }

  @Override public BukkitTask runTask(Plugin p, Runnable r) { return new Task(p, r, true, 0, -1); }
  @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return new Task(p, r, true, delay, -1); }
  @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return new Task(p, r, true, delay, period < 0 ? -1 : Math.max(1, period)); }
  @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return new Task(p, r, false, 0, -1); }

  @Override
  public void cancelTasks(Plugin plugin) {
    synchronized (tasks) {
      List.copyOf(tasks).stream().filter(t -> t.owner == plugin).forEach(Task::cancel);
    }
  }
}
