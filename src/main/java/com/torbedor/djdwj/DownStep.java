/*
 * Stage codes sent to JS as the "step" field of each state message. Error is -1, and the stages
 * run from 0 to 9.
 */
package com.torbedor.djdwj;

public enum DownStep {
	DownStep_Error(-1),
	DownStep_None(0),
	DownStep_Start(1),
	DownStep_DownLoadFile(2),
	DownStep_DownLoadZip(3),
	DownStep_FinishDownLoadAllZip(4),
	DownStep_StartUnZipFile(5),
	DownStep_UnZipFile(6),
	DownStep_FinishUnZipFile(7),
	DownStep_CopyUnZipFile(8),
	DownStep_End(9);

	public int value;
	DownStep(int v) {
	    this.value = v;
    }
}
