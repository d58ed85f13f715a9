/*
 * Reads the connection's input stream on a high-priority thread and gathers bytes in the
 * BlueSocket buffer until a whole "AF"-framed packet is present. It then hands the byte count to
 * the consumer through rxCount, between lockTx and unlockTx. txCount holds the bytes gathered so
 * far, txIndex the declared length (0 while no header is parsed), and rxCount the bytes awaiting
 * the consumer. All three live in the BlueSocket. Any I/O error or end of stream tears the
 * connection down and ends the thread.
 */
package garteto;

import java.io.IOException;

public final class ReceiveThread extends Thread {
    private BlueSocket connection;
    private byte[] readBuffer;

    public ReceiveThread(final BlueSocket blueSocket) {
        this.readBuffer = new byte[1024];
        this.connection = blueSocket;
        // Priority 10 is Thread.MAX_PRIORITY.
        this.setPriority(10);
    }

    /**
     * 读取数据包
     *
     * <p>
     * 从输入流读取数据并追加到缓冲区，收到以 "AF" 开头且长度完整的数据包后进行处理
     */
    @Override
    public final void run() {
        // The counters start at zero so that leftovers from an earlier session neither shift where
        // bytes are appended nor, through rxCount, block appending altogether.
        BlueSocket.setReady(this.connection, true);
        BlueSocket.setRxCount(this.connection, 0);
        BlueSocket.setTxCount(this.connection, 0);
        BlueSocket.setTxIndex(this.connection, 0);

        // 开始读取数据包
        while (BlueSocket.isConnected(this.connection) && BlueSocket.isReady(this.connection)) {
            // The outer loop condition is checked again only after a full packet is handed over or
            // the read fails, because read blocks until data arrives.
            try {
                int len = -1;
                while (true) {
                    SwipeUtils.logDebug("BlueSocket", "starting receive data...");
                    // 将收到的数据读入缓冲区readBuffer中 返回当前读取的字节数
                    // read 方法在没有数据时会阻塞
                    int count = len = BlueSocket.getInputStream(this.connection).read(this.readBuffer, 0, 1024);
                    SwipeUtils.logDebug("BlueSocket", "len::" + len + ">>>miBufDataSite::" + BlueSocket.getRxCount(this.connection));
                    // End of stream means the device closed the link, which tears it down like an
                    // I/O error.
                    if (count < 0) {
                        throw new IOException("end of stream");
                    }
                    // While rxCount is nonzero, the previous packet has not been taken by the
                    // consumer. Newly read bytes are dropped until it is cleared.
                    if (count <= 0 || BlueSocket.getRxCount(this.connection) != 0) {
                        continue;
                    }
                    // txCount becomes the new end of the gathered data, and the copy below writes
                    // at txCount - len, the old end.
                    BlueSocket.setTxCount(this.connection, BlueSocket.getTxCount(this.connection) + len);
                    // A single growth of 1024 always makes room, because one read brings at most
                    // 1024 bytes and txCount was within the size before it. For example, 1000
                    // bytes held in a 1024-byte buffer plus a 500-byte read give 1500, so the size
                    // becomes 2048. The size comes from getBufferSize, which takes no connection.
                    if (BlueSocket.getTxCount(this.connection) > BlueSocket.getBufferSize()) {
                        // 缓冲区不足时扩容 1024 字节并保留已有数据
                        final byte[] tempBuffer = new byte[BlueSocket.getBufferSize()];
                        System.arraycopy(BlueSocket.getBuffer(this.connection), 0, tempBuffer, 0, BlueSocket.getBufferSize());
                        BlueSocket.setBufferSize(BlueSocket.getBufferSize() + 1024);
                        BlueSocket.setBuffer(this.connection, new byte[BlueSocket.getBufferSize()]);
                        System.arraycopy(tempBuffer, 0, BlueSocket.getBuffer(this.connection), 0, tempBuffer.length);
                    }

                    // 将本次读取的数据追加到缓冲区末尾
                    System.arraycopy(this.readBuffer, 0, BlueSocket.getBuffer(this.connection), BlueSocket.getTxCount(this.connection) - len, len);
                    if (BlueSocket.getTxCount(this.connection) < 5) {
                        continue;
                    }
                    if (BlueSocket.getTxIndex(this.connection) == 0) {
                        final byte tempRev1 = BlueSocket.getBuffer(this.connection)[0];
                        final byte tempRev2 = BlueSocket.getBuffer(this.connection)[1];
                        // 65 and 70 are 'A' and 'F'. Once a header is parsed, txIndex is nonzero,
                        // so this test runs once per packet. A buffer that does not start with
                        // these bytes is dropped whole, and a later read must again put "AF" at
                        // offset 0.
                        if (((char)tempRev1 & 0xFF) == 65 && ((char)tempRev2 & 0xFF) == 70) {
                            final byte temp1 = BlueSocket.getBuffer(this.connection)[2];
                            final byte temp2 = BlueSocket.getBuffer(this.connection)[3];
                            SwipeUtils.logDebug("BlueSocket", StringHelper.startBuilder("lenH::").append(((char)temp1 & 0xFF)).append(">>>lenL::").append(((char)temp2 & 0xFF)).toString());
                            // 包头 "AF" 之后两字节为数据长度 高位在前
                            BlueSocket.setTxIndex(this.connection, ((char)temp2 & 0xFF) + (((char)temp1 & 0xFF) << 8));
                            SwipeUtils.logDebug("BlueSocket", "dataLen::".concat(String.valueOf(BlueSocket.getTxIndex(this.connection))));
                            // Six covers the two header bytes, the two length bytes, and the ETX
                            // and LRC that follow the content in OrderPacketBuilder's layout. A
                            // declared length of 0x00 0x10 = 16 therefore needs 22 bytes.
                            if (BlueSocket.getTxCount(this.connection) >= BlueSocket.getTxIndex(this.connection) + 6) {
                                BlueSocket.setWaiting(this.connection, true);
                            }
                            else {
                                BlueSocket.setWaiting(this.connection, false);
                            }
                        }
                        else {
                            BlueSocket.setTxIndex(this.connection, 0);
                            BlueSocket.setTxCount(this.connection, 0);
                        }
                    }
                    // Waiting is set only when the read that parsed the header already holds the
                    // whole packet. It is cleared here so the next packet starts with it false.
                    if (BlueSocket.isWaiting(this.connection)) {
                        BlueSocket.setWaiting(this.connection, false);
                        break;
                    }
                    // This branch handles a packet completed by a later read. txIndex is reset so
                    // the next header gets parsed. Bytes past the declared end stay counted in
                    // txCount and go out with this packet.
                    if (BlueSocket.getTxIndex(this.connection) != 0 && BlueSocket.getTxCount(this.connection) >= BlueSocket.getTxIndex(this.connection) + 6) {
                        BlueSocket.setTxIndex(this.connection, 0);
                        break;
                    }
                }

                // 数据包读取完成
                BlueSocket.lockTx(this.connection);

                BlueSocket.setTxIndex(this.connection, (int) (BlueSocket.getSessionStart(this.connection) + BlueSocket.getTxCount(this.connection)));
                if (BlueSocket.getBuffer(this.connection) != null) {
                    SwipeUtils.logDebug("BlueSocket", "iReadCnt::" + BlueSocket.getTxCount(this.connection));
                    // rxCount publishes the packet length. While it is nonzero, the read loop
                    // drops new input, so resetting txCount to 0 cannot let the next packet
                    // overwrite these bytes before the consumer clears rxCount.
                    BlueSocket.setRxCount(this.connection, BlueSocket.getTxCount(this.connection));
                    BlueSocket.setTxCount(this.connection, 0);
                    BlueSocket.setTxIndex(this.connection, 0);
                    BlueSocket.unlockTx(this.connection);
                }
            }
            catch (IOException ex) {
                SwipeUtils.logError("BlueSocket", StringHelper.startBuilder("IOException e").append(ex.toString()).toString());
                // Any read failure, including the end of stream raised above, clears the stream
                // and socket references and marks the connection disconnected and not ready. The
                // break then ends the thread, whether or not a listener is set.
                if (BlueSocket.getListener(this.connection) != null && !BlueSocket.isClosing(this.connection)) {
                    BlueSocket.clearInputStream(this.connection);
                    BlueSocket.clearOutputStream(this.connection);
                    BlueSocket.clearSocket(this.connection);
                    BlueSocket.setDisconnected(this.connection);
                    BlueSocket.setReady(this.connection, false);
                    break;
                }
                BlueSocket.clearInputStream(this.connection);
                BlueSocket.clearOutputStream(this.connection);
                BlueSocket.clearSocket(this.connection);
                BlueSocket.setDisconnected(this.connection);
                BlueSocket.setReady(this.connection, false);
                break;
            }
        }
    }
}
