/*
 * Loads the transport security settings from configuration and serves them through
 * SecretKeyManage. afterPropertiesSet, which runs once the ConfigManager is set, reads three
 * trans.security items for account 1 and parses their JSON. Any item that is missing gets a
 * default (a freshly generated sm2 key pair, or the names sm4 and sm3), which is saved so that
 * later starts reuse it. It also copies the PDF password into a static field that getPDFPassword
 * returns.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.security.sm2.SM2;
import com.rentedex.ctp.common.security.sm2.SM2KeyPair;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.Timestamp;

import javax.annotation.Resource;

import org.springframework.beans.factory.InitializingBean;

public class SecretKeyManageImpl implements SecretKeyManage, InitializingBean {

	@Resource
	private ConfigManager configManager;
	
	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Set only in afterPropertiesSet, and the getters dereference it without a null check, so
	 * calling them before then throws NullPointerException.
	 */
	private Asymmetric asymmetric;
	private CryptoItem dataCrypto;
	private CryptoItem dataIntegrity;
	/**
	 * Static so that getPDFPassword can be called without an instance; it stays null when
	 * office.transform/PDF_PASSWORD is absent.
	 */
	private static String pdfPassword;

	@Override
	public String getTransPublicKey() {
		return asymmetric.pubKey;
	}

	@Override
	public String getTransPrivateKey() {
		return asymmetric.priKey;
	}

	@Override
	public String getTransDataKeyCryptoType() {
		return asymmetric.type;
	}

	@Override
	public String getTransDataCryptoType() {
		return dataCrypto.type;
	}

	@Override
	public String getTransDataIntegrityCryptoType() {
		return dataIntegrity.type;
	}

	/**
	 * Throws BusinessException rather than returning null when no password was loaded.
	 */
	public static String getPDFPassword() throws BusinessException {
		if (pdfPassword == null) {
			throw new BusinessException("数据库初始参数 PDF_PASSWORD 缺失");
		}
		return pdfPassword;
	}

	/**
	 * Builds an account-1 item and stores it through addConfigItem(ConfigItem), which writes both
	 * the database and the cache, so a following getConfigItem for the same key finds it.
	 */
	private void saveConfigItem(String transSecurity, String name, String value) {
		ConfigItem configItem = new ConfigItem();
		configItem.setIdIfNew();
		configItem.setConfigCategory(transSecurity);
		configItem.setConfigItem(name);
		configItem.setOrgAccountId(1L);
		configItem.setCreateDate(new Timestamp(System.currentTimeMillis()));
		configItem.setConfigValue(value);
		configManager.addConfigItem(configItem);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		ConfigItem asymmetricConfigItem = configManager.getConfigItem("trans.security", "asymmetric", 1L);
		if (null == asymmetricConfigItem) {
			// A new key pair is generated only when no stored item exists; once it is saved, later
			// starts parse the stored JSON and keep the same keys.
			SM2KeyPair sm2KeyPair = new SM2().generateKeyPair();
			asymmetric = new Asymmetric();
			asymmetric.type = "sm2";
			asymmetric.pubKey = sm2KeyPair.getPublicKey();
			asymmetric.priKey = sm2KeyPair.getPrivateKey();
			saveConfigItem("trans.security", "asymmetric", JSONUtil.toJSONString(asymmetric));
		} else {
			asymmetric = JSONUtil.parseJSONString(asymmetricConfigItem.getConfigValue(), Asymmetric.class);
		}

		ConfigItem dataEncryptConfigItem = configManager.getConfigItem("trans.security", "dataEncrypt", 1L);
		if (null == dataEncryptConfigItem) {
			dataCrypto = new CryptoItem();
			dataCrypto.type = "sm4";
			saveConfigItem("trans.security", "dataEncrypt", JSONUtil.toJSONString(dataCrypto));
		} else {
			dataCrypto = JSONUtil.parseJSONString(dataEncryptConfigItem.getConfigValue(), CryptoItem.class);
		}

		ConfigItem dataIntegrityConfigItem = configManager.getConfigItem("trans.security", "dataIntegrity", 1L);
		if (null == dataIntegrityConfigItem) {
			dataIntegrity = new CryptoItem();
			dataIntegrity.type = "sm3";
			saveConfigItem("trans.security", "dataIntegrity", JSONUtil.toJSONString(dataIntegrity));
		} else {
			dataIntegrity = JSONUtil.parseJSONString(dataIntegrityConfigItem.getConfigValue(), CryptoItem.class);
		}

		// Unlike the three items above, a missing PDF password gets no default and nothing is
		// saved.
		ConfigItem pdfPasswordConfigItem = configManager.getConfigItem("office.transform", "PDF_PASSWORD", 1L);
		if (pdfPasswordConfigItem != null) {
			pdfPassword = pdfPasswordConfigItem.getConfigValue();
		}
	}

	/**
	 * Value objects that the JSON stored in the trans.security items is written from and parsed
	 * into; Asymmetric adds the key pair to the inherited type.
	 */
	public static class CryptoItem {
		String type;

		public String getType() {
			return type;
		}
	}

	public static class Asymmetric extends CryptoItem {
		String pubKey;
		String priKey;

		public String getPubKey() {
			return pubKey;
		}

		public String getPriKey() {
			return priKey;
		}
	}
}
