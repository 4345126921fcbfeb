/*
 * Stand-in for the native "keystore" library that com.solnotor.gezi.tools.Keystore loads. The real
 * library keeps the app's own keys; this one holds none (no key, no text in their place, no
 * decoder) and answers for every key that nothing is stored: null.
 * Built by the Maven build (pom.xml, antrun "native-keystore") into target/native/libkeystore.so,
 * which Surefire puts on the test JVM's java.library.path.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_solnotor_gezi_tools_Keystore_nativeObtainStoredContent(JNIEnv *env, jclass clazz, jstring key)
{
    return NULL;
}
