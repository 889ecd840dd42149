/*
 * Reads local app state: getWallet takes the wallet blob from a settings table opened read-only,
 * and isDevmode tests for a marker file in the app's files directory. The init block loads the
 * native library behind ec_pubkey_tweak_mul on first use of the object.
 */
package io.diode.drive

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import java.io.File

object DiodeReader {
    external fun ec_pubkey_tweak_mul(pubkey: ByteArray?, tweak: ByteArray?): ByteArray?
    data class PeerDataRaw(
        val avatar: ByteArray?,
        val username: String?,
        val name: String?
    )

    init {
        System.loadLibrary("native-ecmul")
    }

    @JvmStatic
    fun getWallet(path: String): ByteArray? {
        var wallet: ByteArray? = null
        val db =
            SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
        val cursor = db.rawQuery("SELECT value FROM settings WHERE name='wallet'", null)

        if (cursor.moveToFirst()) {
            if (!cursor.isNull(0)) wallet = cursor.getBlob(0)
            // Keeps indices 0 to 31; a blob shorter than 32 bytes makes sliceArray throw.
            if (wallet!=null) wallet = wallet.sliceArray(0..31)
        }
        cursor.close()
        db.close()
        return wallet
    }

    @JvmStatic
    fun isDevmode(context: Context): Boolean {
        val path = context.filesDir.absolutePath + "/.config/devmode"
        val file = File(path)
        return file.exists()
    }




}
