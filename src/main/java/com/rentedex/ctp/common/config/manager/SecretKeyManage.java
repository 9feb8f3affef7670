/*
 * Exposes the transport key pair and the algorithm names for key, data and integrity encryption.
 */
package com.rentedex.ctp.common.config.manager;

public interface SecretKeyManage {

	String getTransPublicKey();
	String getTransPrivateKey();

	String getTransDataKeyCryptoType();
	String getTransDataCryptoType();
	String getTransDataIntegrityCryptoType();
}
