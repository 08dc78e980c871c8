/*
 * Pairs an untyped obj with a JstyleBaseReq; set both before reading either.
 */
package com.renvaria.android.jstyle1963dsdk.api

class JstyleBaseRes {
    lateinit var obj: Any
    lateinit var baseReq: JstyleBaseReq
}
