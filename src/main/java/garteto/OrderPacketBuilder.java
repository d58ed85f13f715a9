package garteto;

public final class OrderPacketBuilder {

    /**
     * 构造数据包
     *
     * <p>
     * 包头 "AF" + 长度(2 字节 BCD) + '/' + 命令(3 字节) + 数据内容 + ETX(0x03) + LRC 校验码
     *
     * <p>
     * 长度为数据内容长度加 4；LRC 为长度至数据内容各字节的异或值
     */
    public static byte[] buildPackage(char command, char subCommand, char sequence, byte[] data) {
        int cmdLength = 0;

        if (data != null) {
            cmdLength = data.length;
        }

        // '/' 与三个命令字节共 4 字节
        int contentLength = cmdLength + 4;
        String lenH = contentLength + "";

        int len1 = lenH.length();
        for (int i = len1; i < 4; ++i) {
            lenH = StringHelper.concat("0", lenH);
        }
        char[] eye = SwipeUtils.bytesToChars(SwipeUtils.hexToBytes(lenH));
        char h = eye[0];
        char l = eye[1];

        byte[] strBytes = SwipeUtils.stringToBytes(new StringBuilder().append(h).append(l).append('/').append(command).append(subCommand).append(sequence).toString());
        int strBytesLen = strBytes.length;

        int dataLen = 0;
        if (data != null) {
            dataLen = data.length;
        }
        byte[] ifBuf = new byte[strBytesLen + dataLen];
        System.arraycopy(strBytes, 0, ifBuf, 0, strBytesLen);

        if (data != null) {
            System.arraycopy(data, 0, ifBuf, strBytesLen, dataLen);
        }

        // LRC 校验
        char cLrc = SwipeUtils.checksum(ifBuf);
        String s = "cLrc::" + cLrc + ">>>(int) cLrc::" + ((int) cLrc);
        SwipeUtils.logDebug("AFPackageOrder", s);

        byte[] packageData = SwipeUtils.stringToBytes("AF");

        // 包头
        int packageLen = 0;
        // 包头+包数据
        int tLen = packageData.length;
        int totalLen = tLen + strBytesLen;

        packageLen = totalLen + dataLen;

        totalLen = packageLen;
        // 结束符与LRC校验码
        byte[] tailBytes = SwipeUtils.stringToBytes("\u0003".concat(String.valueOf(cLrc)));
        int tailLen = tailBytes.length;
        packageLen = totalLen + tailLen;
        byte[] destBytes = new byte[packageLen];

        // 包头
        System.arraycopy(packageData, 0, destBytes, 0, tLen);
        // 长度与命令
        System.arraycopy(strBytes, 0, destBytes, tLen, strBytesLen);
        // 体数据
        if (data != null) {
            System.arraycopy(data, 0, destBytes, tLen + strBytesLen, dataLen);
        }

        System.arraycopy(tailBytes, 0, destBytes, totalLen, tailLen);

        return destBytes;
    }

}
