package garteto;

public final class ResetTask implements Runnable {
    public final SwipeHandler controller;

    public ResetTask(SwipeHandler controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Runnable that asks the manager to cancel the running transfer.
        final BlueManager manager = controller.controller.manager;
        manager.cancelTransfer();
    }
}
