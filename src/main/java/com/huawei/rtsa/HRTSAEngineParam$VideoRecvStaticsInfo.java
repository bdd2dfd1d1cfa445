/*
 * Holds streamNum and a fixed array of twenty-five receive-statistics objects, each created up
 * front so no slot is null, plus a static native nativeClassInit.
 */
package com.huawei.rtsa;

public class HRTSAEngineParam$VideoRecvStaticsInfo
{
	public int streamNum;
	public final HRTSAEngineParam$VideoRecvStatics[] recvStatics = newRecvStaticsArray(25);

	static HRTSAEngineParam$VideoRecvStatics[] newRecvStaticsArray(int size)
	{
		HRTSAEngineParam$VideoRecvStatics[] videoRecvStatics = new HRTSAEngineParam$VideoRecvStatics[size];
		for (int i = 0; i < videoRecvStatics.length; i++)
			videoRecvStatics[i] = new HRTSAEngineParam$VideoRecvStatics();
		return videoRecvStatics;
	}

	static native void nativeClassInit();
}
