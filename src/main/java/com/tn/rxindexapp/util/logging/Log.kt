/*
 * Prints console log lines as level letter, slash, tag, colon and message; only e writes to
 * standard error, and every level then prints any given throwable's stack trace.
 */
package com.tn.rxindexapp.util.logging

object Log {
    fun v(tag: String, msg: String, t: Throwable? = null) {
        println("V/$tag: $msg")
        t?.printStackTrace()
    }
    
    fun d(tag: String, msg: String, t: Throwable? = null) {
        println("D/$tag: $msg")
        t?.printStackTrace()
    }
    
    fun i(tag: String, msg: String, t: Throwable? = null) {
        println("I/$tag: $msg")
        t?.printStackTrace()
    }
    
    fun w(tag: String, msg: String, t: Throwable? = null) {
        println("W/$tag: $msg")
        t?.printStackTrace()
    }
    
    fun e(tag: String, msg: String, t: Throwable? = null) {
        System.err.println("E/$tag: $msg")
        t?.printStackTrace()
    }
}
