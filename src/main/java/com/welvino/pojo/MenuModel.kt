package com.welvino.pojo

// Menu Model
data class MenuModel(val menuName: String,
                     val isGroup: Boolean,
                     val hasChildren: Boolean,
                     val url: String)
