package com.renvaria.android.leonardo.listener

import com.renvaria.android.leonardo.enum_.PermissionType
import com.renvaria.utils.permissions.PermissionUtils

/**
 * A screen that a view model asks to run permission checks and requests, and that it tells
 * how the request ended.
 */
interface PermissionListener {
    fun askPermission(permission: PermissionType)

    fun checkPermssion(permission: String, permissionListener: PermissionUtils.PermissionAskListener)

    fun onPermissionDenied(permission: PermissionType)

    fun onPermissionDisabled(permission: PermissionType)

    fun onPermissionSuccess(permission: PermissionType)
}

/** Runs the check for [permission] and reports its outcome to this screen as [type]. */
fun PermissionListener.checkAndReport(permission: String, type: PermissionType) =
    checkPermssion(permission, object : PermissionUtils.PermissionAskListener {
        override fun onPermissionAsk() = askPermission(type)
        override fun onPermissionPreviouslyDenied() = this@checkAndReport.onPermissionDenied(type)
        override fun onPermissionDisabled() = this@checkAndReport.onPermissionDisabled(type)
        override fun onPermissionGranted() = onPermissionSuccess(type)
    })
