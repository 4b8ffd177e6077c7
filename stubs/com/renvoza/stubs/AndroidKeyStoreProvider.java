// Stand-in for the platform's "AndroidKeyStore" security provider, which a device installs at process
// start and the Robolectric host lacks. An in-memory key store with only what GestureLockSdk calls:
// the "AndroidKeyStore" key store (load, containsAlias, getKey) and its "AES" key generator, which keeps
// a new random AES key under the KeyGenParameterSpec's alias for the run. Installed for every run of the
// host by the build: stubs/java.security names it, surefire's argLine points the JVM at that file. See README.
package com.renvoza.stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AndroidKeyStoreProvider extends Provider {
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the platform's key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    public static class AesGenerator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
        }

        /** The spec is the app's android.security.keystore.KeyGenParameterSpec, from another class loader: read by reflection. */
        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a KeyGenParameterSpec: " + spec, e);
            }
        }

        @Override
        protected SecretKey engineGenerateKey() {
            final byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            final SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
