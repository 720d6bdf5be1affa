// Stand-in for the string obfuscator's runtime: it deciphers nothing, so every hidden string stays hidden.
package obfuscation.runtime.text.codec.cipher;

public class StringCipher {
    public String decrypt(byte[] data, byte[] key) {
        return "";
    }
}
