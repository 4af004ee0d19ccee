/*
 * Maps each check's short name, which appears in task and result file names, to its task class.
 */
package com.valranix.checklist.task.constants

import com.valranix.checklist.task.ApkSignatureTask
import com.valranix.checklist.task.ChecklistTask

internal object ChecklistTaskContainer {
    val tasks: Map<String, Class<out ChecklistTask>> = mapOf("ApkSignature" to ApkSignatureTask::class.java)
}
