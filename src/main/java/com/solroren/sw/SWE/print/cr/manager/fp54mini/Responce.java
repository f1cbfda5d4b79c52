/*
 * Wraps a response byte array in a ByteBuffer and lets subclasses read fields from it one after
 * another. Every getter copies its width of bytes from the shared buffer position and advances it,
 * so a subclass constructor must call the getters in exactly the order the fields appear in the
 * data. Multi-byte numbers are decoded little-endian, and strings go through a byte-to-char
 * mapping.
 */
package com.solroren.sw.SWE.print.cr.manager.fp54mini;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Responce {
    private ByteBuffer mBuffer;

    /**
     * Конструктор
     *
     * @param bytes данные
     */
    public Responce(byte[] bytes) {
        // The wrapped buffer starts at position 0; reading past its end makes a getter throw
        // BufferUnderflowException.
        mBuffer = ByteBuffer.wrap(bytes);
    }

    /**
     * Извлекает строку
     *
     * @param len длина строки в байтах
     */
    protected String getString(int len) {
        byte[] bytes = new byte[len];
        mBuffer.get(bytes, 0, bytes.length);

        // All len bytes are consumed, padding included, and each byte becomes one char, so a
        // 20-byte field yields a 20-char string.
        return convert(bytes, len);
    }

    /**
     * Извлекает long (little-endian)
     */
    protected long getLong() {
        byte[] bytes = new byte[8];
        mBuffer.get(bytes, 0, bytes.length);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /**
     * Извлекает int (little-endian)
     */
    protected int getInt() {
        byte[] bytes = new byte[4];
        mBuffer.get(bytes, 0, bytes.length);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Извлекает short (little-endian)
     */
    protected int getShort() {
        byte[] bytes = new byte[2];
        mBuffer.get(bytes, 0, bytes.length);
        // The value is read as a signed short and widened, so bytes FF FF give -1 rather than
        // 65535.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * Извлекает byte
     */
    protected byte getByte() {
        byte[] bytes = new byte[1];
        mBuffer.get(bytes, 0, bytes.length);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).get();
    }

    /**
     * конвертация кирилицы
     *
     * @param array массив байт на конвертацию
     * @param size  размер массива
     * @return строка
     */
    protected String convert(byte[] array, int size) {
        // Bytes below 0x80 pass through unchanged, eight listed bytes map to fixed chars, and any
        // other byte b maps to 0x0400 + b - 0xB0, so 0xC0 gives U+0410. size must not exceed
        // array.length.
        StringBuilder builder = new StringBuilder(size);
        char character;
        for (int i = 0; i < size; i++) {
            int b = array[i] & 0xFF;
            if (b < 0x80) {
                character = (char) b;
            } else if (b == (0xB3)) {
                character = (char) 0x0456;
            } else if (b == (0xB2)) {
                character = (char) 0x0406;
            } else if (b == (0xBF)) {
                character = (char) 0x0457;
            } else if (b == (0xAF)) {
                character = (char) 0x0407;
            } else if (b == (0xBA)) {
                character = (char) 0x0454;
            } else if (b == (0xAA)) {
                character = (char) 0x0404;
            } else if (b == (0xB4)) {
                character = (char) 0x0491;
            } else if (b == (0xA5)) {
                character = (char) 0x0490;
            } else {
                character = (char) (0x0400 + b - 0xB0);
            }
            builder.append(character);
        }
        return builder.toString();
    }
}
