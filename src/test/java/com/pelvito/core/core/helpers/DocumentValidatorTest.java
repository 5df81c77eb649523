/*
 * Checks the NIF and NIE validators on sample identifiers. A correct control letter passes in
 * either case. A wrong letter, seven digits, a leading minus sign, an unknown NIE prefix letter,
 * null or an empty string all fail.
 */
package com.pelvito.core.core.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DocumentValidatorTest {

    @Test
    public void nifAndNieControlLetters() {
        assertTrue(DocumentValidator.validateNIF("12345678Z"));
        assertTrue(DocumentValidator.validateNIF("12345678z"));
        assertFalse(DocumentValidator.validateNIF("12345678A"));
        assertFalse(DocumentValidator.validateNIF("1234567Z"));
        assertFalse(DocumentValidator.validateNIF("-1234567Z"));
        assertFalse(DocumentValidator.validateNIF(null));
        // X1234567 -> 01234567, 1234567 % 23 = 19 -> 'L'
        assertTrue(DocumentValidator.validateNIE("X1234567L"));
        assertFalse(DocumentValidator.validateNIE("A1234567L"));
        assertFalse(DocumentValidator.validateNIE(""));
    }
}
