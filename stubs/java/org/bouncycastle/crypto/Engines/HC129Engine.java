/*
 * Stand-in for HC129Engine, the variant of HC-128 that the app picks for books with the ava4 header
 * or a newer format. No BouncyCastle release (nor any other package) has it, so this class only
 * takes its place as a StreamCipher: it decrypts nothing and refuses every use, and such books stop
 * as encrypted material the build does not hold.
 */
package org.bouncycastle.crypto.Engines;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.StreamCipher;

public class HC129Engine implements StreamCipher {

	public String getAlgorithmName() {
		return "HC-129";
	}

	public void init(boolean forEncryption, CipherParameters params) {
		throw new IllegalStateException("HC129Engine not available");
	}

	public byte returnByte(byte in) {
		throw new IllegalStateException("HC129Engine not available");
	}

	public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
		throw new IllegalStateException("HC129Engine not available");
	}

	public void reset() {
		throw new IllegalStateException("HC129Engine not available");
	}
}
