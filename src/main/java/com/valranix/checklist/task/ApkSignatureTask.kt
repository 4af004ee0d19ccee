/*
 * Verifies each APK's signature with apksig and returns one line per failing APK, giving its name
 * and then the verifier's errors. An empty APK list yields the single error No APK found.
 */
package com.valranix.checklist.task

import com.android.apksig.ApkVerifier
import com.valranix.checklist.task.constants.ChecklistTaskType
import java.io.File

internal abstract class ApkSignatureTask : ChecklistTask(listOf(ChecklistTaskType.APPLICATION)) {

    override fun check(apks: List<File>): List<String> {
        if (apks.isEmpty()) {
            return listOf("No APK found")
        }
        return apks.mapNotNull { apk ->
            val result = ApkVerifier.Builder(apk).build().verify()
            if (result.isVerified) null else "${apk.name}: ${result.errors.joinToString()}"
        }
    }
}
