/*
 * Stand-in for the TWAIN scanner bridge "jtaiwn" (a device, not rebuilt): implements the three
 * natives of com.altador.ui.tools.scanner.JTwain. The "scanned page" is the image file named by
 * the Java system property jtaiwn.page, read through ImageIO; with no such file, every call throws
 * JTwainException as a device with no page loaded would.
 */
#include <jni.h>

static jobject pageFile(JNIEnv *env)
{
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jobject path = (*env)->CallStaticObjectMethod(env, systemClass, getProperty,
			(*env)->NewStringUTF(env, "jtaiwn.page"));
	jclass fileClass = (*env)->FindClass(env, "java/io/File");
	jobject file;
	if (path == NULL) {
		return NULL;
	}
	file = (*env)->NewObject(env, fileClass,
			(*env)->GetMethodID(env, fileClass, "<init>", "(Ljava/lang/String;)V"), path);
	if (!(*env)->CallBooleanMethod(env, file, (*env)->GetMethodID(env, fileClass, "isFile", "()Z"))) {
		return NULL;
	}
	return file;
}

static void throwNoPage(JNIEnv *env)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, "com/altador/ui/tools/scanner/JTwainException"),
			"No page in the scanner (set jtaiwn.page to an image file)");
}

JNIEXPORT void JNICALL Java_com_altador_ui_tools_scanner_JTwain_initDLL(JNIEnv *env, jclass clazz)
{
	if (pageFile(env) == NULL) {
		throwNoPage(env);
	}
}

JNIEXPORT void JNICALL Java_com_altador_ui_tools_scanner_JTwain_selectSourceAsDefault(JNIEnv *env, jclass clazz)
{
	if (pageFile(env) == NULL) {
		throwNoPage(env);
	}
}

JNIEXPORT jobject JNICALL Java_com_altador_ui_tools_scanner_JTwain_acquire(JNIEnv *env, jclass clazz, jboolean showDialog)
{
	jobject file = pageFile(env);
	jclass imageIO;
	jobject image;
	if (file == NULL) {
		throwNoPage(env);
		return NULL;
	}
	imageIO = (*env)->FindClass(env, "javax/imageio/ImageIO");
	image = (*env)->CallStaticObjectMethod(env, imageIO, (*env)->GetStaticMethodID(env, imageIO, "read",
			"(Ljava/io/File;)Ljava/awt/image/BufferedImage;"), file);
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	if (image == NULL) {
		throwNoPage(env);
	}
	return image;
}
