/*
 * Stand-in for the platform's encryption component (com.huawei.bsp.encrypt.cbb.CipherManager): encrypts and
 * decrypts for real with AES-256-GCM (javax.crypto). The root key is the base64 value of the setting sqm.cipher.key,
 * else it is read from the key file of the setting sqm.cipher.keyFile (default <app share dir>/cipher/root.key),
 * which is generated with random bytes on first use. Each key type and key name gets its own key derived from the
 * root key with HMAC-SHA256. A cipher text is base64(12-byte IV + GCM output); text that was not made so fails
 * to decrypt with CipherException.
 */
package com.huawei.bsp.encrypt.cbb;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherManager {
    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final int KEY_LENGTH = 32;

    private static final SecureRandom RANDOM = new SecureRandom();

    private static volatile CipherManager instance;

    private final byte[] rootKey;

    private CipherManager(byte[] rootKey) {
        this.rootKey = rootKey;
    }

    /**
     * The component, with the root key loaded (or made) on first call.
     *
     * @return the component
     */
    public static CipherManager getInstance() {
        CipherManager current = instance;
        if (current == null) {
            synchronized (CipherManager.class) {
                current = instance;
                if (current == null) {
                    current = new CipherManager(loadRootKey());
                    instance = current;
                }
            }
        }
        return current;
    }

    private static byte[] loadRootKey() {
        String configured = System.getProperty("sqm.cipher.key");
        if (configured != null && !configured.isEmpty()) {
            return Base64.getDecoder().decode(configured.trim());
        }
        Path file = Paths.get(System.getProperty("sqm.cipher.keyFile",
            DefaultEnvUtil.getAppShareDir() + "/cipher/root.key"));
        try {
            if (Files.isRegularFile(file)) {
                return Base64.getDecoder().decode(new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim());
            }
            byte[] key = new byte[KEY_LENGTH];
            RANDOM.nextBytes(key);
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.write(file, Base64.getEncoder().encode(key), StandardOpenOption.CREATE_NEW,
                StandardOpenOption.WRITE);
            file.toFile().setReadable(false, false);
            file.toFile().setReadable(true, true);
            file.toFile().setWritable(false, false);
            file.toFile().setWritable(true, true);
            return key;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read or create the key file " + file, e);
        }
    }

    private SecretKeySpec key(KeyType keyType, String keyName) throws CipherException {
        if (keyType == null) {
            throw new CipherException("key type is null");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(rootKey, "HmacSHA256"));
            byte[] derived = mac.doFinal((keyType.name() + ':' + keyName).getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(derived, "AES");
        } catch (GeneralSecurityException e) {
            throw new CipherException("cannot derive the key", e);
        }
    }

    /**
     * Encrypts a plain text.
     *
     * @param plain the plain text
     * @param keyType the kind of key
     * @param keyName the name of the key
     * @return base64 of IV and cipher text
     * @throws CipherException when the text is null or encryption fails
     */
    public char[] encrypt(char[] plain, KeyType keyType, String keyName) throws CipherException {
        if (plain == null) {
            throw new CipherException("plain text is null");
        }
        byte[] data = toBytes(plain);
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(keyType, keyName), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
            return Base64.getEncoder().encodeToString(out).toCharArray();
        } catch (GeneralSecurityException e) {
            throw new CipherException("encryption failed", e);
        } finally {
            Arrays.fill(data, (byte) 0);
        }
    }

    /**
     * Encrypts a plain text, as encrypt.
     *
     * @param plain the plain text
     * @param keyType the kind of key
     * @param keyName the name of the key
     * @return base64 of IV and cipher text
     * @throws CipherException when the text is null or encryption fails
     */
    public char[] encryptV2(char[] plain, KeyType keyType, String keyName) throws CipherException {
        return encrypt(plain, keyType, keyName);
    }

    /**
     * Decrypts what encrypt made with the same key type and name.
     *
     * @param cipherText base64 of IV and cipher text
     * @param keyType the kind of key
     * @param keyName the name of the key
     * @return the plain text
     * @throws CipherException when the text was not made by encrypt with this key
     */
    public char[] decrypt(char[] cipherText, KeyType keyType, String keyName) throws CipherException {
        if (cipherText == null) {
            throw new CipherException("cipher text is null");
        }
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(new String(cipherText).trim());
        } catch (IllegalArgumentException e) {
            throw new CipherException("cipher text is not base64", e);
        }
        if (raw.length <= IV_LENGTH + TAG_BITS / 8 - 1) {
            throw new CipherException("cipher text is too short");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(keyType, keyName),
                new GCMParameterSpec(TAG_BITS, raw, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
            try {
                return toChars(plain);
            } finally {
                Arrays.fill(plain, (byte) 0);
            }
        } catch (GeneralSecurityException e) {
            throw new CipherException("decryption failed", e);
        }
    }

    private static byte[] toBytes(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    private static char[] toChars(byte[] bytes) throws CipherException {
        try {
            CharBuffer buffer = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes));
            char[] chars = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
            Arrays.fill(buffer.array(), '\0');
            return chars;
        } catch (CharacterCodingException e) {
            throw new CipherException("plain text is not UTF-8", e);
        }
    }
}
