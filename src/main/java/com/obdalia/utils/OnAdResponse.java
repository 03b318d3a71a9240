/*
 * Single-method callback interface through which a caller passes one integer result.
 */
package com.obdalia.utils;

public interface OnAdResponse {

    void onResponse(int response) ;
}
