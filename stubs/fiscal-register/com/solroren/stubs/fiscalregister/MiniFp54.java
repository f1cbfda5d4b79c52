/*
 * Stand-in for the MINI-FP54 fiscal register (a Bluetooth serial device). It runs on the two
 * streams of the serial link: it reads the app's request frames (type 0x1B, length, command code
 * and data, CRC-16/CCITT), checks their CRC, records each command and answers with an
 * acknowledgement frame (0x06) that echoes the command code and carries the data the command
 * asks for: the status (whether a receipt is open), the cashier password table, the cash in the
 * till (kept from the cash-in and cash-out commands) and an X1 report. It does no fiscal work.
 */
package com.solroren.stubs.fiscalregister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiniFp54 {

    public static final int CMD_ADD_ARTICLE = 0x3330;
    public static final int CMD_SALE = 0x4F31;
    public static final int CMD_PAY_RECEIPT = 0x4F32;
    public static final int CMD_CLOSE_RECEIPT = 0x4F34;
    public static final int CMD_CASH_IN_OUT = 0x4F36;
    public static final int CMD_OPEN_RECEIPT = 0x4F38;
    public static final int CMD_REGISTER_CASHIER = 0x4F42;
    public static final int CMD_REPORT = 0x4F43;
    public static final int CMD_GET_TABLE = 0x3031;
    public static final int CMD_X1_REPORT = 0x3730;
    public static final int CMD_STATUS = 0x4753;

    private static final int REQUEST = 0x1B;
    private static final int ACK = 0x06;
    private static final int CASHIER_PASSWORD = 0x3021;
    private static final int X1_REPORT_SIZE = 427;

    /** A command the register got: its code and its data. */
    public static class Command {
        public final int code;
        public final byte[] data;

        Command(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
    }

    private final List<Command> mCommands = Collections.synchronizedList(new ArrayList<>());
    private long mCash;
    private boolean mReceiptOpen;

    /** Serves a new link of the app on a thread of its own until the app closes it. */
    public void connect(InputStream fromApp, OutputStream toApp) {
        Thread thread = new Thread(() -> serve(fromApp, toApp), "MINI-FP54 stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public List<Command> getCommands() {
        synchronized (mCommands) {
            return new ArrayList<>(mCommands);
        }
    }

    public List<Command> getCommands(int code) {
        List<Command> result = new ArrayList<>();
        for (Command command : getCommands()) {
            if (command.code == code)
                result.add(command);
        }
        return result;
    }

    /** The cash in the till, in hundredths. */
    public synchronized long getCash() {
        return mCash;
    }

    private void serve(InputStream in, OutputStream out) {
        try {
            while (true) {
                int type = in.read();
                if (type < 0)
                    return;
                int len = readByte(in) | (readByte(in) << 8);
                byte[] frame = new byte[3 + len];
                frame[0] = (byte) type;
                frame[1] = (byte) len;
                frame[2] = (byte) (len >> 8);
                for (int i = 0; i < len; i++)
                    frame[3 + i] = (byte) readByte(in);
                int crc = readByte(in) | (readByte(in) << 8);
                if (type != REQUEST || crc != crc16(frame, frame.length) || len < 2)
                    continue;
                int code = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
                byte[] data = new byte[len - 2];
                System.arraycopy(frame, 5, data, 0, data.length);
                mCommands.add(new Command(code, data));
                reply(out, code, answer(code, data));
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            throw new IOException("end of stream");
        return b;
    }

    private synchronized byte[] answer(int code, byte[] data) {
        ByteBuffer buffer;
        switch (code) {
            case CMD_STATUS:
                return new byte[]{(byte) (mReceiptOpen ? 0x20 : 0), 0, 0, 0};
            case CMD_GET_TABLE:
                return ByteBuffer.allocate(4).putInt(CASHIER_PASSWORD).array();
            case CMD_OPEN_RECEIPT:
                mReceiptOpen = true;
                return new byte[0];
            case CMD_CLOSE_RECEIPT:
            case CMD_PAY_RECEIPT:
                mReceiptOpen = false;
                return new byte[0];
            case CMD_CASH_IN_OUT:
                long sum = 0;
                for (int i = 5; i >= 1; i--)
                    sum = (sum << 8) | (data[i] & 0xFF);
                mCash += data[0] == 0 ? sum : -sum;
                return new byte[0];
            case CMD_X1_REPORT:
                if (data.length > 0 && data[0] == 1) {
                    buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                    buffer.putInt(1).putInt(0).putLong(mCash);
                    return buffer.array();
                }
                return new byte[X1_REPORT_SIZE];
            default:
                return new byte[0];
        }
    }

    private static void reply(OutputStream out, int code, byte[] data) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int len = data.length + 2;
        frame.write(ACK);
        frame.write(len & 0xFF);
        frame.write((len >> 8) & 0xFF);
        frame.write((code >> 8) & 0xFF);
        frame.write(code & 0xFF);
        frame.write(data);
        byte[] bytes = frame.toByteArray();
        int crc = crc16(bytes, bytes.length);
        frame.write(crc & 0xFF);
        frame.write((crc >> 8) & 0xFF);
        out.write(frame.toByteArray());
        out.flush();
    }

    /** CRC-16/CCITT: polynomial 0x1021, initial value 0xFFFF. */
    static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }
}
