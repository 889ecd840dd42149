/*
 * Chooses how to decode from the prefix byte at the reader's index. Single bytes and short strings
 * are sliced directly, while long strings read their length first. List prefixes and truncated
 * input raise EndOfRLPException.
 */
package io.diode.drive

import org.apache.tuweni.bytes.Bytes
import org.apache.tuweni.rlp.BytesRLPReader
import org.apache.tuweni.rlp.EndOfRLPException

import java.util.function.Function

/**
 * Reads a single RLP-encoded byte string from the reader and advances past it.
 */
internal class RlpValueDecoder : Function<BytesRLPReader, ByteArray> {
    override fun apply(reader: BytesRLPReader): ByteArray {
        val input = reader.content
        val length = input.size()
        val startOffset = reader.index
        val remaining = length - startOffset

        if (remaining == 0) {
            throw EndOfRLPException()
        }

        val prefix = input[startOffset].toInt() and 0xFF

        val result: Bytes = when {
            // Bytes 0x00 to 0x7F encode themselves, so the slice uses the current index and then
            // advances it by one.
            prefix <= 0x7F -> {
                input.slice(reader.index++, 1)
            }
            prefix <= 0xB7 -> {
                // Short string: the payload length is the prefix minus 0x80, so 0x83 means 3 bytes
                // follow.
                val strLen = prefix - 0x80

                if (remaining - 1 < strLen) {
                    throw EndOfRLPException(
                        "Insufficient bytes in RLP encoding: expected $strLen but have only ${remaining - 1}"
                    )
                }

                val value = input.slice(reader.index + 1, strLen)
                // Rejects non-canonical input such as 0x81 0x05, because a lone byte up to 0x7F
                // must be encoded as itself.
                if (strLen == 1 && (value[0].toInt() and 0xFF) <= 0x7F) {
                    throw EndOfRLPException("Value should have been encoded as a single byte ${value.toHexString()}")
                }

                reader.index += strLen + 1
                value
            }
            prefix <= 0xBF -> {
                // Long string: the prefix minus 0xB7 gives how many bytes hold the payload length,
                // so 0xB9 gives 2.
                val lengthOfLength = prefix - 0xB7

                if (remaining - 1 < lengthOfLength) {
                    throw EndOfRLPException(
                        "Insufficient bytes in RLP encoding: expected $lengthOfLength but have only ${remaining - 1}"
                    )
                }

                val payloadAvailable = remaining - 1 - lengthOfLength
                val payloadLength = reader.getLength("value", lengthOfLength)

                if (payloadAvailable < payloadLength) {
                    throw EndOfRLPException(
                        "Insufficient bytes in RLP encoding: expected $payloadLength but have only $payloadAvailable"
                    )
                }

                // prefix - 0xB6 equals 1 + lengthOfLength, so 0xB9 skips 3 bytes to reach the
                // payload.
                reader.index += prefix - 0xB6
                val value = input.slice(reader.index, payloadLength)
                reader.index += payloadLength
                value
            }
            else -> {
                // Prefixes 0xC0 and above mark lists.
                throw EndOfRLPException("Attempted to read a value but next item is a list")
            }
        }
        return result.toArrayUnsafe()
    }
}
