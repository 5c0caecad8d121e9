/*
 * libcv: the native side of com.fenberia.cv.dsp.DspProcMod.
 * Pitch and tempo go through one SoundTouch instance (Debian's libsoundtouch, 16-bit calls),
 * reconfigured when the effect or the sample rate changes; the level bars are bands of the
 * frame's magnitude spectrum.
 */
#include <jni.h>
#include <math.h>
#include <SoundTouchDLL.h>

#define MODIFY_PITCH 1
#define MODIFY_TEMPO 2
/* CvConst.FFT_SIZE */
#define FFT_SIZE 128

static HANDLE sTouch = NULL;
/* the effect sTouch is set up for; sModify 0 means none yet */
static int sModify = 0;
static int sModifyVal = 0;
static int sSampleRate = 0;
/* samples written by the last processBufferNative call */
static int sReceived = 0;

JNIEXPORT void JNICALL Java_com_fenberia_cv_dsp_DspProcMod_initDspNative(JNIEnv *env, jobject obj)
{
	if (sTouch == NULL)
	{
		sTouch = soundtouch_createInstance();
		soundtouch_setChannels(sTouch, 1);
	}
	sModify = 0;
}

JNIEXPORT jint JNICALL Java_com_fenberia_cv_dsp_DspProcMod_receivedSamplesCount(JNIEnv *env, jobject obj)
{
	return sReceived;
}

/*
 * Puts numSampsIn samples of dataInOut into SoundTouch and writes up to numSampsOut processed ones
 * back into it; what SoundTouch holds back comes out in later calls.
 */
JNIEXPORT jshortArray JNICALL Java_com_fenberia_cv_dsp_DspProcMod_processBufferNative(JNIEnv *env, jobject obj,
		jint modify, jint modifyVal, jshortArray dataInOut, jint sampleRate, jint numSampsIn, jint numSampsOut)
{
	sReceived = 0;
	if (dataInOut == NULL || sTouch == NULL || sampleRate <= 0)
		return dataInOut;

	if (modify != sModify || modifyVal != sModifyVal || sampleRate != sSampleRate)
	{
		soundtouch_clear(sTouch);
		soundtouch_setSampleRate(sTouch, sampleRate);
		/* modifyVal: hundredths of a semitone for pitch, percent for tempo */
		soundtouch_setPitchSemiTones(sTouch, modify == MODIFY_PITCH ? modifyVal / 100.0f : 0.0f);
		soundtouch_setTempoChange(sTouch, modify == MODIFY_TEMPO ? (float) modifyVal : 0.0f);
		sModify = modify;
		sModifyVal = modifyVal;
		sSampleRate = sampleRate;
	}

	jsize len = (*env)->GetArrayLength(env, dataInOut);
	if (numSampsIn > len)
		numSampsIn = len;
	if (numSampsOut > len)
		numSampsOut = len;

	jshort *data = (*env)->GetShortArrayElements(env, dataInOut, NULL);
	if (numSampsIn > 0)
		soundtouch_putSamples_i16(sTouch, data, numSampsIn);
	if (numSampsOut > 0)
		sReceived = soundtouch_receiveSamples_i16(sTouch, data, numSampsOut);
	(*env)->ReleaseShortArrayElements(env, dataInOut, data, 0);

	return dataInOut;
}

/*
 * The level bars: the magnitude spectrum of the first FFT_SIZE samples (fewer if the frame is
 * shorter), its bins split into aOutputDataSize bands from low to high frequency; each band's
 * level is its loudest bin's amplitude, 100 at aScale.
 */
JNIEXPORT jshortArray JNICALL Java_com_fenberia_cv_dsp_DspProcMod_processFrameFFTNative(JNIEnv *env, jclass cls,
		jint aSampleRate, jint aInputDataSize, jshortArray aInputData, jint aOutputDataSize, jint aScale)
{
	if (aOutputDataSize < 0)
		aOutputDataSize = 0;
	jshortArray result = (*env)->NewShortArray(env, aOutputDataSize);
	if (result == NULL || aInputData == NULL || aOutputDataSize == 0 || aScale <= 0)
		return result;

	int n = aInputDataSize < FFT_SIZE ? aInputDataSize : FFT_SIZE;
	jsize len = (*env)->GetArrayLength(env, aInputData);
	if (n > len)
		n = len;
	int half = n / 2;

	jshort levels[aOutputDataSize];
	for (int b = 0; b < aOutputDataSize; b++)
		levels[b] = 0;

	jshort *in = (*env)->GetShortArrayElements(env, aInputData, NULL);
	for (int k = 1; k <= half; k++)
	{
		double re = 0, im = 0;
		for (int t = 0; t < n; t++)
		{
			double phase = 2 * M_PI * k * t / n;
			re += in[t] * cos(phase);
			im -= in[t] * sin(phase);
		}
		/* a sine of amplitude A gives A here, in the bin of its frequency */
		double amplitude = 2 * sqrt(re * re + im * im) / n;
		double level = amplitude * 100 / aScale;
		if (level > 100)
			level = 100;
		int band = (k - 1) * aOutputDataSize / half;
		if (level > levels[band])
			levels[band] = (jshort) level;
	}
	(*env)->ReleaseShortArrayElements(env, aInputData, in, JNI_ABORT);

	(*env)->SetShortArrayRegion(env, result, 0, aOutputDataSize, levels);
	return result;
}
