/*
 * Serves URL and short-code lookups and serial allocation through the DAO. Every lookup queries
 * the DAO. Records that are found or newly mapped are stored in two LRU maps of 2000 entries each,
 * one keyed by short code and one by URL.
 */
package com.rentedex.ctp.common.urlshortener;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.urlshortener.CtpShortURL;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.LRUMap;

@ProcessInDataSource(name = DataSourceName.BASE)
public class URLMapperImpl implements URLMapper, SerialManager {

	private URLMapperDao urlMapperDao;

	private LRUMap<String, CtpShortURL> shortCache = new LRUMap<String, CtpShortURL>(
			2000);

	private LRUMap<String, CtpShortURL> cache = new LRUMap<String, CtpShortURL>(
			2000);

	/**
	 * @return the urlMapperDao
	 */
	public URLMapperDao getUrlMapperDao() {
		return urlMapperDao;
	}

	/**
	 * @param urlMapperDao
	 *            the urlMapperDao to set
	 */
	public void setUrlMapperDao(URLMapperDao urlMapperDao) {
		this.urlMapperDao = urlMapperDao;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentedex.ctp.common.urlshortener.URLMapper#getShortUrl()
	 */
	@Override
	public String getShortUrl(String url) throws BusinessException {
		CtpShortURL po = urlMapperDao.findByUrl(url);
		if (po != null) {
			this.cache(po);
			return po.getShortUrl();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentedex.ctp.common.urlshortener.URLMapper#getUrl()
	 */
	@Override
	public String getUrl(String shortUrl) throws BusinessException {
		CtpShortURL po = urlMapperDao.findByShortUrl(shortUrl);
		if (po != null) {
			this.cache(po);
			return po.getUrl();
		}
		return null;
	}

	/**
	 * Both maps hold the same record object under different keys.
	 */
	private void cache(CtpShortURL po) {
		shortCache.put(po.getShortUrl(), po);
		cache.put(po.getUrl(), po);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentedex.ctp.common.urlshortener.URLMapper#mapping()
	 */
	@Override
	public void mapping(CtpShortURL po) {
		// Uses update because the DAO's getNextSerialNo already inserted a row for this record's
		// id; this call fills in that row's url and short code.
		urlMapperDao.update(po);
		this.cache(po);
	}

	@Override
	public int getNextSerialNo(CtpShortURL po) throws BusinessException {
		return urlMapperDao.getNextSerialNo(po);
	}

}
