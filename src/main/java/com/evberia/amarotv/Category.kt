package com.evberia.amarotv

data class Category(val id: String, val name: String)
