/*
 * Base for Parcelable data holders: the Parcel constructor calls the subclass's readFromParcel,
 * which must mirror that subclass's writeToParcel order.
 */
package com.elbemex.lite.container;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseContainer implements Parcelable {
	public BaseContainer(){
		
	}
	
	public BaseContainer(Parcel in){
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public abstract void writeToParcel(Parcel dest, int flags);

	protected abstract void readFromParcel(Parcel in);
}
