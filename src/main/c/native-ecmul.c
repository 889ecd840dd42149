/* JNI library native-ecmul: DiodeReader.ec_pubkey_tweak_mul on libsecp256k1. */
#include <jni.h>
#include <secp256k1.h>

/* A 33- or 65-byte public key times a 32-byte scalar, in the form the key came in; NULL when either is invalid. */
JNIEXPORT jbyteArray JNICALL Java_io_diode_drive_DiodeReader_ec_1pubkey_1tweak_1mul(
    JNIEnv *env, jobject self, jbyteArray pubkey, jbyteArray tweak) {
    if (pubkey == NULL || tweak == NULL || (*env)->GetArrayLength(env, tweak) != 32) return NULL;
    jsize length = (*env)->GetArrayLength(env, pubkey);
    if (length != 33 && length != 65) return NULL;
    unsigned char key[65], scalar[32];
    (*env)->GetByteArrayRegion(env, pubkey, 0, length, (jbyte *) key);
    (*env)->GetByteArrayRegion(env, tweak, 0, 32, (jbyte *) scalar);
    secp256k1_pubkey point;
    if (!secp256k1_ec_pubkey_parse(secp256k1_context_static, &point, key, length)
        || !secp256k1_ec_pubkey_tweak_mul(secp256k1_context_static, &point, scalar)) return NULL;
    size_t size = length;
    secp256k1_ec_pubkey_serialize(secp256k1_context_static, key, &size, &point,
        length == 33 ? SECP256K1_EC_COMPRESSED : SECP256K1_EC_UNCOMPRESSED);
    jbyteArray result = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) key);
    return result;
}
