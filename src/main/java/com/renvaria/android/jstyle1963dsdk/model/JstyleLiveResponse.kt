/*
 * Pairs an untyped obj with a dataType string; set obj before reading.
 */
package com.renvaria.android.jstyle1963dsdk.model

class JstyleLiveResponse {
    var dataType: String? = null
    lateinit var obj: Any
}
