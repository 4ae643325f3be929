// Stand-in for the Baidu LBS auth SDK's LBSAuthManagerListener: told the key check's outcome (0 = success).
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
