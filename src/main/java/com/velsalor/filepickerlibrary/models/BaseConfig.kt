package com.velsalor.filepickerlibrary.models

/** One entry that the picker's popup lists (see ItemList): its icon and its title. */
open class BaseConfig(val icon: Int, val title: String)
