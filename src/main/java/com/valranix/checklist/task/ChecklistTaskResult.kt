/*
 * Holds one check's outcome, passed as JSON from the check tasks to report writing.
 */
package com.valranix.checklist.task

import kotlinx.serialization.Serializable

@Serializable
internal data class ChecklistTaskResult(val name: String, val status: Status, val message: String) {
    enum class Status { PASSED, FAILED, SKIPPED }
}
