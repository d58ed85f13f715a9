package garteto;

import java.io.IOException;

/**
 * Checked before each socket connect attempt: a cancel of the pending request stops the attempt.
 */
final class ConnectGuard {

    static void check() throws IOException {
        // The flag is read only here, so a cancel set after check() does not stop an attempt
        // already started.
        if (CommManager.cancelled) {
            throw new IOException("connect cancelled");
        }
    }
}
