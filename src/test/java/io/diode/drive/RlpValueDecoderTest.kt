/*
 * Checks that RlpValueDecoder reads one RLP string, returns its payload and leaves index just past
 * it. It must throw EndOfRLPException on short, non-canonical or list input.
 */
package io.diode.drive

import org.apache.tuweni.bytes.Bytes
import org.apache.tuweni.rlp.BytesRLPReader
import org.apache.tuweni.rlp.EndOfRLPException
import org.junit.Assert.*
import org.junit.Test

class RlpValueDecoderTest {
    @Test
    fun decodesSingleByteShortAndLongStrings() {
        val long = "ab".repeat(56)
        // 7f is a single byte below 0x80, so it stands for itself and index ends at 1. 83 means 3
        // bytes follow, so index ends at 4. b8 means one length byte follows, and 0x38 = 56, so
        // index ends at 1 + 1 + 56 = 58.
        for ((hex, value, index) in listOf(Triple("7f", "7f", 1), Triple("83646f67", "646f67", 4), Triple("b838$long", long, 58))) {
            val reader = BytesRLPReader(Bytes.fromHexString(hex))
            assertEquals(Bytes.fromHexString(value), Bytes.wrap(RlpValueDecoder().apply(reader)))
            assertEquals(index, reader.index)
        }
    }

    @Test
    fun rejectsMissingBytesNonCanonicalBytesAndLists() {
        // The inputs are: empty; 83646f, which gives 2 of 3 bytes; 8105, a byte under 0x80 wrapped
        // in a prefix; b901, which lacks its second length byte; and c0, an empty list.
        for (hex in listOf("", "83646f", "8105", "b901", "c0")) {
            assertThrows(hex, EndOfRLPException::class.java) { RlpValueDecoder().apply(BytesRLPReader(Bytes.fromHexString(hex))) }
        }
    }
}
