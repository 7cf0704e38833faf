/*
 * Renders a list of BaseConfig entries as a scrollable strip, laid out as a row or a column
 * depending on the given orientation. Each entry is drawn by PopupItem, which gets the same
 * optional content lambda and click callback, so a click reports the tapped BaseConfig.
 */
package com.velsalor.filepickerlibrary.ui.activitys

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velsalor.filepickerlibrary.models.BaseConfig
import com.velsalor.filepickerlibrary.models.Orientation
import com.velsalor.filepickerlibrary.ui.components.item.PopupItem

/**
 * content is an optional extension lambda on BaseConfig, null by default, and is passed unchanged
 * to every PopupItem.
 */
@Composable
internal fun ItemList(
    orientation: Orientation,
    list: List<BaseConfig>,
    content: @Composable() (BaseConfig.() -> Unit)? = null,
    onItemClick: (BaseConfig) -> Unit
) {
    // One remembered scroll state serves whichever branch is shown and keeps the scroll offset
    // across recompositions.
    val state = rememberScrollState()
    // Only isHorizontal is checked, so every other orientation uses the vertical column.
    if (orientation.isHorizontal()) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 6.dp)
                .horizontalScroll(state),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Items keep list order, and an empty list leaves the row empty.
            list.forEach { baseConfig ->
                PopupItem(baseConfig = baseConfig, content = content, onItemClick = onItemClick)
            }

        }
    } else {
        // This branch pads the sides instead of the bottom and scrolls vertically.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp)
                .verticalScroll(state),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            list.forEach { baseConfig ->
                PopupItem(baseConfig = baseConfig, content = content, onItemClick = onItemClick)
            }
        }
    }

}
