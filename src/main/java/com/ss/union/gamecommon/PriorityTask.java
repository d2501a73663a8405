/*
 * Base class for tasks that run on one shared TaskExecutor and compare by priority first, then by
 * submission order. submit() takes effect only once per task. It takes the next number from a
 * shared counter, starts the executor on the first submission from any task, and hands the task
 * over. compareTo puts higher priorities first and keeps equal priorities in first-in first-out
 * order. Subclasses override run() and the other hooks.
 */
package com.ss.union.gamecommon;

import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.TaskExecutor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 抽象任务
 */
public abstract class PriorityTask implements Runnable, Comparable {

    @Override
    public int compareTo(Object object) {
        return compareWith((PriorityTask) object);
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /**
     * These three are static, so every subclass shares one executor, one start flag and one
     * sequence counter.
     */
    private static TaskExecutor executor = new TaskExecutor();
    private static AtomicBoolean executorStarted = new AtomicBoolean(false);
    private static AtomicInteger sequence = new AtomicInteger();
    private final AtomicBoolean submitted = new AtomicBoolean(false);
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final Priority priority;
    private final String name;
    /**
     * Stays 0 until submit() assigns a number of at least 1.
     */
    private int seq;

    protected PriorityTask(String name, Priority priority) {
        this.priority = priority;
        // A null or empty name falls back to the subclass's simple class name.
        this.name = StringUtils.isEmpty(name) ? getClass().getSimpleName() : name;
    }

    protected PriorityTask() {
        this(null, Priority.NORMAL);
    }

    public void cancel() {
        cancelled.compareAndSet(false, true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public boolean isRepeatable() {
        return false;
    }

    @Override
    public void run() {
        // empty
    }

    public boolean isAsync() {
        return false;
    }

    public String getName() {
        return name;
    }

    public final void submit() {
        // A second call returns without doing anything, so each task gets one sequence number and
        // is passed to the executor once.
        if (submitted.compareAndSet(false, true)) {
            seq = sequence.incrementAndGet();
            if (executorStarted.compareAndSet(false, true)) {
                executor.start();
            }
            executor.execute(this);
        }
    }

    private Priority getPriority() {
        return priority;
    }

    public int compareWith(PriorityTask another) {
        Priority priority = getPriority();
        Priority anotherPriority = another.getPriority();
        // A null priority counts as NORMAL on either side.
        if (priority == null) {
            priority = Priority.NORMAL;
        }
        if (anotherPriority == null) {
            anotherPriority = Priority.NORMAL;
        }
        if (priority == anotherPriority) {
            // Equal priorities: the lower seq comes first. For example, seq 3 against seq 5 gives
            // -2.
            return seq - another.seq;
        }
        // The ordinal difference is reversed. HIGH (2) against LOW (0) gives 0 - 2 = -2, so the
        // higher priority sorts first.
        return anotherPriority.ordinal() - priority.ordinal();
    }
}
