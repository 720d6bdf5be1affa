/*
 * Decodes byte data with a key into a string through one shared StringCipher instance.
 */
package com.alrira.handfululk;

import obfuscation.runtime.text.codec.cipher.StringCipher;

public final class StringDecoder {

    private static final StringCipher decoder = new StringCipher();

    public static String decode(byte[] data, byte[] key) {
        return decoder.decrypt(data, key);
    }

}
