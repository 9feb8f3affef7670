/*
 * Stores and looks up short-URL records and hands out serial numbers for algorithm 1. Lookups by
 * full or short URL go through BaseDao.findBy and return the first match or null. getNextSerialNo
 * drives generateSerialNo, which inserts a row for the caller's id in its own session and
 * transaction. It then reads that row's serial_no back through a separate session. The
 * closeQuietly helpers release the JDBC statements and result sets for both steps.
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

public class URLMapperDaoImpl extends BaseDao<CtpShortURL> implements URLMapperDao {

  private static final Log LOG = LogFactory.getLog(URLMapperDaoImpl.class);

  @Override
  public CtpShortURL findByUrl(String url) throws BusinessException {
    // If several rows match, only the first is returned.
    List<CtpShortURL> list = super.findBy("url", url);
    if (CollectionUtils.isNotEmpty(list)) {
      return list.get(0);
    }
    return null;
  }

  @Override
  public CtpShortURL findByShortUrl(String shortUrl) throws BusinessException {
    // Same rule as findByUrl: null when nothing matches, otherwise the first row.
    List<CtpShortURL> list = super.findBy("shortUrl", shortUrl);
    if (CollectionUtils.isNotEmpty(list)) {
      return list.get(0);
    }
    return null;
  }

  /*
   * 先插入一条记录生成序号，再查询该序号，最多尝试5次
   */
  @Override
  public int getNextSerialNo(CtpShortURL ctx) throws BusinessException {
    // The record's id is both the key the new row is inserted under and the key the serial is read
    // back by, so it must be set before this call.
    final Long id = ctx.getId();

    // Up to 5 attempts: insert a row with a new serial, then read it back. An insert that throws
    // just leads to the next attempt.
    for (int i = 0; i < 5; i++) {
      boolean success = generateSerialNo(id);
      if (success) {
        // The AtomicInteger only carries the value out of the anonymous Work, since locals
        // captured there must be final.
        final AtomicInteger serial = new AtomicInteger(0);
        // This session is opened separately from any current one, so it must be closed in the
        // finally below even if the query throws.
        Session session = getSessionFactory().openSession();
        try {
        session.doWork(new Work() {
          private String sql = "select serial_no from ctp_short_url where id=?";

          public void execute(Connection connection) throws SQLException {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
              // 查询serial no
              stmt = connection.prepareStatement(sql);
              stmt.setLong(1, id);
              rs = stmt.executeQuery();
              // If no row has this id, serial stays 0 and the loop makes another attempt.
              if (rs.next()) {
                serial.set(rs.getInt(1));
              }
            } catch (SQLException e) {
              LOG.error(e.getLocalizedMessage(), e);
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
        // 0 means no row was read. Generated serials start at 1, so 0 is never a real one.
        if (serialNo != 0) {
          return serialNo;
        }
      }
    }
    throw new BusinessException("can not generate serial no");
  }

  private boolean generateSerialNo(final Long id) {
    // Starts true and flips to false only when the insert or commit throws.
    final AtomicBoolean lockSuccess = new AtomicBoolean(true);
    this.getHibernateTemplate().executeWithNewSession(new HibernateCallback() {

      @Override
      public Object doInHibernate(org.hibernate.Session session) throws HibernateException, SQLException {
        session.doWork(new Work() {
          public void execute(Connection connection) throws SQLException {
            // 存储状态
            boolean autoCommit = connection.getAutoCommit();
            if (autoCommit) {
              connection.setAutoCommit(false);
            }
            PreparedStatement stmt = null;
            try {
              // The serial is computed inside the insert itself: with algorithm-1 rows holding
              // serials 3 and 7, MAX+1 gives 8; with no such rows, COALESCE gives 1.
              String sql =
                  "insert into ctp_short_url (serial_no,id,s_algorithm) select COALESCE(MAX(serial_no)+1, 1),?,? from ctp_short_url where s_algorithm=?";
              stmt = connection.prepareStatement(sql);
              stmt.setLong(1, id);
              // Both the inserted s_algorithm and the filter value are 1, so serials count up
              // within algorithm 1 only.
              stmt.setInt(2, 1);
              stmt.setInt(3, 1);
              stmt.execute();
              connection.commit();
            } catch (Exception e) {
              LOG.error(e.getLocalizedMessage(), e);
              // Reports failure so getNextSerialNo tries again.
              lockSuccess.set(false);
              return;
            } finally {
              closeQuietly(stmt);
              if (autoCommit) {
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
   * Close errors are only logged, so they never replace the outcome of the query.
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
   * Catches any Exception, wider than the Statement variant, which catches only SQLException.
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
