/*
 * Holds the timestamp options for detached XAdES signing: whether a TSA is used (false by default)
 * and its URL (null by default). FirmaXadesUtils reads both when building the signature.
 */
package com.ixvovel.mp08e.bo.firma.xades;

import java.io.Serializable;

public final class XadesDetachedDataBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean tsaActive = false;
    private String tsaUrl = null;

    public boolean getTsaActive() {
        return tsaActive;
    }

    public void setTsaActive(boolean tsaActive) {
        this.tsaActive = tsaActive;
    }

    public String getTsaUrl() {
        return tsaUrl;
    }

    public void setTsaUrl(String tsaUrl) {
        this.tsaUrl = tsaUrl;
    }

}
