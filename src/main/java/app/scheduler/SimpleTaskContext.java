/*
 * Task context that reports the mode fixed at construction and does nothing after a task finishes.
 */
package app.scheduler;

import kotlinx.coroutines.scheduling.TaskContext;

final class SimpleTaskContext implements TaskContext {
    private final int mode;

    public SimpleTaskContext(int mode) {
        this.mode = mode;
    }

    @Override
    public int getTaskMode() {
        return this.mode;
    }

    @Override
    public void afterTask() {
    }
}
