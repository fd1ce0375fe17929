/*
 * Stand-in for the app's Qt/C++ side, which is not part of this project: it implements
 * DeadpoolAppActivity's four native methods, each logging what reached it through
 * android.util.Log under the tag "Qt".
 */
#include <jni.h>
#include <stdio.h>

static void qtLog( JNIEnv *env, const char *method, jstring message )
{
    char text[4096];
    const char *chars = message ? (*env)->GetStringUTFChars( env, message, NULL ) : NULL;
    if( message )
        snprintf( text, sizeof text, "%s: %s", method, chars ? chars : "" );
    else
        snprintf( text, sizeof text, "%s", method );
    if( chars )
        (*env)->ReleaseStringUTFChars( env, message, chars );

    jclass log = (*env)->FindClass( env, "android/util/Log" );
    jmethodID info = (*env)->GetStaticMethodID( env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I" );
    (*env)->CallStaticIntMethod( env, log, info, (*env)->NewStringUTF( env, "Qt" ), (*env)->NewStringUTF( env, text ) );
}

JNIEXPORT void JNICALL Java_com_brilarel_deadpoolapp_DeadpoolAppActivity_backButtonPressed( JNIEnv *env, jobject activity )
{
    qtLog( env, "backButtonPressed", NULL );
}

JNIEXPORT void JNICALL Java_com_brilarel_deadpoolapp_DeadpoolAppActivity_receivedNotification( JNIEnv *env, jobject activity, jstring message )
{
    qtLog( env, "receivedNotification", message );
}

JNIEXPORT void JNICALL Java_com_brilarel_deadpoolapp_DeadpoolAppActivity_receivedNotificationAtStartup( JNIEnv *env, jobject activity, jstring message )
{
    qtLog( env, "receivedNotificationAtStartup", message );
}

JNIEXPORT void JNICALL Java_com_brilarel_deadpoolapp_DeadpoolAppActivity_onRingtonePlayerStopped( JNIEnv *env, jobject activity )
{
    qtLog( env, "onRingtonePlayerStopped", NULL );
}
