/*
 * Holds a remote flag, ak, sk, end point, bucket name and a list of remote file paths. Instances
 * come only from the nested builder, whose custom() factory starts an empty builder and whose
 * build() freezes the collected values. The file paths stay replaceable afterwards, and Key names
 * the property entries these settings are read from.
 */
package com.rentedex.ctp.common.file;

import java.util.ArrayList;
import java.util.List;

public class Config {
    private final boolean remote;
    private final String ak;
    private final String sk;
    private final String endPoint;
    private final String bucketName;
    /**
     * Not final, so setRemotePath can swap it after build; the getter hands out this same array,
     * so callers can also change its elements.
     */
    private String[] remoteFilePath;

    private Config(boolean remote, String ak, String sk, String endPoint, String bucketName, String[] remoteFilePath) {
        this.remote = remote;
        this.ak = ak;
        this.sk = sk;
        this.endPoint = endPoint;
        this.bucketName = bucketName;
        this.remoteFilePath = remoteFilePath;
    }

    public boolean isRemote() {
        return remote;
    }

    public String getAk() {
        return ak;
    }

    public String getSk() {
        return sk;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String[] getRemoteFilePath() {
        return remoteFilePath;
    }

    public void setRemotePath(String[] remoteFilePath) {
        this.remoteFilePath = remoteFilePath;
    }

    public interface Key {
        String IS_REMOTE = "isRemote";
        String AK = "ak";
        String SK = "sk";
        String ENDPOINT = "endPoint";
        String BUCKET_NAME = "bucketName";
        String REMOTE_FILE_PATH = "remoteFilePath";
    }

    /**
     * The constructor is private, so custom() is the only way to get a builder; the class is
     * protected, so it is reachable from this package.
     */
    protected static class Builder {
        private boolean remote = false;
        private String ak;
        private String sk;
        private String endPoint;
        private String bucketName;
        /**
         * Starts empty, so a Config built without any paths holds an empty array rather than null.
         */
        private List<String> remoteFilePath = new ArrayList<>();

        private Builder() {
        }

        public Builder setRemote(boolean remote) {
            this.remote = remote;
            return this;
        }

        public Builder setAK(String ak) {
            this.ak = ak;
            return this;
        }

        public Builder setSK(String sk) {
            this.sk = sk;
            return this;
        }

        public Builder setEndPoint(String endPoint) {
            this.endPoint = endPoint;
            return this;
        }

        /**
         * Appends rather than replaces, turning every backslash into a forward slash, e.g. "a\b"
         * becomes "a/b"; a null argument throws NullPointerException.
         */
        public Builder setRemoteFilePath(String remoteFilePath) {
            this.remoteFilePath.add(remoteFilePath.replaceAll("\\\\","/"));
            return this;
        }

        public Builder setBucketName(String bucketName) {
            this.bucketName = bucketName;
            return this;
        }

        public static Builder custom() {
            return new Builder();
        }

        /**
         * Unset string fields stay null and remote stays false; the path list is copied into a
         * fresh array at this point.
         */
        public Config build() {
            return new Config(this.remote, this.ak, this.sk, this.endPoint, this.bucketName, this.remoteFilePath.toArray(new String[remoteFilePath.size()]));
        }
    }
}
