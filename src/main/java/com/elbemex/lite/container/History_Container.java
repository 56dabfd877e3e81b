/*
 * Holds one heart-rate history record so it can be passed between Android components in a Parcel.
 * The Parcel constructor goes through BaseContainer to readFromParcel, and that method must read
 * the eight fields in exactly the order writeToParcel writes them.
 */
package com.elbemex.lite.container;

import android.os.Parcel;
import android.os.Parcelable;

public class History_Container extends BaseContainer{
	/**
	 * createFromParcel rebuilds an object through the Parcel constructor, so every field is filled
	 * by readFromParcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		@Override
		public History_Container createFromParcel(Parcel source) {
			return new History_Container( source );
		}

		@Override
		public History_Container[] newArray(int size) {
			return new History_Container[size];
		}
	};
	
	public int		pk;
	public String	date;
	public int		max_hr;
	public int		min_hr;
	public int		avg_hr;
	public String	type;
	public float	stress;
	public String	note;
	
	public History_Container(){
		super();
	}
	
	public History_Container(Parcel in){
		super(in);
	}

	@Override
	public void writeToParcel( Parcel p, int flags) {
		// The write order (pk, date, type, note, min_hr, max_hr, avg_hr, stress) differs from the
		// field declaration order, and readFromParcel must keep this same order.
		p.writeInt( pk );
		p.writeString( date );
		p.writeString( type );
		p.writeString( note );
		p.writeInt( min_hr );
		p.writeInt( max_hr );
		p.writeInt( avg_hr );
		p.writeFloat( stress );
	}

	@Override
	protected void readFromParcel( Parcel in) {
		// Parcel fields are read by position, not by name, so changing the order on one side alone
		// shifts every later value into the wrong field.
		pk 		= in.readInt();
		date 	= in.readString();
		type 	= in.readString();
		note 	= in.readString();
		min_hr = in.readInt();
		max_hr = in.readInt();
		avg_hr = in.readInt();
		stress = in.readFloat();
	}
}
