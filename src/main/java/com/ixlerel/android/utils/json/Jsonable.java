/*
 * Marker interface with no methods, implemented by SimpleJson and SimpleJsonArray.
 */
package com.ixlerel.android.utils.json;

public interface Jsonable {

}
