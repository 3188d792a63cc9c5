/*
 * Plain JUnit tests with no Android runner. Each Utils validator is probed at its edges and with
 * null, which must return false rather than throw.
 */
package com.pelnevo.farmer.account;

import com.pelnevo.farmer.utils.Utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The checks the account screens rest on (utils/Utils): a password of 6 to 16 letters or digits,
 * a mainland mobile number, an e-mail address, all digits.
 */
public class AccountRulesTest {

    @Test
    public void passwordsAreSixToSixteenLettersOrDigits() {
        assertTrue(Utils.checkPassword("abc123"));
        assertTrue(Utils.checkPassword("A1f7C8v4E5h8X5n1"));
        // Five characters is one short of the minimum; the 16-character string above passes and
        // the 17-character one below fails.
        assertFalse(Utils.checkPassword("abc12"));
        assertFalse(Utils.checkPassword("A1h9L7t3R9p5K3q5l"));
        assertFalse(Utils.checkPassword("abc-123"));
        // Chinese characters count as neither letters nor digits, so the password is rejected even
        // though it has six ASCII characters.
        assertFalse(Utils.checkPassword("密码abc123"));
        assertFalse(Utils.checkPassword(null));
    }

    @Test
    public void phonesAreElevenDigitsFromOneThreeToOneNine() {
        assertTrue(Utils.checkPhone("13912345678"));
        // After the leading 1, the second digit must be 3 to 9, so a number starting 12 fails.
        assertFalse(Utils.checkPhone("12912345678"));
        assertFalse(Utils.checkPhone("1391234567"));
        assertFalse(Utils.checkPhone("139123456789"));
        assertFalse(Utils.checkPhone(null));
        assertTrue(Utils.isNum("0086"));
        assertFalse(Utils.isNum("a@b.cn"));
        // An empty string is not treated as all digits.
        assertFalse(Utils.isNum(""));
    }

    @Test
    public void emailsHaveANameAnAtAndADottedDomain() {
        assertTrue(Utils.checkEmail("reader@example.com"));
        assertTrue(Utils.checkEmail("li.ming+books@mail.example.com.cn"));
        // The domain needs at least one dot, so "example" on its own is rejected.
        assertFalse(Utils.checkEmail("reader@example"));
        assertFalse(Utils.checkEmail("reader.example.com"));
        assertFalse(Utils.checkEmail("reader@@example.com"));
        assertFalse(Utils.checkEmail("read er@example.com"));
        assertFalse(Utils.checkEmail(null));
    }
}
