package com.velsalor.filepickerlibrary.ui.components.item

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.velsalor.filepickerlibrary.models.BaseConfig

/** One item of the popup: draws its content and reports a tap with its config. */
@Composable
internal fun PopupItem(
    baseConfig: BaseConfig,
    content: @Composable() (BaseConfig.() -> Unit)? = null,
    onItemClick: (BaseConfig) -> Unit
) {
    Box(modifier = Modifier.clickable { onItemClick(baseConfig) }) {
        content?.invoke(baseConfig)
    }
}
