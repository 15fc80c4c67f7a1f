/*
 * Three option setters, each taking one value. The child flag is the only one that accepts null.
 */
package com.fendabex.drariria;

/**
 * Options the host app sets through Drariria.getOptionSetterInstance.
 */
public interface OptionSetter {
    /**
     * "Y" or "N" (any case) for a child-directed user; null keeps the previous value.
     */
    void setChildYN(String yn);

    /**
     * While true, server calls go to the proxy URL (meta-data drariria_proxy_server_url).
     */
    void setUseCloudFrontProxy(boolean useCloudFrontProxy);

    void setVolumeOff(boolean status);
}
