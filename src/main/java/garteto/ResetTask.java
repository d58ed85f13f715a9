/*
 * Runnable that, when run, cancels the current transfer through the manager reached via the
 * handler's controller.
 */
package garteto;

public final class ResetTask implements Runnable {
    public final SwipeHandler handler;

    public ResetTask(SwipeHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        final BlueManager manager = handler.controller.manager;
        manager.cancelTransfer();
    }
}
