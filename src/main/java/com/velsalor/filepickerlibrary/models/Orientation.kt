package com.velsalor.filepickerlibrary.models

/** Direction in which the picker's popup lays out its items. */
enum class Orientation {
    HORIZONTAL,
    VERTICAL;

    fun isHorizontal(): Boolean = this == HORIZONTAL
}
