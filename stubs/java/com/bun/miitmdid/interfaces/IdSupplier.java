package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA OAID SDK (not served here). */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
