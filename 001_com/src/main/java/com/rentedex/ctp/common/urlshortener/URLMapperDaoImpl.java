/*
 * Data access for ctp_short_url rows. Lookups by original URL or short code return the first match
 * from BaseDao.findBy, or null. getNextSerialNo allocates a serial number by inserting a row for
 * the record's id in its own committed session. It then reads that row back in a second session
 * and retries the whole step up to five times. Serial numbers count up from the highest existing
 * one among algorithm-1 rows.
 */
package com.rentedex.ctp.common.urlshortener;

import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.urlshortener.CtpShortURL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.classic.Session;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate3.HibernateCallback;

public class URLMapperDaoImpl extends BaseDao<CtpShortURL> implements URLMapperDao{


	private static final Log LOG = LogFactory.getLog(URLMapperDaoImpl.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentedex.ctp.common.urlshortener.URLMapperDao#findByUrl()
	 */
	public CtpShortURL findByUrl(String url) throws BusinessException {
		// Several rows may match; only the first is used, and an empty result gives null.
		List<CtpShortURL> list = super.findBy("url", url);
		if (CollectionUtils.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentedex.ctp.common.urlshortener.URLMapperDao#findByShortUrl()
	 */
	public CtpShortURL findByShortUrl(String shortUrl) throws BusinessException {
		List<CtpShortURL> list = super.findBy("shortUrl", shortUrl);
		if (CollectionUtils.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentedex.ctp.common.urlshortener.URLMapperDao#getNextSerialNo()
	 */
	@Override
	public int getNextSerialNo(CtpShortURL ctx) throws BusinessException {
		// Made final so the anonymous Work class can bind it to the query parameter.
		final Long id = ctx.getId();
		// 获取锁重试尝试次数，乐观锁至多尝试5次
		for (int i = 0; i < 5; i++) {
			// step1.锁定自己
			boolean success = generateSerialNo(id);
			if (success) {
                // step2.读自己的序号
                final AtomicInteger serial = new AtomicInteger(0);
                // This session is opened here rather than taken from a template, so it has to be
                // closed in the finally block below.
                Session session = this.getSessionFactory().openSession();
                try {
                session.doWork(new Work() {
                    private String sql = "select serial_no from ctp_short_url where id=?";
                    @Override
                    public void execute(Connection connection)
                            throws SQLException {
                        PreparedStatement stmt = null;
                        ResultSet rs = null;
                        try {
                            stmt = connection.prepareStatement(sql);
                            stmt.setLong(1, id);
                            rs = stmt.executeQuery();
                            if (rs.next()) {
                                serial.set(rs.getInt(1));
                            }
                        } catch (SQLException e) {
                            LOG.error(e.getLocalizedMessage(), e);
                            // Rethrowing makes doWork fail, so a read error leaves getNextSerialNo
                            // as an exception rather than being retried.
                            throw e;
                        } finally {
                            closeQuietly(rs);
                            closeQuietly(stmt);
                        }
                    }
                });
                } finally {
                    session.close();
                }
                int serialNo = serial.get();
				// 0 marks that no row was read, since the insert's COALESCE never writes a serial
				// below 1.
				if (serialNo != 0) {
					return serialNo;
				}
			}
		}

		throw new BusinessException("can not generate serial no");
	}

	/**
     * 乐观锁
     * @param id
     * @return
     */
    private boolean generateSerialNo(final Long id) {
        // Stays true unless the insert's catch block clears it.
        final AtomicBoolean lockSuccess = new AtomicBoolean(true);
        this.getHibernateTemplate().executeWithNewSession(new HibernateCallback() {
            public Object doInHibernate(org.hibernate.Session session)
                    throws HibernateException, SQLException {
                session.doWork(new Work() {
                    @Override
                    public void execute(Connection connection) throws SQLException {
                        // Auto-commit is turned off so the explicit commit below applies. The
                        // finally block turns it back on only if it was on before, leaving the
                        // connection as it was found.
                        boolean autoCommit = connection.getAutoCommit();
                        if(autoCommit){
                            connection.setAutoCommit(false);
                        }
                        PreparedStatement stmt = null;
                        try {
                            // Computes and writes the next serial in one statement. For example,
                            // if the highest algorithm-1 serial is 41, the new row gets 42; with
                            // no algorithm-1 rows, COALESCE yields 1. The parameters are the id,
                            // then algorithm 1 for both the new row and the filter.
                            String sql = "insert into ctp_short_url (serial_no,id,s_algorithm) select COALESCE(MAX(serial_no)+1, 1),?,? from ctp_short_url where s_algorithm=?";
                            stmt = connection.prepareStatement(sql);
                            stmt.setLong(1, id);
                            stmt.setInt(2, 1);
                            stmt.setInt(3, 1);
                            stmt.execute();
                            connection.commit();
                        } catch (Exception e) {
                            LOG.error(e.getLocalizedMessage(), e);
                            lockSuccess.set(false);
                        } finally {
                            closeQuietly(stmt);
                            if(autoCommit){
                                connection.setAutoCommit(true);
                            }
                        }
                    }
                });

                return null;
            }
        });
        return lockSuccess.get();
    }
	
    /**
     * Ignores null and only logs a close failure, so cleanup in a finally block never replaces the
     * exception already in flight.
     */
    public static void closeQuietly(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                LOG.warn(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Same as the Statement variant, but it catches any Exception from close.
     */
    public static void closeQuietly(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (Exception e) {
                LOG.warn(e.getLocalizedMessage(), e);
            }
        }
    }

}
