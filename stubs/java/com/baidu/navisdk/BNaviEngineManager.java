// Stand-in for the Baidu navigation SDK's BNaviEngineManager: only its engine-init listener is used.
package com.baidu.navisdk;

public class BNaviEngineManager {
	public interface NaviEngineInitListener {
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}
}
