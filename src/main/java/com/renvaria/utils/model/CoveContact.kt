package com.renvaria.utils.model

/** A phone contact picked for an invitation: id, name, mobile number and its invitation status. */
data class CoveContact(val id: String, val name: String?, val mobileNumber: String?, val status: Int)
