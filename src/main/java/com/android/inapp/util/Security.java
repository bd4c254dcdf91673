package com.android.inapp.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies in-app purchase signatures on the device against the app's
 * Base64-encoded RSA public key.
 */
public class Security {
	/**
	 * The key is stored as Base64 text and is decoded into an X.509 encoded RSA public key on each
	 * verify call.
	 */
	public static final String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmQ9Gsn0KIPt5ExiUydS8CgtKbfR2z5V/"
			+ "YpH5AGvqS+4mTpMad2VUg3YbePlf5ncdy5NKLsI7H2OagqfjunDgyW6dCWLRKRMi3lZoN4ms+"
			+ "EarzcCVQl9FzXLqBslGVEcYuhZG1GfVrTjFVntm67bQp4oOVHyc5SoOUtKdvlQ67sXga7/"
			+ "NUVgkKrz1Mov6V5dfrMJOdA3teOCK3P4gUuIRiBBOKCNU95SZxtoopU+"
			+ "gIwZVVhTO0cK1NyvKc7TtDUM/"
			+ "DyzCS26DbQ3zC4ECnbUqAOsv7JlaFLGE+kEP/5yR9Adu1AMpsgWlqmgSS0bfJvEO96iPqKSW"
			+ "VTgZV0hneOUkFQIDAQAB";

	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * Verifies that the data was signed with the given signature.
	 * 
	 * @param signedData
	 *            the signed JSON string (signed, not encrypted)
	 * @param signature
	 *            the signature for the data, signed with the private key
	 */
	public static boolean verifyPurchase(String signedData, String signature)
			throws Exception {
		// An empty argument or an empty key fails verification outright instead of reaching the
		// crypto calls.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
				|| TextUtils.isEmpty(signature)) {
			return false;
		}

		return doVerify(signedData, signature);
	}

	/**
	 * Verifies that the signature from the server matches the computed
	 * signature on the data. Returns true if the data is correctly signed.
	 * 
	 * @param signedData
	 *            signed data from server
	 * @param signature
	 *            server signature
	 * @return true if the data and signature match
	 */
	public static boolean doVerify(String signedData, String signature) throws Exception {
		// This repeats the caller's check because doVerify is public and can be called directly.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
				|| TextUtils.isEmpty(signature)) {
			return false;
		}
		byte[] byteK = Base64.decode(base64PublicKey, Base64.DEFAULT);

		KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
		PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(byteK));

		Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
		sig.initVerify(key);
		// getBytes() uses the platform default charset, so the signed JSON has to be encoded the
		// same way for the signature to match.
		sig.update(signedData.getBytes());

		byte[] sigS = null;
		try {
			// A malformed Base64 signature counts as a failed verification, while key or algorithm
			// errors propagate as exceptions.
			sigS = Base64.decode(signature, Base64.DEFAULT);
		}
		catch (IllegalArgumentException e) {
			return false;
		}
		if (sig.verify(sigS)) {
			return true;
		}

		return false;
	}
}
