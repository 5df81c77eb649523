/*
 * Encrypts and decrypts strings with Triple DES (ECB, PKCS7 padding), giving either Base64 text or
 * raw bytes held one-to-one in an ISO-8859-1 string. encrypt always uses the installation key from
 * HelpersDataBase, while decrypt uses that key or the built-in constant, chosen by defaultKey.
 * Both methods are synchronized on the class and return null after printing the stack trace on any
 * failure.
 */
package com.pelvito.core.core.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HelpersCryptography {
    private static String __ALGO__ = "DESede/ECB/PKCS7Padding";
    /**
     * 24 bytes is the size of a three-key DESede key.
     */
    public  static  final  int __LENGH_CRYPTO_KEY__ = 24;
    private static final String __KEY_CRYPTO_KEY_ = "123456789012345678901234";

    public static synchronized String decrypt(String message, boolean useBase64, boolean defaultKey){

        String response;
        byte[] encryptedData;

        try {
            if (useBase64){
                encryptedData = Base64.decode(message.getBytes(), Base64.DEFAULT);
            }
            else{
                // ISO-8859-1 maps each char to exactly one byte, reversing the raw-string form
                // encrypt returns when encodeToBase64 is false.
                encryptedData = message.getBytes(StandardCharsets.ISO_8859_1);
            }
            Cipher cipher = Cipher.getInstance(__ALGO__);
            cipher.init(Cipher.DECRYPT_MODE, getSecreteKey(defaultKey? __KEY_CRYPTO_KEY_:HelpersDataBase.getInstance().getInstallation().getCryptoKey()));
            byte[] plainTextBytes = cipher.doFinal(encryptedData);
            response = new String(plainTextBytes, StandardCharsets.UTF_8);
        }catch (Exception except){
            response = null;
            except.printStackTrace();
        }
        return response;
    }


    public static synchronized String encrypt(String message, boolean encodeToBase64){

        String response;

        try{
            Cipher cipher = Cipher.getInstance(__ALGO__);
            cipher.init(Cipher.ENCRYPT_MODE, getSecreteKey(HelpersDataBase.getInstance().getInstallation().getCryptoKey()));
            byte[] plainTextBytes =cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));

            if(encodeToBase64){
                byte[] base64Bytes = Base64.encode(plainTextBytes, Base64.DEFAULT);
                response= new String(base64Bytes);
            }else{
                response = new String(plainTextBytes, StandardCharsets.ISO_8859_1);
            }
        }catch(Exception e){
            response = null;
            e.printStackTrace();
        }
        return response;
    }

    private static SecretKey getSecreteKey(String key) {
        // Bytes come from the platform default charset; a key of unsupported length makes init
        // throw, which both callers turn into null.
        return new SecretKeySpec(key.getBytes(), "DESede");
    }
}
