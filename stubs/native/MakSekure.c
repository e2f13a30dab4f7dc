/*
 * Stand-in for the maker's native MakSekure library (not available): LoadMakSekure.KetchAdsService()
 * returns the ad server's base URL, taken here from the MAKSEKURE_ADS_URL environment variable
 * (empty when it is not set).
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_bma_apps_studio_fruit_MitUtils_LoadMakSekure_KetchAdsService(JNIEnv *env, jobject self)
{
    const char *url = getenv("MAKSEKURE_ADS_URL");
    return (*env)->NewStringUTF(env, url != NULL ? url : "");
}
