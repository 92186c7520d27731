package com.pelralia.droid.net;

/**
 * Transforms data before encryption and after decryption.
 */
interface ByteTransform {
	
	/**
	 * Preprocess the original byte array before it is encrypted.
	 * 
	 * @param in the original byte array
	 * @return transformed new array
	 */
	public byte[] preprocess(byte[] in);
	
	/**
	 * Postprocess the byte array after it has been decrypted.
	 * 
	 * @param out the decrypted byte array
	 * @return postprocessed new array
	 */
	public byte[] postprocess(byte[] out);
}
