/*
 * Bridges the native trading core to Java certificate handling. Every static callback except
 * certificateValidate looks up the current terminal through Terminal.peekInstance() and forwards
 * signing, decryption, lookup, import or deletion to one CertificateStore file, keys.dat, under
 * the app data path. When no instance is found, the callback returns null, 0 or false. Client keys
 * follow a fixed order: generateKeys creates an RSA pair sized by the native key type, hands it to
 * native code with setKeys and then connects. Later, certificateStore, called with a certificate
 * buffer, reads the current private key blob, closes the native keys and files the certificate
 * with that blob. Public instance methods expose listing, import, export, deletion and PKCS#12
 * inspection to other Java callers.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import net.syronix.tools.Journal;
import net.syronix.tools.Keep;
import net.syronix.ui.Publisher;

import unnamed.ByteBufferInputStream;
import unnamed.CertificateInfo;
import unnamed.CryptoSetup;
import unnamed.PathUtils;

//+------------------------------------------------------------------+
//| Class for support functions with certificates                    |
//+------------------------------------------------------------------+
@Keep
@SuppressWarnings("unused")
public abstract class TerminalCertificates extends TerminalNetwork {

    private final CertificateStore certStore;

    public TerminalCertificates(Context context) {
        // The store file is keys.dat appended to the data path. When PathUtils yields no path, the
        // store is built with a null path instead of the constructor failing.
        StringBuilder path = PathUtils.getDataPath(context);
        if (path != null)
            path.append("keys.dat");
        certStore = new CertificateStore(path == null ? null : path.toString());
    }

    //+------------------------------------------------------------------+
    //| Callbacks from native part                                       |
    //+------------------------------------------------------------------+

    @Keep
    private static byte[] certificateDataSign(long login, String issuer, byte[] data) {
        // Signing is left entirely to the store, keyed by login and issuer. Null goes back to
        // native code when no terminal instance exists.
        TerminalCertificates terminal = Terminal.peekInstance();
        if (terminal == null)
            return null;

        return terminal.certStore.sign(login, issuer, data);
    }

    /**
     * Same pattern as certificateDataSign, except that the store decrypts the data for the login
     * and issuer pair.
     */
    private static byte[] certificateDecrypt(long login, String issuer, byte[] data) {
        TerminalCertificates terminal = Terminal.peekInstance();
        if (terminal == null)
            return null;

        return terminal.certStore.decrypt(login, issuer, data);
    }

    /**
     * The login is looked up under its lowercase hex alias, the same key certificateGet(long)
     * uses. For example, login 255 becomes "ff", and a negative login is read as unsigned, so -1
     * becomes "ffffffffffffffff".
     */
    private static boolean certificateExist(long login) {
        TerminalCertificates terminal = Terminal.peekInstance();
        if (terminal == null)
            return false;

        return terminal.certStore.getCertificate(Long.toHexString(login)) != null;
    }

    /**
     * Imports a PKCS#12 container from the buffer with the given password and passes on the
     * store's long result. A result of 0 here also means there was no terminal instance.
     */
    private static long certificateGet(String password, ByteBuffer data) {
        TerminalCertificates terminal = Terminal.peekInstance();
        if (terminal == null)
            return 0;

        return terminal.certStore.importPkcs12Buffer(password, data);
    }

    /**
     * Returns the DER encoding of the certificate stored under the login's hex alias. A missing
     * certificate publishes event 1011 before returning null, while an encoding failure is only
     * journaled.
     */
    @Keep
    private static byte[] certificateGet(long login) {
        TerminalCertificates terminal = Terminal.peekInstance();
        if (terminal == null)
            return null;

        Certificate cert = terminal.certStore.getCertificate(Long.toHexString(login));
        if (cert == null) {
            Publisher.publish(1011);
            return null;
        }

        try {
            return cert.getEncoded();
        } catch (CertificateEncodingException e) {
            Journal.add("Terminal", "Can't encode certificate: %1$s", e.getMessage());
            return null;
        }
    }

    /**
     * Null terminal, certificate or password gives 0. The certificate is parsed first, so a
     * malformed buffer returns 0 without touching the native keys. Only then is the private key
     * blob read, before keysClose is called, so the blob is captured before the native key state
     * is closed.
     */
    @Keep
    private static long certificateStore(String password, ByteBuffer certificate, ByteBuffer keys) {
        TerminalCertificates terminal = Terminal.peekInstance();
        if (terminal == null || certificate == null || password == null)
            return 0;

        InputStream certStream = new ByteBufferInputStream(certificate);
        X509Certificate cert;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X509");
            cert = (X509Certificate) factory.generateCertificate(certStream);

        } catch (CertificateException e) {
            Journal.add("Terminal", "Certificate exception: %1$s", e.getMessage());
            return 0;
        }

        byte[] privKeyBlob = terminal.getCurrentKey();
        terminal.keysClose();

        return terminal.certStore.addClientCertificate(password, cert, privKeyBlob);
    }

    /**
     * Needs no terminal instance. It parses one X.509 certificate from the buffer and checks the
     * byte-reversed signature over data with SHA1withRSA and that certificate's public key. A
     * parse error or any of the three signature failures is journaled and gives false.
     */
    private static boolean certificateValidate(ByteBuffer cert, byte[] data, byte[] signedHash) {
        InputStream certStream = new ByteBufferInputStream(cert);
        X509Certificate x509Certificate;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            x509Certificate = (X509Certificate) cf.generateCertificate(certStream);

        } catch (CertificateException ex) {
            Journal.add("Terminal", "Certificate exception: %1$s", ex.getMessage());
            return false;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(x509Certificate);
            sig.update(data);

            // the signature arrives with its bytes in reverse order
            byte[] reverseSign = new byte[signedHash.length];
            // Index i lands at length-1-i, so a 3-byte signature {a,b,c} becomes {c,b,a}.
            for (int i = 0; i < signedHash.length; i++)
                reverseSign[signedHash.length - i - 1] = signedHash[i];

            return sig.verify(reverseSign);

        } catch (NoSuchAlgorithmException ex) {
            Journal.add("Terminal", "Can't obtain signature instance: %1$s", ex.getMessage());
        } catch (SignatureException ex) {
            Journal.add("Terminal", "Can't check signature: %1$s", ex.getMessage());
        } catch (InvalidKeyException ex) {
            Journal.add("Terminal", "Invalid key: %1$s", ex.getMessage());
        }
        return false;
    }

    private native void keysClose();

    private native boolean setKeys(String password, byte[] pubKey, byte[] priKey);

    private native byte[] getCurrentKey();

    private native int getKeyType();

    public native void accountHasPassword(boolean isNotEmpty);

    /**
     * Always reports ready, so this layer adds no setup step before a connection.
     */
    @Override
    protected boolean prepareConnection() {
        return true;
    }

    /**
     * The password is checked only after the pair is generated, so a null or empty password
     * discards a fresh pair and returns without any journal entry.
     */
    public void generateKeys(String password) {
        CryptoSetup.prepare();
        KeyPair pair;
        try {
            KeyPairGenerator kpg;
            // Key size follows the native key type: AUTH_RSA1024 gives 1024 bits and AUTH_RSA2048
            // gives 2048. Any other value returns without generating keys or connecting.
            switch (getKeyType()) {
                case AUTH_RSA1024:
                    kpg = KeyPairGenerator.getInstance("RSA");
                    kpg.initialize(1024);
                    break;
                case AUTH_RSA2048:
                    kpg = KeyPairGenerator.getInstance("RSA");
                    kpg.initialize(2048);
                    break;
                default:
                    return;
            }
            pair = kpg.genKeyPair();

        } catch (NoSuchAlgorithmException e) {
            Journal.add("Terminal", "Can't generate key pair: %1$s", e.getMessage());
            return;
        }

        if (pair == null || TextUtils.isEmpty(password))
            return;

        // The public key goes in X.509 SubjectPublicKeyInfo encoding and the private key in
        // PKCS#8, the standard getEncoded formats for RSA keys. networkConnect runs only when
        // native code accepts the pair.
        if (!setKeys(password, pair.getPublic().getEncoded(), pair.getPrivate().getEncoded())) {
            Journal.add("Terminal", "Can't set current key pair");
            return;
        }

        networkConnect();
    }

    //+------------------------------------------------------------------+
    //| Delete account certificates                                      |
    //+------------------------------------------------------------------+
    private static boolean certificatesDelete(long login, String server) {
        // Short-circuit evaluation means that without a terminal instance the store is never
        // touched and false is returned.
        TerminalCertificates terminal = Terminal.peekInstance();
        return terminal != null && terminal.certStore.removeAccountCertificates(login, server);
    }

    /**
     * Key type codes that generateKeys compares with the value from getKeyType().
     */
    private static final int AUTH_RSA1024 = 1;
    private static final int AUTH_RSA2048 = 2;

    //+------------------------------------------------------------------+
    //| Returns certificate info                                         |
    //+------------------------------------------------------------------+
    public boolean certificateGetInfo(InputStream certificate, String password, List<CertificateInfo> params) {
        // password must be non-null, because toCharArray is called on it. Entries are appended to
        // params, which keeps whatever it already held. True means the container loaded, even when
        // no alias added an entry.
        try {
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            p12.load(certificate, password.toCharArray());

            Enumeration aliases = p12.aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String)aliases.nextElement();
                Certificate[] chain = p12.getCertificateChain(alias);
                // Aliases with no chain, such as certificate-only entries, are skipped. For the
                // rest, only the first chain element, the end-entity certificate, is reported with
                // its alias.
                if (chain == null || chain.length <= 0) {
                    continue;
                }

                X509Certificate info = (X509Certificate)chain[0];
                params.add(new CertificateInfo(alias, info));
            }
            return true;

        } catch (KeyStoreException ex) {
            // Each failure is journaled with its exception class name and turned into false, so no
            // exception reaches the caller.
            Journal.add("KeyStore", "Can't open storage: %1$s (%2$s)", ex.getMessage(), ex.getClass().getSimpleName());
            return false;
        }catch (CertificateException ex) {
            Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", ex.getMessage(), ex.getClass().getSimpleName());
            return false;
        } catch (NoSuchAlgorithmException ex) {
            Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", ex.getMessage(), ex.getClass().getSimpleName());
            return false;
        } catch (IOException ex) {
            Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", ex.getMessage(), ex.getClass().getSimpleName());
            return false;
        }
    }
    //+------------------------------------------------------------------+
    //| Delete certificates                                              |
    //+------------------------------------------------------------------+
    public boolean certificatesDelete(String issuer) {
        // This wrapper and the three below pass straight to the store with no checks of their own,
        // so results and failures are the store's.
        return certStore.deleteCertificate(issuer);
    }
    //+------------------------------------------------------------------+
    //| Export certificates                                              |
    //+------------------------------------------------------------------+
    public boolean certificatesExport(OutputStream stream, String issuer, String password) throws ExportException {
        return certStore.exportCertificate(stream, issuer, password);
    }
    //+------------------------------------------------------------------+
    //| Returns certificates list                                        |
    //+------------------------------------------------------------------+
    public boolean certificatesGet(List<CertificateInfo> result) {
        return certStore.listCertificates(result);
    }
    //+------------------------------------------------------------------+
    //| Import certificates                                              |
    //+------------------------------------------------------------------+
    public boolean certificatesImport(InputStream stream, String issuer, String password) {
        return certStore.importPkcs12(stream, issuer, password);
    }

    public static native String certToken();

    public static class ExportException extends Exception {}

}
