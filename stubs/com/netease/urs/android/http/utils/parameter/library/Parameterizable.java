// Stand-in for the sign-in SDK's http layer: an object whose fields are the request parameters.
package com.netease.urs.android.http.utils.parameter.library;

public interface Parameterizable {

    /** true: a field holding null is sent as an empty value; false: it is left out. */
    boolean addNullValue();
}
