/*
 * Callback that reports whether a script load succeeded.
 */
package com.calbenex.diapersapp.algorithm;

/**
 * 算法监听器
 */
public interface AlgorithmListener {
	void onResult(boolean result);
}
