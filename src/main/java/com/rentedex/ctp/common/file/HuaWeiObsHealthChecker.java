/*
 * Checks that the object store is reachable by opening a short-lived client from the loaded config
 * and asking whether the configured bucket exists.
 */
package com.rentedex.ctp.common.file;

import com.obs.services.ObsClient;
import com.rentedex.ctp.common.file.remote.HealthChecker;

import java.io.IOException;

public class HuaWeiObsHealthChecker implements HealthChecker {

    private String ak;
    private String sk;
    private String endPoint;
    private String bucketName;

    public HuaWeiObsHealthChecker() {
        Config conf = ConfigFileLoader.getConfig();
        this.endPoint = conf.getEndPoint();
        this.ak = conf.getAk();
        this.sk = conf.getSk();
        this.bucketName = conf.getBucketName();
    }

    @Override
    public boolean health() throws IOException {
        ObsClient client = null;
        try {
            client = new ObsClient(this.ak, this.sk, this.endPoint);
            // Returns the bucket head result as is; any exception, client creation included,
            // becomes IOException, and the client is always closed.
            return client.headBucket(bucketName);
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if(client != null) {
                client.close();
            }
        }
    }
}
