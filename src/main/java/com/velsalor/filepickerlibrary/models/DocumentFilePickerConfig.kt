package com.velsalor.filepickerlibrary.models

/** The picker entry for documents: which mime types, how many files, and the permission texts. */
class DocumentFilePickerConfig(
    icon: Int,
    title: String,
    val allowMultiple: Boolean,
    val maxFiles: Int,
    val mimeTypes: List<String>,
    val permissionTitle: String,
    val permissionText: String,
    val settingsTitle: String,
    val settingsText: String
) : BaseConfig(icon, title)
