/*
 * Callback pair that reports whether an error log export wrote a file or failed.
 */
package com.ixvonor.nightcolorhouse.utils.caught;

import java.io.File;

/**
 * 导出错误日志成功或失败的回调接口
 */
public interface OnSaveErrorLogListener {

    void onSaveErrorLogSuccess(File file);

    void onSaveErrorLogFail(String msg);
}
