package com.renvaria.android.leonardo.enum_

/** Runtime permission groups the app asks for. */
enum class PermissionType {
    LOCATION,
    STORAGE
}
