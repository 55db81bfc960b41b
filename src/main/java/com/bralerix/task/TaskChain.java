package com.bralerix.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs a value through a chain of steps, each on the executor it was added with, and hands the
 * last result to a callback. Nothing runs until the callback is added; that call returns the
 * chain's id, which {@link #cancel(int)} takes to skip the steps not yet started.
 *
 * <pre>
 * TaskChain.getInstance().start(input)
 *         .then(ExecutorProvider.io(), step)
 *         .finish(ExecutorProvider.main(), callback);
 * </pre>
 */
public class TaskChain {

    /** One step: turns the previous step's result (In) into this step's result (Out). */
    public interface ChainStep<Out, In> {
        Out work(In param);
    }

    /** The end of a chain, given the last step's result. */
    public interface ChainCallback<T> {
        void done(T result);
    }

    private static TaskChain instance;

    private final Map<Integer, Chain<?>> running = new HashMap<>();
    private int nextId = 1;

    public static synchronized TaskChain getInstance() {
        if (instance == null) {
            instance = new TaskChain();
        }
        return instance;
    }

    public static TaskChain create() {
        return new TaskChain();
    }

    /** Begins a chain whose first step gets value. */
    public <T> Chain<T> start(T value) {
        return new Chain<>(this, value, new ArrayList<Link>());
    }

    // The callers use these names for start(value).

    public <T> Chain<T> begin(T value) {
        return start(value);
    }

    public <T> Chain<T> newTask(T value) {
        return start(value);
    }

    public <T> Chain<T> from(T value) {
        return start(value);
    }

    public <T> Chain<T> task(T value) {
        return start(value);
    }

    public <T> Chain<T> with(T value) {
        return start(value);
    }

    public <T> Chain<T> input(T value) {
        return start(value);
    }

    /** Stops the chain with this id before its next step; a step already running completes. */
    public void cancel(int id) {
        Chain<?> chain;
        synchronized (running) {
            chain = running.remove(id);
        }
        if (chain != null) {
            chain.cancelled = true;
        }
    }

    private int register(Chain<?> chain) {
        synchronized (running) {
            int id = nextId++;
            running.put(id, chain);
            return id;
        }
    }

    private void unregister(int id) {
        synchronized (running) {
            running.remove(id);
        }
    }

    private static class Link {
        final Executor executor;
        final ChainStep<Object, Object> step;

        Link(Executor executor, ChainStep<Object, Object> step) {
            this.executor = executor;
            this.step = step;
        }
    }

    /** A chain being built; T is the type of the result of its last step so far. */
    public static class Chain<T> {
        private final TaskChain owner;
        private final Object input;
        private final List<Link> links;
        private volatile boolean cancelled;
        private int id;

        Chain(TaskChain owner, Object input, List<Link> links) {
            this.owner = owner;
            this.input = input;
            this.links = links;
        }

        @SuppressWarnings("unchecked")
        public <R> Chain<R> then(Executor executor, ChainStep<R, ? super T> step) {
            links.add(new Link(executor, (ChainStep<Object, Object>) (ChainStep<?, ?>) step));
            return new Chain<>(owner, input, links);
        }

        /** Adds the callback and starts the chain; returns its id. */
        public int then(Executor executor, final ChainCallback<? super T> callback) {
            links.add(new Link(executor, new ChainStep<Object, Object>() {
                @SuppressWarnings("unchecked")
                @Override
                public Object work(Object param) {
                    callback.done((T) param);
                    return null;
                }
            }));
            id = owner.register(this);
            runFrom(0, input);
            return id;
        }

        // The callers use these names for then(executor, callback).

        public int finish(Executor executor, ChainCallback<? super T> callback) {
            return then(executor, callback);
        }

        public int run(Executor executor, ChainCallback<? super T> callback) {
            return then(executor, callback);
        }

        public int execute(Executor executor, ChainCallback<? super T> callback) {
            return then(executor, callback);
        }

        private void runFrom(final int index, final Object value) {
            if (cancelled) {
                return;
            }
            if (index >= links.size()) {
                owner.unregister(id);
                return;
            }
            final Link link = links.get(index);
            link.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    runFrom(index + 1, link.step.work(value));
                }
            });
        }
    }
}
