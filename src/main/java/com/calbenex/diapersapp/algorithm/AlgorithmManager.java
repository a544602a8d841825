/*
 * Gives one process-wide access point to the algorithm. getInstance builds a single instance on
 * first call, and every method forwards unchanged to a LuaAlgorithm created in the constructor, so
 * callers never hold the script engine directly. Creating the instance also starts the first
 * script load, because the LuaAlgorithm constructor calls init.
 */
package com.calbenex.diapersapp.algorithm;

import android.content.Context;

import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.BlueDataEntity;

import java.io.InputStream;

/**
 * @Describe 算法管理类
 */
public class AlgorithmManager extends AlgorithmBase {
	private AlgorithmBase delegate = null;
	private Context context;
	private static AlgorithmManager instance;

	private AlgorithmManager(Context context) {
		this.context = context;
		// The delegate's constructor already starts an asynchronous script load.
		this.delegate = new LuaAlgorithm(context);
	}

	/**
	 * The Context from the first call is kept; later calls ignore their argument and get the same
	 * instance.
	 */
	public static AlgorithmManager getInstance(Context context) {
		if (instance == null) {
			instance = new AlgorithmManager(context);
		}
		return instance;
	}

	@Override
	String decrypt(InputStream inputStream) {
		return delegate.decrypt(inputStream);
	}

	@Override
	public void saveParams() {
		delegate.saveParams();
	}

	@Override
	public void setListener(AlgorithmListener listener) {
		delegate.setListener(listener);
	}

	@Override
	public void inputData(BlueDataEntity entity, boolean report) {
		// When report is true, the delegate also computes a result after feeding the entity.
		delegate.inputData(entity, report);
	}

	@Override
	public void reload(String path, int version) {
		delegate.reload(path, version);
	}

	@Override
	public void reset() {
		delegate.reset();
	}

	@Override
	public void onHardwareChanged() {
		delegate.onHardwareChanged();
	}

	@Override
	public void setSensitivity() {
		delegate.setSensitivity();
	}

	@Override
	public void setSensorType() {
		delegate.setSensorType();
	}

	@Override
	public void onChangedByHand() {
		delegate.onChangedByHand();
	}

	@Override
	public AnalysisData getAnalysisData() {
		return delegate.getAnalysisData();
	}

	@Override
	public BlueDataEntity getLastData() {
		return delegate.getLastData();
	}

	@Override
	void init() {
		delegate.init();
	}
}
