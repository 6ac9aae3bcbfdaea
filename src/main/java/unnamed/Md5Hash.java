package unnamed;

public final class Md5Hash {
    private String hexDigits = "0123456789abcdef";
    private String wordToHex(int word) {
        String hex = "";
        for (int i = 0; i <= 3; i++) {
            hex = new StringBuffer(String.valueOf(hex)).append(hexDigits.charAt((word >> ((i << 3) + 4)) & 15)).append(hexDigits.charAt((word >> (i << 3)) & 15)).toString();
        }
        return hex;
    }

    private static int addUnsigned(int i, int i2) {
        return ((i & 0x7fffffff) + (i2 & 0x7fffffff)) ^ (i & -2147483648) ^ (i2 & -2147483648);
    }
    private int rotateAndAdd(int i, int i2, int i3, int i4, int i5, int i6) {
        i2 = addUnsigned(addUnsigned(i2, i), addUnsigned(i4, i6));
        return addUnsigned((i2 << i5) | (i2 >>> (32 - i5)), i3);
    }
    
    private int funcF(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        return rotateAndAdd((i2 & i3) | ((~ i2) & i4), i, i2, i5, i6, i7);
    }

    private int funcG(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        return rotateAndAdd((i2 & i4) | (i3 & (~ i4)), i, i2, i5, i6, i7);
    }

    private int funcH(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        return rotateAndAdd(i2 ^ (i3 ^ i4), i, i2, i5, i6, i7);
    }
    
    private int funcI(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        return rotateAndAdd(i3 ^ (i2 | (~ i4)), i, i2, i5, i6, i7);
    }
    
    public final String md5Hex(String str) {
        String mainStr = str;
        int blocks = (str.length() + 8 >> 6) + 1;
        int[] x = new int[blocks << 4];
        for (int i2 = 0; i2 < blocks << 4; i2++) {
            x[i2] = 0;
        }
        int i3;
        for (i3 = 0; i3 < mainStr.length(); i3++) {
            x[i3 >> 2] = x[i3 >> 2] | (mainStr.charAt(i3) << ((i3 % 4) * 8));
        }
        // Padding: 0x80 terminator and the bit length near the end of the last block
        x[i3 >> 2] = x[i3 >> 2] | (128 << ((i3 % 4) * 8));
        x[(blocks << 4) - 2] = mainStr.length() * 8;
        int i6 = 1732584193;
        int i7 = -271733879;
        int i8 = -1732584194;
        int i9 = 271733878;
        for (i3 = 0; i3 < x.length; i3 += 16) {
            int savedA = i6;
            int savedB = i7;
            int savedC = i8;
            int savedD = i9;
            i6 = funcF(i6, i7, i8, i9, x[i3 + 0], 7, -680876936);
            i9 = funcF(i9, i6, i7, i8, x[i3 + 1], 12, -389564586);
            i8 = funcF(i8, i9, i6, i7, x[i3 + 2], 17, 606105819);
            i7 = funcF(i7, i8, i9, i6, x[i3 + 3], 22, -1044525330);
            i6 = funcF(i6, i7, i8, i9, x[i3 + 4], 7, -176418897);
            i9 = funcF(i9, i6, i7, i8, x[i3 + 5], 12, 1200080426);
            i8 = funcF(i8, i9, i6, i7, x[i3 + 6], 17, -1473231341);
            i7 = funcF(i7, i8, i9, i6, x[i3 + 7], 22, -45705983);
            i6 = funcF(i6, i7, i8, i9, x[i3 + 8], 7, 1770035416);
            i9 = funcF(i9, i6, i7, i8, x[i3 + 9], 12, -1958414417);
            i8 = funcF(i8, i9, i6, i7, x[i3 + 10], 17, -42063);
            i7 = funcF(i7, i8, i9, i6, x[i3 + 11], 22, -1990404162);
            i6 = funcF(i6, i7, i8, i9, x[i3 + 12], 7, 1804603682);
            i9 = funcF(i9, i6, i7, i8, x[i3 + 13], 12, -40341101);
            i8 = funcF(i8, i9, i6, i7, x[i3 + 14], 17, -1502002290);
            i7 = funcF(i7, i8, i9, i6, x[i3 + 15], 22, 1236535329);
            i6 = funcG(i6, i7, i8, i9, x[i3 + 1], 5, -165796510);
            i9 = funcG(i9, i6, i7, i8, x[i3 + 6], 9, -1069501632);
            i8 = funcG(i8, i9, i6, i7, x[i3 + 11], 14, 643717713);
            i7 = funcG(i7, i8, i9, i6, x[i3 + 0], 20, -373897302);
            i6 = funcG(i6, i7, i8, i9, x[i3 + 5], 5, -701558691);
            i9 = funcG(i9, i6, i7, i8, x[i3 + 10], 9, 38016083);
            i8 = funcG(i8, i9, i6, i7, x[i3 + 15], 14, -660478335);
            i7 = funcG(i7, i8, i9, i6, x[i3 + 4], 20, -405537848);
            i6 = funcG(i6, i7, i8, i9, x[i3 + 9], 5, 568446438);
            i9 = funcG(i9, i6, i7, i8, x[i3 + 14], 9, -1019803690);
            i8 = funcG(i8, i9, i6, i7, x[i3 + 3], 14, -187363961);
            i7 = funcG(i7, i8, i9, i6, x[i3 + 8], 20, 1163531501);
            i6 = funcG(i6, i7, i8, i9, x[i3 + 13], 5, -1444681467);
            i9 = funcG(i9, i6, i7, i8, x[i3 + 2], 9, -51403784);
            i8 = funcG(i8, i9, i6, i7, x[i3 + 7], 14, 1735328473);
            i7 = funcG(i7, i8, i9, i6, x[i3 + 12], 20, -1926607734);
            i6 = funcH(i6, i7, i8, i9, x[i3 + 5], 4, -378558);
            i9 = funcH(i9, i6, i7, i8, x[i3 + 8], 11, -2022574463);
            i8 = funcH(i8, i9, i6, i7, x[i3 + 11], 16, 1839030562);
            i7 = funcH(i7, i8, i9, i6, x[i3 + 14], 23, -35309556);
            i6 = funcH(i6, i7, i8, i9, x[i3 + 1], 4, -1530992060);
            i9 = funcH(i9, i6, i7, i8, x[i3 + 4], 11, 1272893353);
            i8 = funcH(i8, i9, i6, i7, x[i3 + 7], 16, -155497632);
            i7 = funcH(i7, i8, i9, i6, x[i3 + 10], 23, -1094730640);
            i6 = funcH(i6, i7, i8, i9, x[i3 + 13], 4, 681279174);
            i9 = funcH(i9, i6, i7, i8, x[i3 + 0], 11, -358537222);
            i8 = funcH(i8, i9, i6, i7, x[i3 + 3], 16, -722521979);
            i7 = funcH(i7, i8, i9, i6, x[i3 + 6], 23, 76029189);
            i6 = funcH(i6, i7, i8, i9, x[i3 + 9], 4, -640364487);
            i9 = funcH(i9, i6, i7, i8, x[i3 + 12], 11, -421815835);
            i8 = funcH(i8, i9, i6, i7, x[i3 + 15], 16, 530742520);
            i7 = funcH(i7, i8, i9, i6, x[i3 + 2], 23, -995338651);
            i6 = funcI(i6, i7, i8, i9, x[i3 + 0], 6, -198630844);
            i9 = funcI(i9, i6, i7, i8, x[i3 + 7], 10, 1126891415);
            i8 = funcI(i8, i9, i6, i7, x[i3 + 14], 15, -1416354905);
            i7 = funcI(i7, i8, i9, i6, x[i3 + 5], 21, -57434055);
            i6 = funcI(i6, i7, i8, i9, x[i3 + 12], 6, 1700485571);
            i9 = funcI(i9, i6, i7, i8, x[i3 + 3], 10, -1894986606);
            i8 = funcI(i8, i9, i6, i7, x[i3 + 10], 15, -1051523);
            i7 = funcI(i7, i8, i9, i6, x[i3 + 1], 21, -2054922799);
            i6 = funcI(i6, i7, i8, i9, x[i3 + 8], 6, 1873313359);
            i9 = funcI(i9, i6, i7, i8, x[i3 + 15], 10, -30611744);
            i8 = funcI(i8, i9, i6, i7, x[i3 + 6], 15, -1560198380);
            i7 = funcI(i7, i8, i9, i6, x[i3 + 13], 21, 1309151649);
            i6 = funcI(i6, i7, i8, i9, x[i3 + 4], 6, -145523070);
            i9 = funcI(i9, i6, i7, i8, x[i3 + 11], 10, -1120210379);
            i8 = funcI(i8, i9, i6, i7, x[i3 + 2], 15, 718787259);
            i7 = funcI(i7, i8, i9, i6, x[i3 + 9], 21, -343485551);
            i6 = addUnsigned(i6, savedA);
            i7 = addUnsigned(i7, savedB);
            i8 = addUnsigned(i8, savedC);
            i9 = addUnsigned(i9, savedD);
        }
        return new StringBuffer(String.valueOf(wordToHex(i6))).append(wordToHex(i7)).append(wordToHex(i8)).append(wordToHex(i9)).toString();
    }
}
