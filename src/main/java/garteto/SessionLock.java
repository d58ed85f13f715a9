package garteto;

/**
 * Monitor object for one reader session; PosController holds the shared instance.
 */
final class SessionLock {
}
