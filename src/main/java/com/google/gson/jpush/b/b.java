/*
 * Moves a reader from one peek code to another. A reader of type h does this through its own o()
 * call. Any other reader has its field i read, filled from a.access$5500 when it is zero, and then
 * rewritten 13 to 9, 12 to 8 or 14 to 10; any other code is rejected.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.bind.h;
import com.google.gson.jpush.internal.u_2;

final class b extends u_2 {
    private static final String[] z;

    static {
        String[] strings = new String[4];
        String[] encodedStrings = {"", "", "", ""};
        for (int index = 0; index < encodedStrings.length; index++) {
            char[] encodedChars = encodedStrings[index].toCharArray();
            int len = encodedChars.length;
            int charIndex = 0;
            // XOR each char with a repeating five-value key
            do {
                int keyIndex = charIndex % 5;
                encodedChars[charIndex] = (char) (encodedChars[charIndex]
                        ^ (keyIndex == 0 ? 84 : keyIndex == 1 ? 111 : keyIndex == 2 ? 27 : keyIndex == 3 ? 11 : 63));
                charIndex++;
            } while (len > charIndex);
            strings[index] = new String(encodedChars).intern();
        }
        z = strings;
    }

    b() {
    }

    @Override // com.google.gson.jpush.internal.u_2
    public final void a(a reader) {
        if (reader instanceof h) {
            ((h) reader).o();
            return;
        }
        int p = reader.i;
        // Zero in i is not used as a code; the value that a.access$5500 returns takes its place.
        if (p == 0) {
            p = a.access$5500(reader);
        }
        if (p == 13) {
            reader.i = 9;
        } else if (p == 12) {
            reader.i = 8;
        } else if (p == 14) {
            reader.i = 10;
        } else {
            // Any other code throws, with the z strings joined around the reader's f(),
            // access$7000, u() and q() values.
            throw new IllegalStateException(new StringBuilder(z[1]).append(reader.f()).append(z[0]).append(a.access$7000(reader)).append(z[2]).append(reader.u()).append(z[3]).append(reader.q()).toString());
        }
    }
}
