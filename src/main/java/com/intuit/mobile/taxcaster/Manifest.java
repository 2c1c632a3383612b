package com.intuit.mobile.taxcaster;

public final class Manifest {
    /**
     * Mirrors the permission name declared for the identity data provider; it must match that
     * declaration exactly.
     */
    public static final class permission {
        /** Permission for accessing the identity data provider */
        public static final String ACCESS_DATA = "com.intuit.mobile.identity.dis.providers.ACCESS_DATA";
    }
}
