// Stand-in for the Meizu app-store SDK's text check.
package com.meizu.mstore.sdk.util.text;

public class WhitespaceValidator {

    public static boolean containsWhitespace(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
