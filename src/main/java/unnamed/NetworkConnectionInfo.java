package unnamed;

/**
 * Value object with two nullable fields; equal to any ConnectionInfo reporting the same network
 * type and mobile subtype.
 */
final class NetworkConnectionInfo extends com.google.android.datatransport.cct.internal.NetworkConnectionInfo {
    private final NetworkType networkType;
    private final MobileSubtype mobileSubtype;

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Compares through the ConnectionInfo getters, so equality also holds against other
        // implementations with matching values.
        if (!(other instanceof com.google.android.datatransport.cct.internal.NetworkConnectionInfo)) {
            return false;
        }
        com.google.android.datatransport.cct.internal.NetworkConnectionInfo that = (com.google.android.datatransport.cct.internal.NetworkConnectionInfo) other;
        NetworkType networkType = this.networkType;
        if (networkType != null ? networkType.equals(that.getNetworkType()) : that.getNetworkType() == null) {
            MobileSubtype mobileSubtype = this.mobileSubtype;
            if (mobileSubtype == null) {
                if (that.getMobileSubtype() == null) {
                    return true;
                }
            } else if (mobileSubtype.equals(that.getMobileSubtype())) {
                return true;
            }
        }

        return false;
    }

    public int hashCode() {
        int networkTypeHash = this.networkType == null ? 0 : this.networkType.hashCode();
        int mobileSubtypeHash = this.mobileSubtype == null ? 0 : this.mobileSubtype.hashCode();
        // Null fields contribute 0; the hash uses only the two fields equals compares, keeping
        // hashCode consistent with equals.
        return (networkTypeHash ^ 1000003) * 1000003 ^ mobileSubtypeHash;
    }

    public String toString() {
        return "NetworkConnectionInfo{networkType=" + this.networkType + ", mobileSubtype=" + this.mobileSubtype + "}";
    }

    private NetworkConnectionInfo(NetworkType networkType, MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    public MobileSubtype getMobileSubtype() {
        return this.mobileSubtype;
    }

    public NetworkType getNetworkType() {
        return this.networkType;
    }

    /**
     * Fields left unset stay null in the result; each build call yields a new instance.
     */
    static final class Builder extends com.google.android.datatransport.cct.internal.NetworkConnectionInfo.Builder {
        private NetworkType networkType;
        private MobileSubtype mobileSubtype;

        @Override
        public com.google.android.datatransport.cct.internal.NetworkConnectionInfo.Builder setMobileSubtype(MobileSubtype mobileSubtype) {
            this.mobileSubtype = mobileSubtype;
            return this;
        }

        @Override
        public com.google.android.datatransport.cct.internal.NetworkConnectionInfo.Builder setNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        @Override
        public com.google.android.datatransport.cct.internal.NetworkConnectionInfo build() {
            return new NetworkConnectionInfo(this.networkType, this.mobileSubtype);
        }
    }
}
