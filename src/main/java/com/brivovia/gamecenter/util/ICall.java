/*
 * Single-method callback that receives any number of arguments of any type.
 */
package com.brivovia.gamecenter.util;

public interface ICall {
    void onCall(Object ...objects);
}
