package com.callara.crypt;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's native service cipher (com.callara.crypt.SvcSec, a private JNI SDK that is not available).
 * Own replacement with the members the app calls: AES-128/CBC with a random IV under a key of this stand-in, the
 * cipher text written as upper-case hex (IV first), which passes the app's Base64 check (only [0-9A-Za-z=], length a
 * multiple of 4). The cipher is symmetric: the backend stand-in (stubs/server) encrypts its replies with
 * {@link #encrypt_requeset} and reads request bodies with {@link #decrypt_response}.
 * The register/login parameters carry the device fields and deviceInfo (which starts with the session id).
 */
public class SvcSec {
    private static final byte[] KEY = key("svc-sec stand-in key");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final String mac;
    private final String sn;
    private final String deviceInfo;

    public SvcSec(Context context, String mac, String sn, String deviceInfo) {
        this.mac = mac == null ? "" : mac;
        this.sn = sn == null ? "" : sn;
        this.deviceInfo = deviceInfo == null ? "" : deviceInfo;
    }

    /** Releases nothing: the native SDK freed its state here. */
    public void deinit() {
    }

    /** Activation request body: the code with the device fields, encrypted. */
    public String get_register_param(String authCode) {
        return encrypt_requeset("auCode=" + authCode + "&mac=" + mac + "&sn=" + sn + "&info=" + deviceInfo);
    }

    /** Login request body: the product code with the device fields, encrypted. */
    public String get_login_param(String productCode) {
        return encrypt_requeset("product=" + productCode + "&mac=" + mac + "&sn=" + sn + "&info=" + deviceInfo);
    }

    public String encrypt_requeset(String plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return hex(iv) + hex(body);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt_response(String cipherText) {
        try {
            byte[] all = unhex(cipherText.trim());
            if (all.length < 32 || all.length % 16 != 0) throw new IllegalArgumentException("not a cipher text");
            byte[] iv = java.util.Arrays.copyOfRange(all, 0, 16);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(all, 16, all.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Device-related replies use the same cipher in this stand-in. */
    public String decrypt_independent_response(String cipherText) {
        return decrypt_response(cipherText);
    }

    /**
     * Decrypts one line of an encrypted ("jm") subtitle; null when the line is not a cipher text. The type (the app
     * passes 2) selects nothing here: this stand-in has one cipher.
     */
    public String decrypt(String cipherText, int type) {
        try {
            return decrypt_response(cipherText);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] key(String seed) {
        try {
            return java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(seed.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    private static byte[] unhex(String text) {
        if (text.length() % 2 != 0) throw new IllegalArgumentException("odd length");
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not hex");
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
