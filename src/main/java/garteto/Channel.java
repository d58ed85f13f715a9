/*
 * A byte transport contract: init with a Context, connect by parameter string, then write, and
 * poll and read the received bytes.
 */
package garteto;

import android.content.Context;

public interface Channel {
    void init(Context context);

    void destroy();

    boolean isConnected();

    boolean connect(String params);

    void disconnect();

    int write(byte[] data, int offset, int length);

    int available();

    void clear();

    int read(byte[] dest, int offset, int maxlen);
}
