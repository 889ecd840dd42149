/*
 * Holds a peer's optional avatar bitmap, username and name.
 */
package io.diode.drive

import android.graphics.Bitmap

data class PeerInfo(
    val avatar: Bitmap?,
    val username: String?,
    val name: String?
)
