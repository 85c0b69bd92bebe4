/*
 * Signs a response body with BrokerSignature and checks that verify accepts the result only from
 * the Signature header and only for the same body.
 */
package net.syronix.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BrokerSignatureTest {
    private final BrokerSignature signature = new BrokerSignature();

    @Test
    public void anAnswerVerifiesOnlyWithTheSignatureOfItsOwnBody() {
        String body = "{\"brokers\":[]}";
        String signed = signature.sign(body);

        // Passes with the value in upper case, so the check ignores the letter case of the
        // signature.
        assertTrue(signature.verify(Map.of("Signature", List.of(signed.toUpperCase())), body));
        // The body differs, so verify fails even with the unchanged signature.
        assertFalse(signature.verify(Map.of("signature", List.of(signed)), "{\"brokers\":[{}]}"));
        assertFalse(signature.verify(Map.of("ETag", List.of(signed)), body));
    }
}
