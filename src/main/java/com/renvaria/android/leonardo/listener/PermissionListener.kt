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
