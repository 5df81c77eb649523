/*
 * Validates Spanish NIF and NIE numbers: a NIE is turned into NIF form by swapping its leading X,
 * Y or Z for 0, 1 or 2, then the ninth character must match the table letter at the first eight
 * digits modulo 23.
 */
package com.pelvito.core.core.helpers;

public class DocumentValidator {

    private static char[] CONTROL_CHARACTERS = new char[]{'T', 'R', 'W', 'A', 'G', 'M', 'Y', 'F', 'P', 'D', 'X', 'B', 'N', 'J', 'Z', 'S', 'Q', 'V', 'H', 'L', 'C', 'K', 'E'};

    public static String nie2nif(String nie) {
        char firstNIECharacter = nie.toUpperCase().charAt(0);
        StringBuilder nif = new StringBuilder(nie);
        switch (firstNIECharacter) {
            case 'X':
                nif.replace(0, 1, "0");
                break;
            case 'Y':
                nif.replace(0, 1, "1");
                break;
            case 'Z':
                nif.replace(0, 1, "2");
                break;
            default:
                throw new IllegalArgumentException("Invalid NIE");
        }
        return nif.toString();
    }

    public static boolean validateNIF(String nif) {
        try {
            if (nif.length() != 9) {
                return false;
            }
            long idNumber = Long.parseLong(nif.substring(0, 8));
            // Example: for 12345678Z, 12345678 % 23 = 14, and index 14 holds 'Z', so it passes.
            return (CONTROL_CHARACTERS[(int) (idNumber % 23)] == Character.toUpperCase(nif.charAt(8)));
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean validateNIE(String nie) {
        try {
            // Null, empty or non-X/Y/Z input throws inside nie2nif and is caught here as false.
            return validateNIF(nie2nif(nie));
        } catch (Exception ex) {
            return false;
        }
    }
}
