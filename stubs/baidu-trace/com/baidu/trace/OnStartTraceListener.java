// Stand-in for the Baidu trace SDK's com.baidu.trace.OnStartTraceListener: result of LBSTraceClient.startTrace.
package com.baidu.trace;

public interface OnStartTraceListener {

    void onTraceCallback(int errorNo, String message);

    void onTracePushCallback(byte messageType, String message);
}
