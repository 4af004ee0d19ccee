/*
 * Names for report headings; a null versionName prints as empty.
 */
package com.valranix.checklist.util.project

internal data class ProjectInfo(val rootProjectName: String, val projectName: String, val versionName: String?)
