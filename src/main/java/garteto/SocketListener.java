package garteto;

/**
 * Observer of a BlueSocket link; the socket only checks whether one is set.
 */
public interface SocketListener {
}
