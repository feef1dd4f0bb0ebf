/*
 * Builds random passwords of a given length, using a SecureRandom for each character.
 */
package com.cylerix.util.misc;

import java.security.SecureRandom;
import java.util.Random;

public class PasswordGenerator {
    public static char[] generatePassword(int passwordLength) {
        Random rand = new SecureRandom();
        char [] passwordArray = new char[passwordLength];
        // each character is drawn from a-z, A-Z and 0-9
        for (int r = 0, i = 0; r < passwordLength; r++) {
            // Masking the sign bit keeps the value non-negative before % 62, giving 0 to 61. For
            // example, 30 lands in the upper-case band and becomes 'A'+4, which is 'E'.
            i = (rand.nextInt() & 0x7fffffff) % 62;
            if (i < 26) {
                passwordArray[r] = (char)('a' + i);
            } else if (i < 52) {
                passwordArray[r] = (char)('A' + (i-26));
            } else {
                passwordArray[r] = (char)('0' + (i-52));
            }
        }
        return passwordArray;
    }
}
