/*
 * Carries one request/reply exchange with a fiscal printer over Bluetooth. cmd_do_command_all puts
 * the command code in front of the payload, and takePacketOut frames the bytes with a type byte, a
 * little-endian length and a CRC16 before writing them. operation() then polls analize(), which
 * reads bytes into bufferIn and pulls out one CRC-checked frame at a time into packetInBUF.
 * Acknowledgement frames steer the loop: final, keep-waiting, more-chunks and the two error kinds.
 * Reply payloads gather in resultdata, and the outcome is left in lasterror and lastCommandOk for the
 * caller.
 */
package com.solroren.sw.SWE.print.cr.manager;

import android.os.SystemClock;

import com.solroren.sw.SWE.print.cr.SynchronizedBluetooth;
import com.solroren.sw.SWE.print.cr.enums.FiscalErrors;
import com.solroren.sw.SWE.print.cr.utils.ArraysHelper;
import com.solroren.sw.SWE.print.cr.utils.CRC16;
import com.solroren.sw.core.util.Hex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

class MiniFP54Job {
    private static final boolean DEBUG = false;

    private static final Logger LOG = Logger.getLogger(MiniFP54Job.class);

    /**
     * Once the read position passes this many bytes, analize() shifts unread input back to the
     * start of bufferIn.
     */
    private static final int SKIP_BLOCK_SIZE = 0x100;
    private static final int BUF_IN_SIZE = 0x8000;
    private static final int RES_DATA_SIZE = 0x10000;
    private static final int MAX_PACKET_SIZE = 0x4000;
    /**
     * Space for the largest payload plus five framing bytes: type, two length bytes and two CRC
     * bytes.
     */
    private static final int BUF_PACK_SIZE = MAX_PACKET_SIZE + 5;
    private static final int BUF_OUT_SIZE = MAX_PACKET_SIZE + 5;
    private static final int CMD_BUF_SIZE = 250;
    /**
     * Milliseconds operation() waits without a recognised reply before giving up with ERR_TIMEOUT.
     */
    private static final int PACKET_TIMEOUT = 5000;

    /**
     * Raw input. Unread bytes lie in [startIn, endIn); analize() consumes from startIn and
     * gotTheByte() appends at endIn.
     */
    private byte[] bufferIn = new byte[BUF_IN_SIZE];
    private int startIn, endIn;
    private int startOut = 0, endOut = 0;
    private byte[] packetInBUF = new byte[BUF_PACK_SIZE];
    private int packetInLEN;
    private byte packetInID;
    /**
     * packetInGiven means analize() may parse a new frame, and packetInREADY means packetInBUF
     * holds an accepted one. The two alternate, so at most one frame is held at a time.
     */
    private boolean packetInREADY = false;
    private boolean packetInGiven = false;

    // Раздел с ошибками
    // Ошибки, которые могут возникнуть в ходе работы с фискальным регистратором
    public static final int ERR_WHILE_OPEN = 0x66;
    public static final int ERR_BUSY = 0x67;
    public static final int ERR_PORT_NOT_OPEN = 0x68;
    public static final int ERR_TIMEOUT = 0x69;
    public static final int ERR_PORT_ISCLOSED = 0x6A;
    public static final int ERR_PORT_ISOPEN = 0x6B;
    public static final int ERR_CLOSING = 0x6C;
    public static final int ERR_PASSSYMB = 0x6D;
    public static final int ERR_INVALID_SUB = 0x6E;
    public static final int ERR_DATA_SEND = 0x65;
    public static final int ERR_UNKNOWN = 0xFF;
    public static final int ERR_NO_ERROR = 0x00;
    /**
     * Device error bytes are added to these offsets, so error byte 5 in a P_NAC0 reply becomes
     * 0x105 and in a P_NAC1 reply becomes 0x205.
     */
    public static final int ERR_GOT_NAC0 = 0x100;
    public static final int ERR_GOT_NAC1 = 0x200;

    public static final byte P_REQ = 0x1B;     //Запрос (от компьютера к ФР)
    private static final byte P_ACK0 = 0x06;    //Подтверждение (от ФР к компьютеру)
    private static final byte P_CAN = 0x18;     //Запрос прерывания (от компьютера к ФР). Применяется, например, если компьютер не получил по какой-либо причине кадр данных и в дальнейшем не желает его принимать. После получения кадра с таким идентификатором ФР прекращает всю текущую работу и переходит в режим ожидания кадра с идентификатором P_REQ
    private static final byte P_REP = 0x05;
    private static final byte P_ACK1 = 0x16;    //Подтверждение фрагментированной передачи (от компьютеру к ФР)
    private static final byte P_ACK2 = 0x1D;    //Пачка готова (от ФР к компьютеру)
    private static final byte P_NAC0 = 0x15;    //Отрицательное подтверждение (от ФР к компьютеру).
    private static final byte P_NEXT = 0x0C;    //Запрос ответной пачки данных (от компьютера к ФР)
    private static final byte P_NAC1 = 0x04;    //Команда от ФР не выполнена

    /**
     * Results of analize(); operation() retries at once on ANAL_CRC and ANAL_LEN.
     */
    private static final byte ANAL_OK = 0;
    private static final byte ANAL_TOOSMALL = 1;
    private static final byte ANAL_NOTENOUGH = 2;
    private static final byte ANAL_CRC = 3;
    private static final byte ANAL_ACT = 4;
    private static final byte ANAL_LEN = 5;
    private int lasterror;
    private boolean lastCommandOk;
    public int resultdatacur;
    /**
     * Payload bytes gathered from P_ACK0, P_ACK2 and NAC frames; resultdatacur is the fill level
     * and is reset to 0 at the start of each command.
     */
    public byte[] resultdata = new byte[RES_DATA_SIZE];
    int lastEnd = 0;

    private boolean portIsOpen = false;
    /**
     * Set for the whole exchange; a command started while it is set fails with ERR_BUSY and sends
     * nothing.
     */
    private AtomicBoolean commandInProgress = new AtomicBoolean(false);
    private SynchronizedBluetooth bluetooth = new SynchronizedBluetooth();

    public MiniFP54Job() {
        startIn = endIn = 0;
    }

    /**
     * Resets the result cursor, stores the open result as lasterror and refreshes lastCommandOk;
     * closePort follows the same steps.
     */
    public void openPort(String port) {
        resultdatacur = 0;
        lasterror = openPortEx(port);
        make_error();
    }

    public void closePort() {
        resultdatacur = 0;
        lasterror = closePortEx();
        make_error();
    }

    public boolean isConnected() {
        return portIsOpen;
    }

    /**
     * Needs an open port and no command in progress, otherwise it sets ERR_PORT_NOT_OPEN or
     * ERR_BUSY. Setting packetInGiven drops any frame still held from before, so only a reply to
     * this request can be accepted.
     */
    public void cmd_do_command_all(byte type, short code, byte[] data, int datalen) {
        byte[] indata = new byte[CMD_BUF_SIZE];
        if (portIsOpen) {
            if (commandInProgress.compareAndSet(false, true)) {
                resultdatacur = 0;
                packetInGiven = true;
                lasterror = ERR_NO_ERROR;
                int ptr = 0;
                // The code goes high byte first, so 0x4F34 is written 4F 34; the payload follows
                // at offset 2 and is framed with length datalen + 2.
                if (code != 0) {
                    indata[ptr++] = (byte)(code >>> 8);
                    indata[ptr++] = (byte)code;
                }
                if (datalen != 0) {
                    ArraysHelper.memcpy(indata, data, ptr, 0, datalen);
                }
                if (lasterror == ERR_NO_ERROR) {
                    takePacketOut(indata, datalen + ptr, type);
                }
                if (lasterror == ERR_NO_ERROR) {
                    operation(code);
                }
                commandInProgress.set(false);
            } else {
                lasterror = ERR_BUSY;
            }
        } else {
            lasterror = ERR_PORT_NOT_OPEN;
        }
        // lastCommandOk is refreshed on every path, including busy and port-closed, so callers can
        // always test isLastCommandOk().
        make_error();
        if (lasterror != FiscalErrors.NO_ERROR.getErrorCode()) {
            LOG.error(FiscalErrors.getErrorDescription(lasterror));
        }
    }

    /**
     * Loops until a final acknowledgement, a negative acknowledgement or the timeout. The timer
     * restarts on P_ACK1, P_ACK2 and unknown frame types, so a long multi-chunk reply can run past
     * PACKET_TIMEOUT in total.
     */
    private void operation(int code) {
        byte anal;
        long ct;
        ct = getTickCount();
        while (true) {
            anal = analize();
            // The timeout is checked before the result of analize() is used, so a frame that
            // completes just after the deadline is ignored.
            if ((getTickCount() - ct) > PACKET_TIMEOUT) {
                lasterror = ERR_TIMEOUT;
                break;
            }
            if (anal == ANAL_CRC) {
                continue;
            }
            if (anal == ANAL_LEN) {
                continue;
            }
            // When a command code was sent, replies start with a two-byte code echo; ptr = 2 makes
            // appendResultData skip it.
            int ptr = 0;
            if (code != 0) {
                int lcod = (packetInBUF[0] << 8) + (packetInBUF[1] & 0xFF); //ответные пакеты с фр всегда big-endian
                ptr = 2;
                // пакет с кодом 0x4552 принимается при любой команде
                if (lcod != 0x4552 && lcod != code)
                    destroyPacketIn();
            }
            if (packetInREADY) {
                switch (packetInID) {
                    case P_ACK0:
                        LOG.debug("P_ACK0");
                        appendResultData(ptr);
                        destroyPacketIn();
                        return;
                    case P_ACK1:
                        LOG.debug("P_ACK1");
                        destroyPacketIn();
                        ct = getTickCount();
                        continue;
                    // Stores this chunk, acknowledges it with an empty P_NEXT frame to ask for the
                    // next one, and keeps waiting.
                    case P_ACK2:
                        LOG.debug("P_ACK2");
                        appendResultData(ptr);
                        destroyPacketIn();
                        takePacketOut(null, 0, P_NEXT);
                        ct = getTickCount();
                        continue;
                    case P_NAC0:
                        LOG.debug("P_NAC0");
                        // The first payload byte after the code echo is the device's error number;
                        // the payload is still copied to resultdata.
                        lasterror = (packetInBUF[ptr] & 0xFF) + ERR_GOT_NAC0; //код ошибки фискального регистратора
                        appendResultData(ptr);
                        destroyPacketIn();
                        return;
                    case P_NAC1:
                        LOG.debug("P_NAC1");
                        lasterror = (packetInBUF[ptr] & 0xFF) + ERR_GOT_NAC1; //код ошибки фискального регистратора
                        appendResultData(ptr);
                        destroyPacketIn();
                        return;
                    default:
                        destroyPacketIn();
                        ct = getTickCount();
                        break;
                }
            }
        }
    }

    /**
     * Copies the frame payload from ptr onward, clamped to the space left in resultdata. For
     * example, packetInLEN 10 with ptr 2 appends 8 bytes, and nothing is appended once the buffer
     * is full.
     */
    private void appendResultData(int ptr) {
        int len = Math.min(packetInLEN - ptr, RES_DATA_SIZE - resultdatacur);
        if (len > 0) {
            ArraysHelper.memcpy(resultdata, packetInBUF, resultdatacur, ptr, len);
            resultdatacur += len;
        }
    }

    /**
     * Writes one frame: type, length low then high byte, data, then the CRC16 of the first datalen
     * + 3 bytes, low byte first. Three data bytes make an 8-byte frame; P_NEXT with no data makes
     * 5.
     */
    private void takePacketOut(byte[] data, int datalen, byte type) {
        int crc16;
        byte[] packetOutBUF = new byte[BUF_OUT_SIZE];
        byte[] temp = new byte[BUF_OUT_SIZE];
        if (datalen != 0) {
            ArraysHelper.memcpy(temp, data, datalen);
        }
        packetOutBUF[0] = type;
        packetOutBUF[1] = (byte)datalen;
        packetOutBUF[2] = (byte)(datalen >>> 8);
        if (datalen != 0) {
            ArraysHelper.memcpy(packetOutBUF, temp, 3, 0, datalen);
        }
        crc16 = CRC16.crc16(packetOutBUF, datalen + 3);
        packetOutBUF[datalen + 3] = (byte)crc16;
        packetOutBUF[datalen + 4] = (byte)(crc16 >> 8);
        startOut = 0;
        endOut = 0 + 5 + datalen;
        byte[] out = new byte[endOut - startOut];
        ArraysHelper.memcpy(out, packetOutBUF, endOut - startOut);
        bluetooth.write(out);
        DEBUG("write: " + Hex.toHexString(packetOutBUF, endOut - startOut));
    }

    // Разбор входного буфера: пакет = идентификатор (1 байт), длина (2 байта), данные, CRC16 (2 байта)
    private byte analize() {
        int lastBeg;
        byte paketID;
        int paketLEN;
        readFromPort();
        // Moves the unread tail to the front of bufferIn so endIn stays well below BUF_IN_SIZE.
        if (startIn >= SKIP_BLOCK_SIZE) {
            if (endIn != startIn) {
                ArraysHelper.memcpy(bufferIn, bufferIn, startIn, (endIn - startIn));
            }
            endIn -= startIn;
            startIn = 0;
        }
        if (packetInGiven) {
            if ((endIn - startIn) > 4) {
                lastBeg = startIn;
                paketID = bufferIn[lastBeg];
                paketLEN = (bufferIn[lastBeg + 1] & 0xFF) + ((bufferIn[lastBeg + 2] & 0xFF) << 8);
                // An impossible length means the read position is not at a frame start; it
                // advances one byte to resync.
                if (paketLEN > MAX_PACKET_SIZE) {
                    startIn++; // false packet, skip only one byte
                    return ANAL_LEN;
                }
                // Waits for the whole frame: four payload bytes need nine buffered bytes from
                // lastBeg.
                if (paketLEN <= ((endIn - lastBeg) - 5)) {
                    int crc16 = (bufferIn[lastBeg + 3 + paketLEN] & 0xFF) + ((bufferIn[lastBeg + 4 + paketLEN] & 0xFF) << 8);
                    // CRC16 считается по идентификатору, длине и данным
                    byte[] datar = new byte[paketLEN + 1 + 2];
                    ArraysHelper.memcpy(packetInBUF, bufferIn, lastBeg + 3, paketLEN);
                    ArraysHelper.memcpy(datar, bufferIn, lastBeg, paketLEN + 1 + 2);
                    int crc16r = CRC16.crc16(datar, paketLEN + 1 + 2);

                    if (crc16r == crc16) {
                        packetInID = paketID;
                        packetInLEN = paketLEN;
                        if (paketLEN > 0) {
                            ArraysHelper.memcpy(packetInBUF, bufferIn, lastBeg + 3, paketLEN);
                        }
                        // Consumes the frame; any following bytes stay buffered for the next call.
                        startIn = lastBeg + paketLEN + 5;
                        packetInGiven = false;
                        packetInREADY = true;
                        DEBUG("analize: " + Hex.toHexString(packetInBUF, paketLEN));
                        return ANAL_OK;
                    } else {
                        startIn++; //false packet, skip 1 byte
                        return ANAL_CRC;
                    }
                } else
                    return ANAL_NOTENOUGH;
            } else
                return ANAL_TOOSMALL;
        } else
            return ANAL_ACT;
    }

    /**
     * Connects only if not already open. A failed connect leaves portIsOpen false and reports
     * ERR_WHILE_OPEN.
     */
    private int openPortEx(String address) {
        if (!portIsOpen) {
            if (!bluetooth.connect(address)) {
                return ERR_WHILE_OPEN;
            }
            portIsOpen = true;
            return ERR_NO_ERROR;
        } else
            return ERR_PORT_ISOPEN;
    }

    /**
     * portIsOpen is cleared only when disconnect succeeds; otherwise ERR_CLOSING is reported and
     * the port counts as open.
     */
    private int closePortEx() {
        if (portIsOpen) {
            if (bluetooth.disconnect()) {
                portIsOpen = false;
                return ERR_NO_ERROR;
            } else
                return ERR_CLOSING;
        } else
            return ERR_PORT_ISCLOSED;
    }

    /**
     * Releases the held frame so analize() may parse the next one.
     */
    private void destroyPacketIn() {
        packetInREADY = false;
        packetInGiven = true;
    }

    /**
     * Reads one byte at a time until available() reports zero or a read returns zero bytes, so
     * each call takes everything currently pending.
     */
    private void readFromPort() {
        byte[] data = new byte[1];
        int bytesread;
        boolean loop;
        loop = true;
        while (loop) {
            int available = bluetooth.available();
            if (available != 0) {
                bytesread = bluetooth.readByte(data);
                gotTheByte(data[0]);
            } else {
                bytesread = 0;
            }
            loop = bytesread != 0;
        }
    }

    /**
     * At the last index endIn stops advancing, so further bytes overwrite that slot until
     * analize() compacts the buffer.
     */
    private void gotTheByte(byte newb) {
        bufferIn[endIn] = newb;
        if (endIn != BUF_IN_SIZE - 1) {
            ++endIn;
        }
    }

    /**
     * Returns the time since boot in milliseconds from SystemClock; operation()
     * compares differences of this value with PACKET_TIMEOUT.
     */
    private long getTickCount() {
        return SystemClock.elapsedRealtime();
    }

    private void DEBUG(String str) {
        if (DEBUG) {
            LOG.debug(str);
        }
    }

    // Установить лог ошибок
    public void make_error() {
        lastCommandOk = lasterror == 0;
    }

    public int getLastError() {
        return lasterror;
    }

    public void setLastError(int error) {
        lasterror = error;
    }

    public boolean isLastCommandOk() {
        return lastCommandOk;
    }

    public void setLastCommandOk(boolean ok) {
        lastCommandOk = ok;
    }

    public byte[] getResultData() {
        return resultdata;
    }

    public int getResultDataCur() {
        return resultdatacur;
    }
}
