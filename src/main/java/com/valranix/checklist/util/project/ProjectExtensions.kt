/*
 * Fetches the Android components extension, failing if no Android plugin registered it, and casts
 * its variant type to Variant for the common variant API.
 */
package com.valranix.checklist.util.project

import com.android.build.api.variant.AndroidComponentsExtension
import com.android.build.api.variant.Variant
import org.gradle.api.Project

internal object ProjectExtensions {
    @Suppress("UNCHECKED_CAST")
    fun getAndroidComponentsExtension(project: Project) =
        project.extensions.getByType(AndroidComponentsExtension::class.java) as AndroidComponentsExtension<*, *, Variant>
}
