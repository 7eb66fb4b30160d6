package com.belrevan.jbuilder5vcs;

/**
 * <p>Title: P4ErrorConnection Exception</p>
 *
 * <p>Description: Exception class that manages connection error</p>
 */
public class P4ErrorConnection extends Exception{
    /**
     * Empty message rather than null, so getMessage never returns null here.
     */
    public P4ErrorConnection() {
        super("");
    }

    /**
     *
     * @param sDescription Error Description
     */
    public P4ErrorConnection(String sDescription) {
        super(sDescription);
    }
}
