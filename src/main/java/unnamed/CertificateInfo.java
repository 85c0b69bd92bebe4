/*
 * Holds the display data of one stored client certificate, all read once in the constructor by
 * parsing the subject and issuer distinguished names into maps.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * A client certificate as the certificate lists show it: its alias in the store and the names of
 * its subject and issuer.
 */
public class CertificateInfo {
    public final String name;
    public final String subjectCn;
    public final String subjectOu;
    public final String issuerCn;

    public CertificateInfo(String alias, X509Certificate certificate) {
        // The subject is parsed once and read twice, for CN and OU; the issuer gives only its CN.
        Map<String, String> subject = DistinguishedNameParser.parse(certificate.getSubjectDN().toString());
        this.name = alias;
        this.subjectCn = subject.get("CN");
        this.subjectOu = subject.get("OU");
        this.issuerCn = DistinguishedNameParser.parse(certificate.getIssuerDN().toString()).get("CN");
    }

    /** The subject's common name, as the lists show it. */
    @Override
    public String toString() {
        return subjectCn;
    }
}
