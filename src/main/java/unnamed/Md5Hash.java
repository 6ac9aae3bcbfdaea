/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex digits. md5Hex packs the
 * characters into 32-bit words lowest byte first, adds the padding byte and bit length, then runs
 * four rounds over each 16-word block through funcF to funcI. Those four functions share
 * rotateAndAdd and the wraparound adder addUnsigned.
 */
package unnamed;

public final class Md5Hash {
    private String hexDigits = "0123456789abcdef";
    /**
     * Writes the word's four bytes lowest first, each as two hex digits: 0x04030201 becomes
     * "01020304".
     */
    private String wordToHex(int word) {
        String hex = "";
        for (int i = 0; i <= 3; i++) {
            hex = new StringBuffer(String.valueOf(hex)).append(hexDigits.charAt((word >> ((i << 3) + 4)) & 15)).append(hexDigits.charAt((word >> (i << 3)) & 15)).toString();
        }
        return hex;
    }

    /**
     * Adds the low 31 bits of each value, then XORs in both top bits, which gives the 32-bit
     * wraparound sum; 0x80000000 + 0x80000000 yields 0.
     */
    private static int addUnsigned(int x, int y) {
        return ((x & 0x7fffffff) + (y & 0x7fffffff)) ^ (x & -2147483648) ^ (y & -2147483648);
    }
    /**
     * One MD5 step: a plus f, the message word and the round constant, rotated left by s bits,
     * then plus b.
     */
    private int rotateAndAdd(int f, int a, int b, int x, int s, int t) {
        a = addUnsigned(addUnsigned(a, f), addUnsigned(x, t));
        return addUnsigned((a << s) | (a >>> (32 - s)), b);
    }
    
    /**
     * Round 1 takes bits of c where b is set and bits of d elsewhere.
     */
    private int funcF(int a, int b, int c, int d, int x, int s, int t) {
        return rotateAndAdd((b & c) | ((~ b) & d), a, b, x, s, t);
    }

    /**
     * Round 2 takes bits of b where d is set and bits of c elsewhere.
     */
    private int funcG(int a, int b, int c, int d, int x, int s, int t) {
        return rotateAndAdd((b & d) | (c & (~ d)), a, b, x, s, t);
    }

    /**
     * Round 3 takes the XOR of b, c and d.
     */
    private int funcH(int a, int b, int c, int d, int x, int s, int t) {
        return rotateAndAdd(b ^ (c ^ d), a, b, x, s, t);
    }
    
    /**
     * Round 4 mixes c with b OR NOT d.
     */
    private int funcI(int a, int b, int c, int d, int x, int s, int t) {
        return rotateAndAdd(c ^ (b | (~ d)), a, b, x, s, t);
    }
    
    public final String md5Hex(String str) {
        // Counts the 64-byte blocks needed for the text, the 0x80 byte and the 8-byte length: 3
        // characters give 1 block, and 56 give (64 >> 6) + 1 = 2.
        int blocks = (str.length() + 8 >> 6) + 1;
        int[] x = new int[blocks << 4];
        for (int i = 0; i < blocks << 4; i++) {
            x[i] = 0;
        }
        int i;
        for (i = 0; i < str.length(); i++) {
            // Character i goes into byte i % 4 of word i / 4, so bytes are packed lowest first.
            x[i >> 2] = x[i >> 2] | (str.charAt(i) << ((i % 4) * 8));
        }
        // Padding: 0x80 terminator and the bit length near the end of the last block
        x[i >> 2] = x[i >> 2] | (128 << ((i % 4) * 8));
        // The bit count goes in the second-to-last word of the last block, and the final word
        // stays 0.
        x[(blocks << 4) - 2] = str.length() * 8;
        // These are the standard MD5 initial state words.
        int a = 1732584193;
        int b = -271733879;
        int c = -1732584194;
        int d = 271733878;
        // Each pass handles one 16-word block, applying the standard shift amounts and constants
        // in order.
        for (i = 0; i < x.length; i += 16) {
            // The starting state is saved so the block's result can be added back to it.
            int savedA = a;
            int savedB = b;
            int savedC = c;
            int savedD = d;
            a = funcF(a, b, c, d, x[i + 0], 7, -680876936);
            d = funcF(d, a, b, c, x[i + 1], 12, -389564586);
            c = funcF(c, d, a, b, x[i + 2], 17, 606105819);
            b = funcF(b, c, d, a, x[i + 3], 22, -1044525330);
            a = funcF(a, b, c, d, x[i + 4], 7, -176418897);
            d = funcF(d, a, b, c, x[i + 5], 12, 1200080426);
            c = funcF(c, d, a, b, x[i + 6], 17, -1473231341);
            b = funcF(b, c, d, a, x[i + 7], 22, -45705983);
            a = funcF(a, b, c, d, x[i + 8], 7, 1770035416);
            d = funcF(d, a, b, c, x[i + 9], 12, -1958414417);
            c = funcF(c, d, a, b, x[i + 10], 17, -42063);
            b = funcF(b, c, d, a, x[i + 11], 22, -1990404162);
            a = funcF(a, b, c, d, x[i + 12], 7, 1804603682);
            d = funcF(d, a, b, c, x[i + 13], 12, -40341101);
            c = funcF(c, d, a, b, x[i + 14], 17, -1502002290);
            b = funcF(b, c, d, a, x[i + 15], 22, 1236535329);
            a = funcG(a, b, c, d, x[i + 1], 5, -165796510);
            d = funcG(d, a, b, c, x[i + 6], 9, -1069501632);
            c = funcG(c, d, a, b, x[i + 11], 14, 643717713);
            b = funcG(b, c, d, a, x[i + 0], 20, -373897302);
            a = funcG(a, b, c, d, x[i + 5], 5, -701558691);
            d = funcG(d, a, b, c, x[i + 10], 9, 38016083);
            c = funcG(c, d, a, b, x[i + 15], 14, -660478335);
            b = funcG(b, c, d, a, x[i + 4], 20, -405537848);
            a = funcG(a, b, c, d, x[i + 9], 5, 568446438);
            d = funcG(d, a, b, c, x[i + 14], 9, -1019803690);
            c = funcG(c, d, a, b, x[i + 3], 14, -187363961);
            b = funcG(b, c, d, a, x[i + 8], 20, 1163531501);
            a = funcG(a, b, c, d, x[i + 13], 5, -1444681467);
            d = funcG(d, a, b, c, x[i + 2], 9, -51403784);
            c = funcG(c, d, a, b, x[i + 7], 14, 1735328473);
            b = funcG(b, c, d, a, x[i + 12], 20, -1926607734);
            a = funcH(a, b, c, d, x[i + 5], 4, -378558);
            d = funcH(d, a, b, c, x[i + 8], 11, -2022574463);
            c = funcH(c, d, a, b, x[i + 11], 16, 1839030562);
            b = funcH(b, c, d, a, x[i + 14], 23, -35309556);
            a = funcH(a, b, c, d, x[i + 1], 4, -1530992060);
            d = funcH(d, a, b, c, x[i + 4], 11, 1272893353);
            c = funcH(c, d, a, b, x[i + 7], 16, -155497632);
            b = funcH(b, c, d, a, x[i + 10], 23, -1094730640);
            a = funcH(a, b, c, d, x[i + 13], 4, 681279174);
            d = funcH(d, a, b, c, x[i + 0], 11, -358537222);
            c = funcH(c, d, a, b, x[i + 3], 16, -722521979);
            b = funcH(b, c, d, a, x[i + 6], 23, 76029189);
            a = funcH(a, b, c, d, x[i + 9], 4, -640364487);
            d = funcH(d, a, b, c, x[i + 12], 11, -421815835);
            c = funcH(c, d, a, b, x[i + 15], 16, 530742520);
            b = funcH(b, c, d, a, x[i + 2], 23, -995338651);
            a = funcI(a, b, c, d, x[i + 0], 6, -198630844);
            d = funcI(d, a, b, c, x[i + 7], 10, 1126891415);
            c = funcI(c, d, a, b, x[i + 14], 15, -1416354905);
            b = funcI(b, c, d, a, x[i + 5], 21, -57434055);
            a = funcI(a, b, c, d, x[i + 12], 6, 1700485571);
            d = funcI(d, a, b, c, x[i + 3], 10, -1894986606);
            c = funcI(c, d, a, b, x[i + 10], 15, -1051523);
            b = funcI(b, c, d, a, x[i + 1], 21, -2054922799);
            a = funcI(a, b, c, d, x[i + 8], 6, 1873313359);
            d = funcI(d, a, b, c, x[i + 15], 10, -30611744);
            c = funcI(c, d, a, b, x[i + 6], 15, -1560198380);
            b = funcI(b, c, d, a, x[i + 13], 21, 1309151649);
            a = funcI(a, b, c, d, x[i + 4], 6, -145523070);
            d = funcI(d, a, b, c, x[i + 11], 10, -1120210379);
            c = funcI(c, d, a, b, x[i + 2], 15, 718787259);
            b = funcI(b, c, d, a, x[i + 9], 21, -343485551);
            a = addUnsigned(a, savedA);
            b = addUnsigned(b, savedB);
            c = addUnsigned(c, savedC);
            d = addUnsigned(d, savedD);
        }
        // The digest is a, b, c and d in that order, each written lowest byte first.
        return new StringBuffer(String.valueOf(wordToHex(a))).append(wordToHex(b)).append(wordToHex(c)).append(wordToHex(d)).toString();
    }
}
