/*
 * Contract that each QR code category implements: its category key, a name, an H5 URL for an
 * object, and whether that object can use a code.
 */
package com.rentedex.ctp.common.publicqrcode.manager;

import java.util.Map;

public interface PublicQrCodeDataManager {

	public String getCategory();

	public String getName();

	public String getH5Url(Long objectId, Map<String,String> pm);

	public boolean canUse(Long objectId, Map<String,String> pm);
}
