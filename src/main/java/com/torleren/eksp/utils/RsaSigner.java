/*
 * Signs the UTF-8 bytes of data with SHA1withRSA, using a private key obtained by passing
 * privateKey through Base64Codec.decode as PKCS#8 bytes. The signature is returned through
 * Base64Codec.encode. Any exception, from key decoding to signing, is printed and makes the method
 * return null.
 */
package com.torleren.eksp.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
    public static String sign(String data, String privateKey) {
        String signStr = null;
        try {
            byte[] buffer = Base64Codec.decode(privateKey);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(data.getBytes("UTF-8"));
            byte[] signed = signature.sign();
            signStr = Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signStr;
    }

}
