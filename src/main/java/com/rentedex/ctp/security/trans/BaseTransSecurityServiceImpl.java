/*
 * Keeps per-request transport state in thread locals. enrichKeyAndIntegrityToLocal decrypts the
 * SM2-encrypted data key with the transport private key. It stores the plain key and the supplied
 * digest in a CryptoInfo and keeps the response. The getters and enrichResultIntegrity then read
 * these on the same thread. Decrypted keys are cached, so repeat requests with the same encrypted
 * key skip SM2.
 */
package com.rentedex.ctp.security.trans;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.rentedex.ctp.common.config.manager.SecretKeyManage;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.sm2.DecryptRequest;
import com.rentedex.ctp.common.security.sm2.SM2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

public class BaseTransSecurityServiceImpl implements BaseTransSecurityService {

    private static Log log = CtpLogFactory.getLog(BaseTransSecurityServiceImpl.class);

    @Resource
    private SecretKeyManage secretKeyManage;
    private ThreadLocal<CryptoInfo> threadLocal = new ThreadLocal<>();
    private ThreadLocal<HttpServletResponse> resultLocal = new ThreadLocal<>();
    /**
     * An entry expires 20 seconds after its last read or write, so a key in steady use stays
     * cached.
     */
    private Cache<String, String> dataKeyCache = CacheBuilder.newBuilder().expireAfterAccess(20, TimeUnit.SECONDS).build();

    public void setSecretKeyManage(SecretKeyManage secretKeyManage) {
        this.secretKeyManage = secretKeyManage;
    }

    private String joinKey(String dataKey, String privKey) {
        // Including the private key means a changed private key cannot hit an old entry; for
        // example, dataKey abc with key k1 gives abc_k1.
        return dataKey + "_" + privKey;
    }

    @Override
    public void enrichKeyAndIntegrityToLocal(final String dataKey, final String dataIntegrity, HttpServletResponse response) throws BusinessException {
        String privKey = secretKeyManage.getTransPrivateKey();
        CryptoInfo cryptoInfo = new CryptoInfo();
        try {
            // The loader runs only on a cache miss; a checked exception from it arrives as
            // ExecutionException.
            cryptoInfo.dataKey = dataKeyCache.get(joinKey(dataKey, privKey), () -> new SM2().decrypt(new DecryptRequest(dataKey, privKey))) ;
        } catch (ExecutionException e) {
            log.error("failed to decrypt sm2", e);
            throw new BusinessException("failed to decrypt sm2", e);
        }
        cryptoInfo.paramIntegrity = dataIntegrity;
        threadLocal.set(cryptoInfo);
        resultLocal.set(response);
    }

    @Override
    public String getDataKey() {
        // Reads the current thread's value; until enrichKeyAndIntegrityToLocal has run on this
        // thread, get() returns null.
        return threadLocal.get().dataKey;
    }


    @Override
    public String getParamIntegrity() {
        return threadLocal.get().paramIntegrity;
    }

    @Override
    public void enrichResultIntegrity(String resultIntegrity) {
        if (resultIntegrity!=null) {
            resultLocal.get().addHeader(RequestHandler.INTEGRITY, resultIntegrity);
        }
    }

    static class CryptoInfo {

        String dataKey;

        String paramIntegrity;
    }
}
