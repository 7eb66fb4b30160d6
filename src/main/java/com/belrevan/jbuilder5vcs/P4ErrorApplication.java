package com.belrevan.jbuilder5vcs;

/**
 * <p>Title: P4ErrorApplication Exception</p>
 *
 * <p>Description: Exception class that manages Application error</p>
 */
public class P4ErrorApplication extends Exception{
    /**
     * Optional title. It stays null when the exception is built without one, and getTitle turns
     * that null into "".
     */
    private String _sTitle;

    public P4ErrorApplication(){
        super("");
    }

    /**
     *
     * @param sDescription Error Description
     */
    public P4ErrorApplication(String sDescription){
        super(sDescription);
    }

    /**
     *
     * @param sDescription Error Description
     * @param sTitle Error Title
     */
    public P4ErrorApplication(String sDescription, String sTitle){
        super(sDescription);
        _sTitle = sTitle;
    }

    /**
     *
     * @return Error title
     */
    public String getTitle(){
        // Callers always get a non-null title, with "" when none was given.
        if ( _sTitle == null){
            return "";
        } else {
            return _sTitle;
        }
    }
}
