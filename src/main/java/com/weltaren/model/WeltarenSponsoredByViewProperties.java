/*
 * Holds the look of a sponsored-by view (font, colours, button texts and typeface index) and
 * persists it as one JSON string in shared preferences. A JSONObject fills every field through
 * inflateFromJson. saveInstanceToSPrefs writes the fields back through deflateToJson, and
 * loadInstanceFromSPrefs reads them again on a later run. saveEmptyInstanceToSPrefs clears the
 * stored copy, after which loading returns false and leaves the fields as they were.
 */
package com.weltaren.model;

import android.content.Context;
import android.text.TextUtils;

import com.weltaren.WeltarenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeltarenSponsoredByViewProperties {
	
	private static final String TAG = "WeltarenSponsoredByViewProperties";
	public static final String CONFIGURATION_FEED_KEY = "sByDecor";
	/**
	 * Shared-preferences key that holds the whole object as a single JSON string.
	 */
	private static final String PERSISTANT_DATA_KEY = "WeltarenSponsoredByViewProperties_File";
	
	/**
	 * Key names inside that JSON; deflateToJson and inflateFromJson must use the same names, or a
	 * saved value will not load back.
	 */
	private static final String FONT_SIZE = "fontSize";
	private static final String FONT_COLOR = "fontColor";
	private static final String BG_COLOR = "bgColor";
	private static final String BORDER_COLOR = "borderColor";
	private static final String CANCEL_BTN_COLOR = "cancelBtnColor";
	private static final String CANCEL_BTN_TEXT = "cancelBtnText";
	private static final String CANCEL_BTN_TEXT_COLOR = "cancelBtnTextColor";
	private static final String OK_BTN_COLOR = "okBtnColor";
	private static final String OK_BTN_TEXT = "okBtnText";
	private static final String OK_BTN_TEXT_COLOR = "okBtnTextColor";
	private static final String TYPEFACE_INT_VALUE = "typefaceIntValue";
	private static final String IS_FONT_BOLD = "isFontBold";
	private static final String IS_FONT_ITALIC = "isFontItalic";
	
	/**
	 * Integer.MIN_VALUE after inflating when the key was missing or not an int; 0 in an instance
	 * built with the no-argument constructor.
	 */
	private int mFontSize;
	private String mFontColor;
	private String mBgColor;
	private String mBorderColor;
	private String mCancelBtnColor;
	private String mCancelBtnText;
	private String mCancelBtnTextColor;
	private String mOkBtnColor;
	private String mOkBtnText;
	private String mOkBtnTextColor;
	/**
	 * Like mFontSize, this is Integer.MIN_VALUE when inflated without its key, and that value
	 * fails WBDTypeface.isValidOrdinal.
	 */
	private int mTypefaceIntValue;
	private boolean mIsFontBold;
	private boolean mIsFontItalic;
	
	/**
	 * Leaves strings null, ints 0 and flags false until they are set or loaded.
	 */
	public WeltarenSponsoredByViewProperties(){
		
	}
	
	/**
	 * jo must not be null; every field is filled, with a default for each missing key.
	 */
	public WeltarenSponsoredByViewProperties(JSONObject jo){
		inflateFromJson(jo);
	}
	
	public static void saveEmptyInstanceToSPrefs(Context context) {
		// Android's editor treats a null value as removing the key, so a later
		// loadInstanceFromSPrefs gets null and returns false.
		WeltarenUtils.getSharedPrefs(context).edit().putString(PERSISTANT_DATA_KEY, null).commit();
	}
	
	public void saveInstanceToSPrefs(Context context) {
		JSONObject deflatedJSONObject = deflateToJson();
		// commit writes before it returns, and its success result is ignored.
		WeltarenUtils.getSharedPrefs(context).edit().putString(PERSISTANT_DATA_KEY, deflatedJSONObject.toString()).commit();
	}
	
	/**
	 * 
	 * @param context
	 * @return return true if got an instance from the sPrefs, false otherwise
	 */
	public boolean loadInstanceFromSPrefs(Context context) {
		String representingString = WeltarenUtils.getSharedPrefs(context).getString(PERSISTANT_DATA_KEY, null);
		// An empty string and a missing key both skip parsing. On bad JSON the fields stay
		// untouched and false is returned.
		if (!TextUtils.isEmpty(representingString)){
			try {
				JSONObject jo = new JSONObject(representingString);
				inflateFromJson(jo);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Each key is read in its own try, so one missing or wrongly typed value falls back to its
	 * default without affecting the others. The defaults are Integer.MIN_VALUE, an empty string or
	 * false. Existing values are always overwritten.
	 */
	private void inflateFromJson(JSONObject jo){
		
		try {
			mFontSize = jo.getInt(FONT_SIZE);
		} catch (JSONException e) {
			mFontSize = Integer.MIN_VALUE;
		}
	
		try {
			mFontColor = jo.getString(FONT_COLOR);
		} catch (JSONException e) {
			mFontColor = "";
		}

		try {
			mBgColor = jo.getString(BG_COLOR);
		} catch (JSONException e) {
			mBgColor = "";
		}

		try {
			mBorderColor = jo.getString(BORDER_COLOR);
		} catch (JSONException e) {
			mBorderColor = "";
		}

		try {
			mCancelBtnColor = jo.getString(CANCEL_BTN_COLOR);
		} catch (JSONException e) {
			mCancelBtnColor = "";
		}

		try {
			mCancelBtnText = jo.getString(CANCEL_BTN_TEXT);
		} catch (JSONException e) {
			mCancelBtnText = "";
		}

		try {
			mCancelBtnTextColor = jo.getString(CANCEL_BTN_TEXT_COLOR);
		} catch (JSONException e) {
			mCancelBtnTextColor = "";
		}

		try {
			mOkBtnColor = jo.getString(OK_BTN_COLOR);
		} catch (JSONException e) {
			mOkBtnColor = "";
		}

		try {
			mOkBtnText = jo.getString(OK_BTN_TEXT);
		} catch (JSONException e) {
			mOkBtnText = "";
		}

		try {
			mOkBtnTextColor = jo.getString(OK_BTN_TEXT_COLOR);
		} catch (JSONException e) {
			mOkBtnTextColor = "";
		}
		
		try {
			mTypefaceIntValue = jo.getInt(TYPEFACE_INT_VALUE);
		} catch (JSONException e) {
			mTypefaceIntValue = Integer.MIN_VALUE;
		}
		
		try {
			mIsFontBold = jo.getBoolean(IS_FONT_BOLD);
		} catch (JSONException e) {
			mIsFontBold = false;
		}
		
		try {
			mIsFontItalic = jo.getBoolean(IS_FONT_ITALIC);
		} catch (JSONException e) {
			mIsFontItalic = false;
		}
	}
	
	/**
	 * Writes all thirteen fields. org.json drops a key whose value is null, so a null string saved
	 * here loads back as an empty string. For example, a fresh no-argument instance saved and
	 * reloaded ends up with empty strings instead of nulls.
	 */
	private JSONObject deflateToJson(){
		JSONObject jo = new JSONObject();
		try {
			jo.put(FONT_SIZE, mFontSize);
			jo.put(FONT_COLOR, mFontColor);
			jo.put(BG_COLOR, mBgColor);
			jo.put(BORDER_COLOR, mBorderColor);
			jo.put(CANCEL_BTN_COLOR, mCancelBtnColor);
			jo.put(CANCEL_BTN_TEXT, mCancelBtnText);
			jo.put(CANCEL_BTN_TEXT_COLOR, mCancelBtnTextColor);
			jo.put(OK_BTN_COLOR, mOkBtnColor);
			jo.put(OK_BTN_TEXT, mOkBtnText);
			jo.put(OK_BTN_TEXT_COLOR, mOkBtnTextColor);
			jo.put(TYPEFACE_INT_VALUE, mTypefaceIntValue);
			jo.put(IS_FONT_BOLD, mIsFontBold);
			jo.put(IS_FONT_ITALIC, mIsFontItalic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	public int getFontSize() {
		return mFontSize;
	}

	public void setFontSize(int mFontSize) {
		this.mFontSize = mFontSize;
	}

	public String getFontColor() {
		return mFontColor;
	}

	public void setFontColor(String mFontColor) {
		this.mFontColor = mFontColor;
	}

	public String getBgColor() {
		return mBgColor;
	}

	public void setBgColor(String mBgColor) {
		this.mBgColor = mBgColor;
	}

	public String getBorderColor() {
		return mBorderColor;
	}

	public void setBorderColor(String mBorderColor) {
		this.mBorderColor = mBorderColor;
	}

	public String getCancelBtnColor() {
		return mCancelBtnColor;
	}

	public void setCancelBtnColor(String mCancelBtnColor) {
		this.mCancelBtnColor = mCancelBtnColor;
	}

	public String getCancelBtnText() {
		return mCancelBtnText;
	}

	public void setCancelBtnText(String mCancelBtnText) {
		this.mCancelBtnText = mCancelBtnText;
	}

	public String getOkBtnColor() {
		return mOkBtnColor;
	}

	public void setOkBtnColor(String mOkBtnColor) {
		this.mOkBtnColor = mOkBtnColor;
	}

	public String getOkBtnText() {
		return mOkBtnText;
	}

	public void setOkBtnText(String mOkBtnText) {
		this.mOkBtnText = mOkBtnText;
	}

	public int getTypefaceIntValue() {
		return mTypefaceIntValue;
	}

	public void setTypefaceIntValue(int mTypefaceIntValue) {
		this.mTypefaceIntValue = mTypefaceIntValue;
	}

	public boolean isIsFontBold() {
		return mIsFontBold;
	}

	public void setIsFontBold(boolean mIsFontBold) {
		this.mIsFontBold = mIsFontBold;
	}

	public boolean isIsFontItalic() {
		return mIsFontItalic;
	}

	public void setIsFontItalic(boolean mIsFontItalic) {
		this.mIsFontItalic = mIsFontItalic;
	}

	public String getCancelBtnTextColor() {
		return mCancelBtnTextColor;
	}

	public void setCancelBtnTextColor(String mCancelBtnTextColor) {
		this.mCancelBtnTextColor = mCancelBtnTextColor;
	}

	public String getOkBtnTextColor() {
		return mOkBtnTextColor;
	}

	public void setOkBtnTextColor(String mOkBtnTextColor) {
		this.mOkBtnTextColor = mOkBtnTextColor;
	}
	
	
}
