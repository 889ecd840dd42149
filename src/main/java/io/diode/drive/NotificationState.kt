/*
 * Groups message metadata: an optional group id and nanosecond timestamp.
 */
package io.diode.drive

class NotificationState {
    data class MessageMeta(
        val groupId: String?,
        val messageTimestampNs: Long?,
    )
}
