/*
 * Checked exception that only carries a message, passed straight to Exception.
 */
package com.fenvovel.app.android.jni;

public class GLEngineException extends Exception {
    public GLEngineException(String msg) {
        super(msg);
    }
}
