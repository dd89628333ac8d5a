// Stand-in for LinkedIn spyglass's QueryToken, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.tokenization;

import androidx.annotation.NonNull;

/**
 * The text being typed at the cursor that a mentions editor searches suggestions for, e.g. "@ann".
 * When it starts with an explicit char ("@", "#"), that char is kept apart and the keywords are the
 * text after it.
 */
public class QueryToken {
    private final String mTokenString;
    private final char mExplicitChar;

    /** A token typed without an explicit char. */
    public QueryToken(@NonNull String tokenString) {
        this(tokenString, (char) 0);
    }

    /** @param explicitChar the token's first char when it is an explicit char, else 0 */
    public QueryToken(@NonNull String tokenString, char explicitChar) {
        mTokenString = tokenString;
        mExplicitChar = explicitChar;
    }

    /** The whole token, explicit char included. */
    @NonNull
    public String getTokenString() {
        return mTokenString;
    }

    /** The words searched for: the token without its explicit char. */
    @NonNull
    public String getKeywords() {
        return isExplicit() ? mTokenString.substring(1) : mTokenString;
    }

    public char getExplicitChar() {
        return mExplicitChar;
    }

    public boolean isExplicit() {
        return mExplicitChar != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QueryToken)) return false;
        final QueryToken other = (QueryToken) o;
        return mExplicitChar == other.mExplicitChar && mTokenString.equals(other.mTokenString);
    }

    @Override
    public int hashCode() {
        return mTokenString.hashCode() * 31 + mExplicitChar;
    }

    @NonNull
    @Override
    public String toString() {
        return mTokenString;
    }
}
