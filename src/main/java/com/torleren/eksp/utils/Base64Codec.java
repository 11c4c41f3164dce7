/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back, using two
 * lookup tables built once in the static block. encode packs each 3 input bytes into 4 table
 * characters and pads a 1- or 2-byte tail. decode first compacts out whitespace, then turns each
 * 4-character group into 3 bytes and checks padding only in the last group. decode signals
 * malformed input by returning null rather than throwing.
 */
package com.torleren.eksp.utils;

public final class Base64Codec {

    private static char padding = '=';
    /**
     * Indexed by ASCII code; -1 marks characters outside the alphabet, which is what isBase64Char
     * tests for.
     */
    private static byte[] decodeTable = new byte[128];
    /**
     * Maps each 6-bit value from 0 to 63 to its alphabet character.
     */
    private static char[] encodeTable = new char[64];

    static {

        int i;
        int j;
        for (i = 0; i < 128; i++) {
            decodeTable[i] = (byte) -1;
        }

        // The values are 'A'–'Z' for 0–25, 'a'–'z' for 26–51 and '0'–'9' for 52–61, then '+' for
        // 62 and '/' for 63.
        for (i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }
        for (i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }
        for (i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }
    private static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }
    private static boolean isPadding(char c) {
        return (c == padding);
    }
    private static boolean isBase64Char(char c) {
        // The c < 128 test keeps non-ASCII characters from indexing past the end of the 128-entry
        // table.
        return (c < 128 && decodeTable[c] != -1);
    }

    public static String encode(byte[] s) {
        if (s == null)
            return null;

        int bits = s.length * 8;
        if (bits == 0) {
            return "";
        } else {
            int i;
            int j;
            int k = 0;
            // left is 0, 8 or 16: the bits left over after whole 3-byte groups. For example, 5
            // bytes give size 1 and left 16, so the output has 8 characters.
            int left = bits % 24;
            int size = bits / 24;
            i = (left != 0 ? (size + 1) * 4 : size * 4);
            char[] encodedChars = new char[i];

            byte x1, x2, x3;
            int i1, i2, i3, i4;
            for (i = j = 0; i < size; i++) {
                x1 = s[j++];
                x2 = s[j++];
                x3 = s[j++];

                int low_four_x2 = (x2 & 0xf);
                int low_two_x1 = (x1 & 0x3);

                // For a negative byte, >> copies the sign bit into the top bits; the XOR clears
                // those bits in the low byte and the byte cast drops the rest, so i1 stays in 0–63
                // (0xFF gives 63).
                i1 = (byte) (((x1 & 0xff80) == 0) ? (x1 >> 2) : ((x1 >> 2) ^ 0xc0));
                i2 = (byte) (((x2 & 0xff80) == 0) ? (x2 >> 4) : ((x2 >> 4) ^ 0xf0));
                i3 = (byte) (((x3 & 0xff80) == 0) ? (x3 >> 6) : ((x3 >> 6) ^ 0xfc));
                i4 = x3 & 0x3f;

                encodedChars[k++] = encodeTable[i1];
                encodedChars[k++] = encodeTable[i2 | (low_two_x1 << 4)];
                encodedChars[k++] = encodeTable[i3 | (low_four_x2 << 2)];

                encodedChars[k++] = encodeTable[i4];
            }

            // A 1-byte tail gives two characters and '=='. For example, 77 encodes as 'T' (77 >> 2
            // = 19) and 'Q' ((77 & 3) << 4 = 16), giving "TQ==".
            if (left == 8) {
                x1 = s[j];
                int low_two_bits_x1 = (x1 & 3);

                i1 = (byte) (((x1 & 0xff80) == 0) ? (x1 >> 2) : ((x1 >> 2) ^ 0xc0));
                encodedChars[k++] = encodeTable[i1];
                encodedChars[k++] = encodeTable[(low_two_bits_x1 << 4)];
                encodedChars[k++] = padding;
                encodedChars[k++] = padding;
            } else if (left == 16) {
                x1 = s[j];
                x2 = s[j + 1];
                int low_four_bits_x2 = (x2 & 0xf);
                int low_two_bits_x1 = (x1 & 0x3);

                i1 = (byte) (((x1 & 0xff80) == 0) ? (x1 >> 2) : ((x1 >> 2) ^ 0xc0));
                i2 = (byte) (((x2 & 0xff80) == 0) ? (x2 >> 4) : ((x2 >> 4) ^ 0xf0));
                encodedChars[k++] = encodeTable[i1];
                encodedChars[k++] = encodeTable[i2 | (low_two_bits_x1 << 4)];
                encodedChars[k++] = encodeTable[(low_four_bits_x2 << 2)];
                encodedChars[k++] = padding;
            }

            return new String(encodedChars);
        }
    }

    public static byte[] decode(String s) {
        if (s == null)
            return null;

        char[] base64Data = s.toCharArray();
        // Whitespace is dropped before the length check, so line-wrapped input still counts as
        // whole 4-character groups.
        int len = removeWhitespace(base64Data);
        // A length that is not a multiple of 4 yields null, and empty or all-whitespace input
        // yields an empty array.
        if (len % 4 != 0) {
            return null;
        }
        int numberQuadruple = len / 4;
        if (numberQuadruple == 0) {
            return new byte[0];
        }


        byte[] decodedData = new byte[numberQuadruple * 3];
        byte b1 = 0;
        byte b2 = 0;
        byte b3 = 0;
        byte b4 = 0;
        char d1 = 0;
        char d2 = 0;
        char d3 = 0;
        char d4 = 0;
        int i;
        int dataIndex = 0;
        int encodedIndex = 0;
        // Every group but the last must be four alphabet characters, so a '=' before the final
        // group returns null.
        for (i = 0; i < numberQuadruple - 1; i++) {

            if (!isBase64Char(d1 = base64Data[dataIndex++])
                    || !isBase64Char(d2 = base64Data[dataIndex++])
                    || !isBase64Char(d3 = base64Data[dataIndex++])
                    || !isBase64Char(d4 = base64Data[dataIndex++])) {
                return null;
            }

            b1 = decodeTable[d1];
            b2 = decodeTable[d2];
            b3 = decodeTable[d3];
            b4 = decodeTable[d4];
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
        }

        // After the loop, i is numberQuadruple - 1 and encodedIndex is i * 3. The last group is
        // read separately so that its padding can be checked.
        if (!isBase64Char(d1 = base64Data[dataIndex++])
                || !isBase64Char(d2 = base64Data[dataIndex++])) {
            return null;
        }

        b1 = decodeTable[d1];
        b2 = decodeTable[d2];

        d3 = base64Data[dataIndex++];
        d4 = base64Data[dataIndex++];
        if (!isBase64Char(d3) || !isBase64Char(d4)) {
            // 'xx==' carries one byte and needs the unused low four bits of b2 to be zero. For
            // example, "TQ==" gives 19 << 2 | 16 >> 4 = 77.
            if (isPadding(d3) && isPadding(d4)) {
                if ((b2 & 0xf) != 0) {
                    return null;
                }

                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);

                return tmp;
            } else if (!isPadding(d3) && isPadding(d4)) {
                b3 = decodeTable[d3];
                if ((b3 & 0x3) != 0) {
                    return null;
                }

                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                tmp[encodedIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                return tmp;
            } else {
                return null;
            }
        }

        b3 = decodeTable[d3];
        b4 = decodeTable[d4];
        decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
        decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
        decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);

        return decodedData;
    }
    /*
     * remove WhiteSpace from MIME containing encoded Base64 data.
     *
     * @param data  the char array of base64 data (with WS)
     * @return      the new length
     */
    private static int removeWhitespace(char[] data) {
        if (data == null)
            return 0;

        // Compacts in place: non-whitespace characters move to the front and characters past the
        // returned length are left unchanged, so callers read only up to that length.
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }
}
