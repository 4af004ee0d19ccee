/*
 * Build types that get checks; release is the only one.
 */
package com.valranix.checklist.util.plugin.android

internal enum class AndroidBuildType(val buildTypeName: String) { RELEASE("release") }
