/*
 * Encrypts and decrypts byte arrays with DES, and adds hex conversion so strings can round-trip.
 * encryptHex takes the string's bytes, encrypts them and hex-encodes the result; decryptHex
 * reverses this with fromHex and then decryptDes. Each call builds a fresh key from the given
 * bytes through SecretKeyFactory and creates a new Cipher, so no state is kept between calls.
 */
package com.soldaren.ringtone.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {
    private static final String EMPTY_STRING = "";
    private static final String ALGORITHM = "DES";
    public DesUtil(){
    }
    /**
     * Des加密，密码为null时使用默认密码
     */

    public static byte[] encryptDes(byte[] datasource, byte[] key)throws Exception{
        byte[] password;
        // A null key is replaced by EMPTY_STRING's bytes; a non-null key goes to DESKeySpec as
        // given.
        if(key != null){
            password = key;
        }else {
            password = EMPTY_STRING.getBytes();
        }
        SecureRandom random = new SecureRandom();
        DESKeySpec desKey = new DESKeySpec(password);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey securekey = keyFactory.generateSecret(desKey);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE,securekey,random);
        return cipher.doFinal(datasource);
    }
    /**
     * Des解密
     */
    public static byte[] decryptDes(byte[] src,byte[] password)throws Exception{
        //DES 算法要求有一个可信任的随机数源
        SecureRandom random = new SecureRandom();
        //创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(password);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey securekey = keyFactory.generateSecret(desKey);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);
        return cipher.doFinal(src);
    }

    public static final String decryptHex(String src) {
        // Any exception from hex parsing or decryption is printed and swallowed, so callers get
        // null instead of a thrown exception; encryptHex behaves the same way.
        String ret = null;
        try {
            ret = new String(decryptDes(fromHex(src.getBytes()), EMPTY_STRING.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static final String encryptHex(String src) {
        String ret = null;
        try {
            ret = toHex(encryptDes(src.getBytes(), EMPTY_STRING.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String toHex(byte[] input) {
        String output = EMPTY_STRING;
        for (int i = 0; i < input.length; i++) {
            // & 0xFF maps the signed byte to 0–255 before formatting. For example, byte -85
            // becomes 171, which prints as "ab" and is upper-cased to "AB" at the end.
            String hex = Integer.toHexString(input[i] & 0xFF);
            if (hex.length() == 1) {
                output = output + EMPTY_STRING + hex;
            }else{
                output = output + hex;
            }
        }
        return output.toUpperCase();
    }

    public static byte[] fromHex(byte[] input) {
        // Two hex characters make one byte, so an odd-length input throws IllegalArgumentException
        // before any parsing.
        if (input.length % 2 != 0) {
            throw new IllegalArgumentException(EMPTY_STRING);
        }
        byte[] output = new byte[input.length / 2];
        for (int i = 0; i < input.length; i += 2) {
            String temp = new String(input, i, 2);
            // parseInt yields 0–255 and the cast wraps values above 127; for example, "FF" gives
            // 255 and then byte -1. A pair that isn't hex throws NumberFormatException.
            byte newByte = (byte) Integer.parseInt(temp, /* radix= */16);
            output[i / 2] = newByte;
        }
        return output;
    }
}
