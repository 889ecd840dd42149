/*
 * These Robolectric tests cover three parts of DiodeReader. They check that it multiplies a public
 * key by a scalar in both compressed and uncompressed form, that it reads the wallet bytes from an
 * SQLite settings table, and that it reports devmode from a marker file.
 */
package io.diode.drive

import android.database.sqlite.SQLiteDatabase
import java.io.File
import org.apache.tuweni.bytes.Bytes
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiodeReaderTest {
    private fun hex(value: String) = Bytes.fromHexString(value).toArrayUnsafe()

    @Test
    fun tweakMultipliesPublicKeyInItsOwnForm() {
        // This is the scalar 2 as 32 bytes: "02" padded to 64 hex digits gives 62 zeros, then 02.
        val two = hex("02".padStart(64, '0'))
        val g = "79be667ef9dcbbac55a06295ce870b07029bfcdb2dce28d959f2815b16f81798"
        val twoG = "c6047f9441ed7d6d3045406e95c07cd85c778e4b8cef3ca7abac09b95c709ee5"
        // A 33-byte key with prefix 02 must come back in the same 33-byte form, holding the x of
        // twoG.
        assertArrayEquals(hex("02$twoG"), DiodeReader.ec_pubkey_tweak_mul(hex("02$g"), two))
        // A 65-byte key with prefix 04 (x, then y) must come back as 65 bytes. Only the first 33
        // bytes, the prefix and x, are compared.
        val long = DiodeReader.ec_pubkey_tweak_mul(hex("04${g}483ada7726a3c4655da4fbfc0e1108a8fd17b448a68554199c47d08ffb10d4b8"), two)!!
        assertArrayEquals(hex("04$twoG"), long.copyOf(33))
        assertEquals(65, long.size)
        // No point has x = 0; a zero scalar is not valid.
        assertNull(DiodeReader.ec_pubkey_tweak_mul(hex("02".padEnd(66, '0')), two))
        assertNull(DiodeReader.ec_pubkey_tweak_mul(hex("02$g"), ByteArray(32)))
    }

    @Test
    fun walletIsTheFirst32BytesOfItsRow() {
        val file = File.createTempFile("settings", ".db")
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        db.execSQL("CREATE TABLE settings (name TEXT, value BLOB)")
        // The table exists but has no wallet row, so the result is null.
        assertNull(DiodeReader.getWallet(file.path))
        // These are 40 bytes valued 0 to 39, so copyOf(32) gives 0 to 31, and the last 8 bytes
        // must be dropped.
        val wallet = ByteArray(40) { it.toByte() }
        db.execSQL("INSERT INTO settings VALUES (?, ?)", arrayOf("wallet", wallet))
        db.close()
        assertArrayEquals(wallet.copyOf(32), DiodeReader.getWallet(file.path))
    }

    @Test
    fun devmodeFollowsItsFile() {
        val context = RuntimeEnvironment.getApplication()
        // The test checks only that filesDir/.config/devmode exists; the file stays empty.
        assertFalse(DiodeReader.isDevmode(context))
        File(context.filesDir, ".config").mkdirs()
        File(context.filesDir, ".config/devmode").createNewFile()
        assertTrue(DiodeReader.isDevmode(context))
    }
}
