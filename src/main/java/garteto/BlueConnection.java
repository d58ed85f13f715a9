package garteto;

/**
 * BlueManager's link to the type-1 reader: the socket of the last connect, whether it is up, and
 * the last reply read through it.
 */
public final class BlueConnection {
    /**
     * Starts as a BlueSocket made without an address, so socket is not null before the first
     * connect.
     */
    public BlueSocket socket = new BlueSocket();
    public boolean ready;
    public byte[] response;

    /**
     * Opens a new socket to the address, waiting at most timeoutMs for the link.
     */
    public final void connectTo(String address, long timeoutMs) {
        // Each connect replaces the socket, but ready and response are left as they were.
        socket = new BlueSocket(address);
        socket.connect(timeoutMs);
    }
}
