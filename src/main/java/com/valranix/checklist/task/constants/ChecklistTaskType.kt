/*
 * Module kinds a check can apply to, listed in its taskType.
 */
package com.valranix.checklist.task.constants

internal enum class ChecklistTaskType { APPLICATION, LIBRARY }
