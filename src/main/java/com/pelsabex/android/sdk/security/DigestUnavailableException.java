/*
 * Checked exception with a message-only constructor, declared by Digest.getInstance.
 */
package com.pelsabex.android.sdk.security;

public final class DigestUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public DigestUnavailableException(String message) {
        super(message);
    }
}
