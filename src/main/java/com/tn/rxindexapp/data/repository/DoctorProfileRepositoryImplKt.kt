/*
 * Defines a log tag string visible only within this file.
 */
package com.tn.rxindexapp.data.repository

private const val TAG = "DoctorProfileRepo"
