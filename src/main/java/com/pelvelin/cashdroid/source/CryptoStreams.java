/*
 * Wraps backup streams in AES encryption keyed from the backup password. wrapOutputStream encrypts
 * only when the settings ask for encryption and a password is set. wrapInputStream peeks at the
 * first bytes and decrypts anything that is not plain GZIP data. Both build their cipher through
 * createCipher, so the same password and fixed salt are needed on write and read. Every key setup
 * failure reaches the caller as UserInterruptedException.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoStreams {

    private static final byte[] SALT = "SALT_PLACEHOLDER".getBytes();
	
	public static InputStream wrapInputStream(InputStream a_source) throws UserInterruptedException, IOException {
		byte[] buffer = new byte[3];
		// The source must support mark and reset, because the three header bytes are read and then
		// pushed back so the caller still sees them. If fewer than three bytes arrive, the rest of
		// the buffer stays zero and the stream counts as encrypted.
		a_source.mark(3);
		a_source.read(buffer);
		a_source.reset();
		// Anything that does not start with the GZIP header is treated as encrypted.
		if ((buffer[0] != 31 || buffer[1] != -117 || buffer[2] != 8)) {
	        AppSettings settings = new AppSettings();
	        String password = settings.getBackupPassword();
	        // An encrypted stream cannot be read without a stored password, so the user is told
	        // the password is missing.
	        if (password.length() == 0)
	            throw new UserInterruptedException(R.string.backup_password_missing);
	        try {
				a_source = new CipherInputStream(a_source, createCipher(Cipher.DECRYPT_MODE, password));
			} catch (InvalidKeyException e) {
			    e.printStackTrace();
				throw new UserInterruptedException("InvalidKeyException");
			} catch (NoSuchAlgorithmException e) {
			    e.printStackTrace();
				throw new UserInterruptedException("NoSuchAlgorithmException");
			} catch (NoSuchPaddingException e) {
			    e.printStackTrace();
				throw new UserInterruptedException("NoSuchPaddingException");
			} catch (InvalidKeySpecException e) {
			    e.printStackTrace();
				throw new UserInterruptedException("InvalidKeySpecException");
			}
		}
		return a_source;
	}

	public static OutputStream wrapOutputStream(OutputStream a_target) throws UserInterruptedException {
        AppSettings settings = new AppSettings();
        // With encryption off, or on but with an empty password, the target comes back unwrapped
        // and the backup is written unencrypted.
        if (settings.isBackupEncrypted()) {
	        String password = settings.getBackupPassword();
            if (password.length() > 0)
            	try {
					a_target = new CipherOutputStream(a_target, createCipher(Cipher.ENCRYPT_MODE, password));
				} catch (InvalidKeyException e) {
				    e.printStackTrace();
					throw new UserInterruptedException("InvalidKeyException");
				} catch (NoSuchAlgorithmException e) {
				    e.printStackTrace();
					throw new UserInterruptedException("NoSuchAlgorithmException");
				} catch (NoSuchPaddingException e) {
				    e.printStackTrace();
					throw new UserInterruptedException("NoSuchPaddingException");
				} catch (InvalidKeySpecException e) {
				    e.printStackTrace();
					throw new UserInterruptedException("InvalidKeySpecException");
				}
        }
		return a_target;
	}
	
	private static Cipher createCipher(int a_mode, String password) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // Key derivation runs 256 iterations and asks for a 128-bit key. The derived bytes become
        // a plain AES key, so the same password always gives the same key.
        // Cipher.getInstance("AES") uses the provider's default mode and padding.
        PBEKeySpec pbeSpec = new PBEKeySpec(password.toCharArray(), SALT, 256, 128);
        SecretKey pbe = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY").generateSecret(pbeSpec);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(a_mode, new SecretKeySpec(pbe.getEncoded(), "AES"));
		return cipher;
	}
}
