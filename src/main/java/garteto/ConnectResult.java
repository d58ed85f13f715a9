/*
 * Plain holder of a message and two booleans, connected and audioReady.
 */
package garteto;

public final class ConnectResult {
    public String message;
    public boolean connected;
    public boolean audioReady;
}
