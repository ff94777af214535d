/*
 * Checks RDSNextInputView's rules on a view built in code and filled through setValue: a minimum
 * length passed to validate, blank text, the e-mail form with surrounding spaces, and telephone
 * numbers.
 */
package it.rds.rdsnext.mobile.common.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RDSNextInputViewTest {

    private RDSNextInputView input(String text) {
        RDSNextInputView view = new RDSNextInputView(RuntimeEnvironment.getApplication());
        view.initUI("hint", 0, true);
        view.setValue(text);
        return view;
    }

    @Test
    public void minimumLengthIsTheOneAsked() {
        // Four characters fail a minimum of five and five pass, so the bound is inclusive.
        assertFalse(input("abcd").validate(5));
        assertTrue(input("abcde").validate(5));
        // Text of only spaces fails the default check.
        assertFalse(input("   ").validate());
    }

    @Test
    public void emailAndPhoneRules() {
        assertTrue(input(" mario.rossi@example.com ").validateAsEmail());
        assertFalse(input("mario.rossi@").validateAsEmail());
        assertFalse(input("").validateAsEmail());
        // A plus, spaces and a hyphen are accepted in a number, while five digits and digits mixed
        // with letters are not.
        assertTrue(input("+39 333 123-4567").validateAsTelephone());
        assertFalse(input("12345").validateAsTelephone());
        assertFalse(input("333abc4567").validateAsTelephone());
    }
}
