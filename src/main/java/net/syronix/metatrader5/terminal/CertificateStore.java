package net.syronix.metatrader5.terminal;

import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.ByteBufferInputStream;
import unnamed.CertificateInfo;
import unnamed.DistinguishedNameParser;

/**
 * Keeps certificate and private-key entries in a KeyStore of the default type, stored in the file
 * at location and protected by TerminalCertificates.certToken(). Entry aliases are hex certificate
 * serials.
 */
public class CertificateStore
{
   private String                   location;
   private KeyStore                 keyStore;

   /**
    * KeyStore instance loader
    */
   private static abstract class KeyStoreLoader implements Runnable
   {
      /**
       * Stays null when KeyStore.getInstance fails.
       */
      protected KeyStore keyStore = null;
   }

   public CertificateStore(String path)
   {
      location = path;
      if (path == null)
      {
         Journal.add("KeyStore","invalid store location");
         this.createEmptyKeyStore();
         return;
      }

      File file = new File(path);
      // The file is read only when the setting equals 500, and saveKeyStore writes that value only
      // after a successful store. Any other value falls through to the empty-store replacement
      // below.
      if (Settings.getInt("Certificates.Version", -1) == 500)
      {
         // this is a new certificate store
         if (!file.exists())
         {
            this.createEmptyKeyStore();
            this.saveKeyStore();
         }
         else
            keyStore = this.loadKeyStore(file, TerminalCertificates.certToken());
      }
      // Reached when no store was loaded: the version setting is not 500, the load failed, or the
      // join was interrupted. The new empty store is saved over the file at location, so its
      // previous entries are lost.
      if (keyStore == null && this.createEmptyKeyStore())
      {
         this.saveKeyStore();
         Journal.add("KeyStore","deleted due security reasons");
      }
   }

   /**
    * Creates new empty key store instance
    */
   private boolean createEmptyKeyStore()
   {
      try
      {
         KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
         // Loading with a null stream initializes an empty in-memory store. setEntry and store
         // fail on a KeyStore that was never loaded.
         ks.load(null, null);
         keyStore = ks;
         return true;
      }
      catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e)
      {
         Journal.add("KeyStore", "Can't create keystore: %1$s", e.getMessage());
      }
      return false;
   }

   /**
    * Get private key by account login
    */
   private PrivateKey getPrivateKey(long login, String password)
   {
      try
      {
         KeyStore.PrivateKeyEntry entry = this.getPrivateKeyEntry(Long.toHexString(login), password);
         return entry == null ? null : entry.getPrivateKey();
      }
      catch (TerminalCertificates.ExportException e)
      {
         return null;
      }
   }

   /**
    * Creates new KeyStore instance and loads data.
    *
    * @param file Key store file
    * @param password Key store password
    */
   private KeyStore loadKeyStore(final File file, final String password)
   {
      KeyStoreLoader runnable = new KeyStoreLoader()
      {
         @Override
         public void run()
         {
            try
            {
               // Inside this anonymous KeyStoreLoader the name keyStore is the loader's inherited
               // field, not CertificateStore.keyStore, so the outer store is untouched until the
               // caller assigns the returned value.
               keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
               if (file.exists())
               {
                  FileInputStream fis = new FileInputStream(file);
                  keyStore.load(fis, password.toCharArray());
                  fis.close();
               }
            }
            catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e)
            {
               Journal.add("KeyStore", "Can't create keystore: %1$s", e.getMessage());
            }
         }
      };

      // On the main thread the load runs on a separate thread, but join() still blocks this thread
      // until it finishes. An interrupt returns null, which the constructor treats like a failed
      // load and replaces the store with an empty one.
      if (Looper.getMainLooper().getThread() == Thread.currentThread())
      {
         Thread thread = new Thread(runnable);
         thread.start();
         try
         {
            thread.join();
         }
         catch (InterruptedException ignore)
         {
            return null;
         }
      }
      else
         runnable.run();
      return runnable.keyStore;
   }
   /**
    *
    * Inverse bytes order
    */
   private void reverseBytes(byte[] array, int length)
   {
      byte b;
      int i;
      for (i = 0; i<length/2;i++)
      {
         b = array[i];
         array[i] = array[length -i-1];
         array[length -i-1] = b;
      }
   }

   /**
    * Save key store to permanent storage
    *
    * @return boolean true if saved successfully, false otherwise
    */
   private boolean saveKeyStore()
   {
      // With no location, for instance when constructed with a null path, changes stay in memory
      // only and false is returned.
      if (keyStore == null || location == null) return false;

      // Write key store to file if location assigned
      File file = new File(location);
      try
      {
         if (!file.exists() && !file.createNewFile()) return false;

         FileOutputStream fos = new FileOutputStream(file);
         keyStore.store(fos, TerminalCertificates.certToken().toCharArray());
         fos.close();
         // Marks the file as loadable on the next construction; it is set only after the write
         // succeeded.
         Settings.setInt("Certificates.Version", 500);
         return true;
      }
      catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e)
      {
         Journal.add("Terminal", "Can't save key store: %1$s", e.getMessage());
      }
      return false;
   }

   public void importPrivateKey(KeyStore source, String password, String alias)
   throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException,
   NullPointerException, IllegalArgumentException
   {
      // Check arguments
      if (source == null || alias == null || password == null) return;

      if (!source.containsAlias(alias)) return;

      Certificate[] certs = source.getCertificateChain(alias);
      PrivateKey key = (PrivateKey)source.getKey(alias, password.toCharArray());
      // The alias is the hex form of the low 64 bits of the first certificate's serial, e.g.
      // serial 255 gives "ff". Serials that share those 64 bits map to one alias, and the later
      // import replaces the earlier entry. The key is protected with the source container's
      // password.
      String storeAlias = Long.toHexString(((X509Certificate)certs[0]).getSerialNumber().longValue());
      KeyStore.PrivateKeyEntry entry = new KeyStore.PrivateKeyEntry(key, certs);
      keyStore.setEntry(storeAlias, entry, new KeyStore.PasswordProtection(password.toCharArray()));
      // certificates list changed
      Publisher.publish(1012);
      this.saveKeyStore();
   }

   /**
    * Adds certificate to key store
    * <p>
    * This function does not verify certificate chain integrity.
    * @param password Key store password
    * @param key Client certificate
    * @param ca PKCS#8 encoded private key
    * @return long client certificate serial number or zero-value if failed
    */
   protected long addClientCertificate(String password, X509Certificate key, byte[] ca)
   {
      // Check arguments
      if (keyStore == null || key == null || ca == null || password == null) return 0;

      try
      {
         KeyFactory factory = KeyFactory.getInstance("RSA");
         PrivateKey caKey = factory.generatePrivate(new PKCS8EncodedKeySpec(ca));
         Certificate[] certs = new Certificate[1];
         certs[0] = key;
         String serial = Long.toHexString(key.getSerialNumber().longValue());
         KeyStore.PrivateKeyEntry entry = new KeyStore.PrivateKeyEntry(caKey, certs);
         keyStore.setEntry(serial, entry, new KeyStore.PasswordProtection(password.toCharArray()));
         Publisher.publish(1012);
         this.saveKeyStore();
      }
      catch (NoSuchAlgorithmException | InvalidKeySpecException | KeyStoreException e)
      {
         Journal.add("Terminal", "Can't save client certificate: %1$s", e.getMessage());
         return 0;
      }
      // Return serial number of client certificate
      return key.getSerialNumber().longValue();
   }

   /**
    * Import pkcs12 certificate into keystore.
    *
    * @param stream Container with CA and private key
    * @param password key store password
    * @param name CA certificate alias
    */
   public boolean importPkcs12(InputStream stream, String password, String name)
   {
      // Check arguments
      if (keyStore == null || password == null || stream == null) return false;

      try
      {
         KeyStore source = KeyStore.getInstance("PKCS12");
         source.load(stream, password.toCharArray());
         if (!source.containsAlias(name)) return false;

         Certificate[] certs = source.getCertificateChain(name);
         PrivateKey key = (PrivateKey)source.getKey(name, password.toCharArray());
         String alias = Long.toHexString(((X509Certificate)certs[0]).getSerialNumber().longValue());
         // Stored under the serial-derived alias rather than name, using the container's password
         // for the entry.
         KeyStore.PrivateKeyEntry entry = new KeyStore.PrivateKeyEntry(key, certs);
         keyStore.setEntry(alias, entry, new KeyStore.PasswordProtection(password.toCharArray()));
         Publisher.publish(1012);
         this.saveKeyStore();
         return true;
      }
      catch (ClassCastException e)
      {
         Journal.add("KeyStore", "Invalid storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (KeyStoreException e)
      {
         Journal.add("KeyStore", "Can't open storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (CertificateException e)
      {
         Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (NoSuchAlgorithmException e)
      {
         Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (IOException e)
      {
         Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (UnrecoverableKeyException e)
      {
         Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      return false;
   }

   /**
    * Decrypt data buffer.
    * <p>
    * Bytes order of the buffer is reversed first and then processed with
    * RSA/ECB/PKCS1 cipher instance.
    *
    * @param login Account login
    * @param password Network certificate password
    * @param data encrypted buffer
    */
   public byte[] decrypt(long login, String password, byte[] data)
   {
      if (password==null || data==null) return null;

      // Read key from key store
      PrivateKey privateKey = this.getPrivateKey(login, password);
      if (privateKey == null) return null;

      try
      {
         // Decrypt data
         Cipher bufferCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
         bufferCipher.init(Cipher.DECRYPT_MODE, privateKey);
         // This reverses the caller's array in place, so data stays reversed after the call even
         // when decryption fails. The cipher receives the bytes last-to-first.
         this.reverseBytes(data, data.length);
         return bufferCipher.doFinal(data);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Delete first matching account certificate from KeyStore
    */
   public boolean removeAccountCertificates(long login, String server)
   {
      // Create search pattern for Common Name field
      String match = String.valueOf(login) + " -";
      if (keyStore == null) return false;

      try
      {
         // Enum all certificates from key store
         Enumeration<String> aliases = keyStore.aliases();
         while (aliases.hasMoreElements())
         {
            String alias = aliases.nextElement();
            if (TextUtils.isEmpty(alias)) continue;

            X509Certificate cert = this.getCertificate(alias);
            if (cert == null) continue;

            String dn = cert.getSubjectDN().toString();
            Map<String, String> fields = DistinguishedNameParser.parse(dn);
            String commonName = fields.get("CN");
            String organizationUnit = fields.get("OU");
            if (TextUtils.isEmpty(commonName) || !commonName.startsWith(match)) continue;

            // Compare Organization Unit fields
            if (TextUtils.isEmpty(organizationUnit) || !server.startsWith(organizationUnit + "-")) continue;

            keyStore.deleteEntry(alias);
            Publisher.publish(1012);
            this.saveKeyStore();
            // Check current connection status
            TerminalNetwork instance = Terminal.peekInstance();
            // The connection is dropped only when it uses this same login and exactly this server
            // name.
            if (instance != null && instance.networkAccountLogin() == login && server.equals(instance.networkServerName()))
               instance.networkDisconnect();
            // Only the first matching entry is removed. The method also returns true when nothing
            // matched.
            return true;
         }
         return true;
      }
      catch (KeyStoreException e)
      {
         Journal.add("KeyStore", "Can't delete certificate: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
         return false;
      }
   }

   /**
    * Delete certificate by alias
    *
    * @param alias Certificate alias (serial number)
    */
   public boolean deleteCertificate(String alias)
   {
      if (keyStore == null) return false;

      try
      {
         if (!keyStore.containsAlias(alias)) return false;

         // Try to find account and server properties and reset connection if they assigned
         X509Certificate cert = this.getCertificate(alias);
         if (cert != null)
         {
            // Check current connection status
            String dn = cert.getSubjectDN().toString();
            Map<String, String> fields = DistinguishedNameParser.parse(dn);
            String commonName = fields.get("CN");
            String organizationUnit = fields.get("OU");
            TerminalNetwork instance = Terminal.peekInstance();
            if (instance != null)
            {
               String match = String.valueOf(instance.networkAccountLogin()) + " -";
               try
               {
                  String serverName = instance.networkServerName();
                  // Check server address and account login
                  if (commonName != null && organizationUnit != null && serverName != null
                        && commonName.startsWith(match) && serverName.startsWith(organizationUnit))
                     instance.networkDisconnect();
               }
               catch (NumberFormatException ignore) {}
            }
         }
         // Search and delete entry from key store
         keyStore.deleteEntry(alias);
         Publisher.publish(1012);
      }
      catch (KeyStoreException e)
      {
         Journal.add("KeyStore", "Can't delete certificate: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
         return false;
      }
      // The entry is already removed from memory. The result reflects only whether the file write
      // succeeded.
      return this.saveKeyStore();
   }

   /**
    * Export existing certificate from KeyStore in PKCS12 format
    *
    * @param export Output stream
    * @param password network password
    * @param alias KeyStore alias
    */
   public boolean exportCertificate(OutputStream export, String password, String alias) throws TerminalCertificates.ExportException
   {
      if (export == null) return false;

      // Get existing entry
      KeyStore.PrivateKeyEntry entry = this.getPrivateKeyEntry(alias, password);
      if (entry == null) return false;
      try
      {
         KeyStore dest = KeyStore.getInstance("PKCS12");
         // The export container must be initialized empty before an entry can be set.
         dest.load(null, null);
         // The key entry inside the PKCS12 is protected with an empty password; the given password
         // protects only the container as a whole.
         dest.setEntry(alias, entry, new KeyStore.PasswordProtection(new char[0]));
         dest.store(export, password.toCharArray());
         return true;
      }
      catch (KeyStoreException e)
      {
         Journal.add("KeyStore", "Can't export certificate: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (CertificateException | NoSuchAlgorithmException | IOException e)
      {
         Journal.add("KeyStore", "Can't save exported certificate: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      return false;
   }

   /**
    * Import pkcs12 buffer
    *
    * @param password storage password
    * @param buffer Data buffer from PKCS 12 client certificate container
    * @return long client serial number or 0 if failed
    */
   public long importPkcs12Buffer(String password, ByteBuffer buffer)
   {
      // Check arguments
      if (buffer == null || password == null) return 0;

      ByteBufferInputStream stream = new ByteBufferInputStream(buffer);
      try
      {
         X509Certificate cert = null;
         KeyStore source = KeyStore.getInstance("PKCS12");
         source.load(stream, password.toCharArray());
         Enumeration<String> aliases = source.aliases();
         // Every alias with a non-empty chain is imported under its own serial-derived alias. The
         // serial returned belongs to the last alias enumerated. If one import throws, the loop
         // stops, and aliases imported before it stay in the store.
         while (aliases.hasMoreElements())
         {
            String alias = aliases.nextElement();
            // Load chain from PKCS 12 source
            Certificate[] certs = source.getCertificateChain(alias);
            // Check loaded chain data
            if (certs == null || certs.length <= 0) continue;

            // Save client certificate and private key to KeyStore, remember the last one
            cert = (X509Certificate)certs[0];
            this.importPrivateKey(source, password, alias);
         }
         // Zero means no alias in the container had a certificate chain.
         if (cert == null) return 0;

         // Return client certificate serial number as long integer
         return cert.getSerialNumber().longValue();
      }
      catch (KeyStoreException e)
      {
         Journal.add("KeyStore", "Can't open storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (CertificateException e)
      {
         Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (NoSuchAlgorithmException e)
      {
         Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (IOException e)
      {
         Journal.add("KeyStore", "Can't load storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (UnrecoverableKeyException e)
      {
         Journal.add("KeyStore", "Can't open storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (NullPointerException e)
      {
         Journal.add("KeyStore", "Can't open storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      catch (IllegalArgumentException e)
      {
         Journal.add("KeyStore", "Can't open storage: %1$s (%2$s)", e.getMessage(), e.getClass().getSimpleName());
      }
      // Can't load client certificate, return zero
      return 0;
   }

   /**
    * Gets certificate object from KeyStore by alias
    * @param alias Alias of first certificate in chain
    * @return Certificate object
    */
   protected X509Certificate getCertificate(String alias)
   {
      if (keyStore == null)
      {
         Journal.add("Terminal","certificate key store is null");
         return null;
      }

      try
      {
         if (!keyStore.containsAlias(alias))
         {
            Journal.add("Terminal","certificate key store don't contains alias ("+alias+")");
            return null;
         }

         Certificate[] certs = keyStore.getCertificateChain(alias);
         if (certs == null || certs.length == 0)
         {
            Journal.add("Terminal","certificate chain is empty");
            return null;
         }
         // The first certificate of the chain is returned; the remaining chain entries are
         // ignored.
         return (X509Certificate) certs[0];
      }
      catch (KeyStoreException e)
      {
         Journal.add("Terminal", "Can't load certificate entry: %1$s", e.getMessage());
      }
      return null;
   }

   /**
    * Enumerates certificates from key store
    *
    * @param list Output list
    * @return boolean True if data loaded correctly
    */
   public boolean listCertificates(List<CertificateInfo> list)
   {
      if (keyStore == null) return false;

      try
      {
         // Enum all certificates from key store
         Enumeration<String> aliases = keyStore.aliases();
         while (aliases.hasMoreElements())
         {
            String alias = aliases.nextElement();
            Certificate[] certs = keyStore.getCertificateChain(alias);
            if (certs == null || certs.length <= 0) continue;

            // Results are appended to list without clearing it. Aliases without a chain are
            // skipped.
            list.add(new CertificateInfo(alias, (X509Certificate)certs[0]));
         }
         return true;
      }
      catch (KeyStoreException e)
      {
         Journal.add("KeyStore", "Can't enum certificates: %1$s", e.getMessage());
         return false;
      }
   }

   /**
    * Gets private key entry by identifier and password
    * @param alias entry identifier
    * @param password entry password
    * @return new private key entry instance
    */
   protected KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias, String password)
   throws TerminalCertificates.ExportException
   {
      if (keyStore == null) return null;

      // Check password specified
      if (TextUtils.isEmpty(password))
         password = "";
      char[] parPassword = password.toCharArray();

      try
      {
         // Check that alias exists and holds a key
         if (!keyStore.containsAlias(alias) || !keyStore.isKeyEntry(alias)) return null;

         // Password is checked while the entry is loaded
         return (KeyStore.PrivateKeyEntry)keyStore.getEntry(alias, new KeyStore.PasswordProtection(parPassword));
      }
      catch (KeyStoreException e)
      {
         Journal.add("Terminal", "Can't load key entries list: %1$s", e.getMessage());
      }
      catch (UnrecoverableEntryException e)
      {
         Journal.add("Terminal", "Certificate password doesn't match (%1$s)", e.getMessage());
         // A wrong password is reported as an exception so callers can tell it apart from a
         // missing entry, which returns null.
         throw new TerminalCertificates.ExportException();
      }
      catch (NoSuchAlgorithmException e)
      {
         Journal.add("Terminal", "Can't load key entry: %1$s", e.getMessage());
      }
      return null;
   }

   /**
    * Sign data with private key.
    *
    * @param login Account login
    * @param password Key store password
    * @param data buffer to sign
    */
   protected byte[] sign(long login, String password, byte[] data)
   {
      // Load and check private key
      KeyStore.PrivateKeyEntry entry;
      try
      {
         entry = this.getPrivateKeyEntry(Long.toHexString(login), password);
         if (entry == null)
         {
            // Two different notifications are published: 1011 when no entry exists for the login,
            // and 1001 when the password does not match.
            Publisher.publish(1011);
            return null;
         }
      }
      catch (TerminalCertificates.ExportException e)
      {
         Publisher.publish(1001, 2, 0, null);
         return null;
      }
      PrivateKey key = entry.getPrivateKey();

      try
      {
         // Sign data
         Signature signature = Signature.getInstance("SHA1withRSA");
         signature.initSign(key);
         signature.update(data);
         byte[] result = signature.sign();
         // Signature bytes in reversed order
         byte[] reversed = new byte[result.length];
         for (int i = 0; i < result.length; i++)
         {
            reversed[result.length - i - 1] = result[i];
         }
         return reversed;
      }
      catch (NoSuchAlgorithmException e)
      {
         Journal.add("Terminal", "Can't create signature instance: %1$s", e.getMessage());
      }
      catch (InvalidKeyException e)
      {
         Journal.add("Terminal", "Can't assign private key for sign: %1$s", e.getMessage());
      }
      catch (SignatureException e)
      {
         Journal.add("Terminal", "Can't assign data for sign: %1$s", e.getMessage());
      }
      return null;
   }
}
