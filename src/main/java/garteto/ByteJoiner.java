/*
 * Concatenates the given byte arrays, in list order, into one new array through a
 * ByteArrayOutputStream. An empty list yields an empty array. The initial null is returned only if
 * a write raises an IOException, which is printed rather than thrown.
 */
package garteto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class ByteJoiner {
    public static byte[] concat(List<byte[]> parts) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] result = null;
        try {
            Iterator<byte[]> iter = parts.iterator();
            while (iter.hasNext()) {
                byte[] bs = iter.next();
                bos.write(bs);
            }

            bos.flush();
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
            }

        }
        return result;
    }
}
