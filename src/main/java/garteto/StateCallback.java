package garteto;

/**
 * BlueManager's report of discovery (1 found, 0 finished) and connection (1 connected, 0 failed,
 * 2 dropped) changes.
 */
public interface StateCallback {
    /**
     * Both methods take a plain int rather than an enum, so any value can arrive.
     */
    void onDiscoveryState(int state);

    void onConnectionState(int state);
}
