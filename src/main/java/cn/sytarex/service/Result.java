/*
 * Wraps a Bundle that carries one call's outcome across processes as a Parcelable: an optional
 * error, an optional message and one result value. Every typed result setter writes the same key,
 * so the last one called wins, and getResult returns that value cast to whatever type the caller
 * asks for.
 */
package cn.sytarex.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Result implements Parcelable{

	private static final String ERROR_KEY = "error";

	private static final String RESULT_KEY = "result";
	private static final String MESSAGE_KEY = "result_message";
	
	private Bundle bundle;

	public Result() {
		bundle = new Bundle();
	}

	public Result(String msg) {
		bundle = new Bundle();
		setMessage(msg);
	}

	public void setError(Throwable error) {
		bundle.putSerializable(ERROR_KEY, error);
	}
	
	public void setSerializable(Serializable serializable) {
		bundle.putSerializable(RESULT_KEY, serializable);
	}

	public void setParcelable(Parcelable parcelable) {
		bundle.putParcelable(RESULT_KEY, parcelable);
	}

	public void setInt(int value) {
		bundle.putInt(RESULT_KEY, value);
	}

	public void setLong(long value) {
		bundle.putLong(RESULT_KEY, value);
	}
	
	public void setMessage(String msg) {
		bundle.putString(MESSAGE_KEY, msg);
	}
	
	public String getMessage() {
		return bundle.getString(MESSAGE_KEY);
	}

	public void setStringList(ArrayList<String> result) {
		bundle.putStringArrayList(RESULT_KEY, result);
	}

  public void setSerializableList(ArrayList<? extends Serializable> result) {
    bundle.putSerializable(RESULT_KEY, result);
  }
  
  public void setStringResult(String result){
    bundle.putString(RESULT_KEY, result);
  }

	public Throwable getError() {
		return (Throwable) bundle.getSerializable(ERROR_KEY);
	}

	/**
	 * Bundle.get returns the stored value untyped, and the cast to T is unchecked, so a wrong T
	 * fails with ClassCastException where the caller assigns the result. A missing result yields
	 * null.
	 */
	@SuppressWarnings("unchecked")
  public <T> T getResult() {
	  Object ret = null;
	  try{
	    ret = bundle.get(RESULT_KEY);
	  }catch(ClassCastException e){}
		return (T) ret;
	}
	
	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

  public static final Creator<Result> CREATOR = new Creator<Result>() {

		@Override
		public Result createFromParcel(Parcel arg0) {
			return new Result(arg0);
		}

		@Override
		public Result[] newArray(int size) {
			return new Result[size];
		}
	};

	private Result(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * Used by CREATOR. Setting the class loader lets Serializable or Parcelable values of this
	 * app's classes be rebuilt when the bundle's contents are read.
	 */
	private void readFromParcel(Parcel source) {
		bundle = source.readBundle();
		bundle.setClassLoader(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeBundle(bundle);
	}
}
