/*
 * Holds one offer's fields and moves them between screens as a Parcelable. The JSON constructor
 * fills every field with org.json's opt defaults, so a missing key gives 0, false or an empty
 * string instead of an error; only an unknown type throws. The Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them.
 */
package com.weltaren.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One offer of the offer wall, as the offers request answers it.
 */
public class WeltarenOffer implements Parcelable {

	private int mAdId;
	private String mTitle;
	private String mDescription;
	private String mUrl;
	private WeltarenAdType mType;
	private String mSquareImageUrl;
	private String mCurrencyImageUrl;
	private String mCurrencyName;
	private double mCredits;
	private String mPrice;
	private boolean mIsOfferForAccumulation;
	private double mAccumulationOfferPoints;

	/**
	 * An unknown "type" throws IllegalArgumentException.
	 */
	public WeltarenOffer(JSONObject jo) {
		mAdId = jo.optInt("adId");
		mTitle = jo.optString("title");
		mDescription = jo.optString("description");
		mUrl = jo.optString("url");
		// A missing type means APP_INSTALL; valueOf matches the exact constant name, so a
		// lowercase video throws.
		mType = WeltarenAdType.valueOf(jo.optString("type", WeltarenAdType.APP_INSTALL.name()));
		mSquareImageUrl = jo.optString("squareImageUrl");
		mCurrencyImageUrl = jo.optString("currencyImageUrl");
		mCurrencyName = jo.optString("currencyName");
		mCredits = jo.optDouble("credits", 0);
		mPrice = jo.optString("price");
		mIsOfferForAccumulation = jo.optBoolean("isOfferForAccumulation");
		mAccumulationOfferPoints = jo.optDouble("accumulationOfferPoints", 0);
	}

	private WeltarenOffer(Parcel in) {
		mAdId = in.readInt();
		mTitle = in.readString();
		mDescription = in.readString();
		mUrl = in.readString();
		// An ordinal outside values() throws ArrayIndexOutOfBoundsException, so both sides must
		// share this enum.
		mType = WeltarenAdType.values()[in.readInt()];
		mSquareImageUrl = in.readString();
		mCurrencyImageUrl = in.readString();
		mCurrencyName = in.readString();
		mCredits = in.readDouble();
		mPrice = in.readString();
		// The flag travels as an int, 1 for true and 0 for false.
		mIsOfferForAccumulation = in.readInt() == 1;
		mAccumulationOfferPoints = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Every field written here must be read at the same position in the Parcel constructor; a
		// field added to one side only shifts every read after it.
		out.writeInt(mAdId);
		out.writeString(mTitle);
		out.writeString(mDescription);
		out.writeString(mUrl);
		out.writeInt(mType.ordinal());
		out.writeString(mSquareImageUrl);
		out.writeString(mCurrencyImageUrl);
		out.writeString(mCurrencyName);
		out.writeDouble(mCredits);
		out.writeString(mPrice);
		out.writeInt(mIsOfferForAccumulation ? 1 : 0);
		out.writeDouble(mAccumulationOfferPoints);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable needs this public static CREATOR field, which Android finds by name to rebuild
	 * offers.
	 */
	public static final Parcelable.Creator<WeltarenOffer> CREATOR = new Parcelable.Creator<WeltarenOffer>() {
		@Override
		public WeltarenOffer createFromParcel(Parcel in) {
			return new WeltarenOffer(in);
		}

		@Override
		public WeltarenOffer[] newArray(int size) {
			return new WeltarenOffer[size];
		}
	};

	public int getAdId() {
		return mAdId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * The click link, which leads to the offer's store page.
	 */
	public String getUrl() {
		return mUrl;
	}

	public WeltarenAdType getType() {
		return mType;
	}

	public String getSquareImageUrl() {
		return mSquareImageUrl;
	}

	public String getCurrencyImageUrl() {
		return mCurrencyImageUrl;
	}

	/**
	 * The word for the credits, e.g. "Coins".
	 */
	public String getCurrencyName() {
		return mCurrencyName;
	}

	public double getCredits() {
		return mCredits;
	}

	public String getPrice() {
		return mPrice;
	}

	public boolean getIsOfferForAccumulation() {
		return mIsOfferForAccumulation;
	}

	public double getAccumulationOfferPoints() {
		return mAccumulationOfferPoints;
	}
}
