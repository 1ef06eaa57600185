/*
 * Holds float constants, all between 0.03 and 0.06, grouped under comments by the popup, dialog,
 * offer-wall or item view that their names point to; nothing here reads them.
 */
package com.weltaren.view;

public class WeltarenTextSizes {


	
	
	/**
	 * Within this popup group, the button value is one step above the texts (0.05 against 0.04).
	 */
	public static final float INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_BTN = 0.05f;
	public static final float INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_TEXTS = 0.04f;
	
	
	// texts
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_TEXTS = 0.05f;
	/**
	 * In the wide layout, the description and the price term are smaller than the main offer texts
	 * at 0.05.
	 */
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_DESCRIPTION_TEXT = 0.045f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_PRICE_TERM_TEXT = 0.038f;
	// buttons
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_ACTION_BUTTON_TEXT = 0.0475f;
	
	
	
	// sqr 
	// texts
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_TEXTS = 0.0525f;
	/**
	 * At 0.0525, the square layout's main texts are the largest of the three layouts: wide 0.05,
	 * square 0.0525, long title 0.042.
	 */
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_DESCRIPTION_TEXT = 0.04f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_PRICE_TERM_TEXT = 0.038f;
	
	
	// long
	// texts
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_TITLE_TEXT = 0.042f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_REWARD_TEXT = 0.041f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_OFFER_DESCRIPTION_TEXT = 0.04f;
	/**
	 * The price term uses 0.038 in the wide, square and long layouts alike.
	 */
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_PRICE_TERM_TEXT = 0.038f;
	
	// button
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_ACTION_BUTTON_TEXT = 0.045f;

	
	
	// nonincentive texts
	public static final float NON_INCENT_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_TEXTS = 0.04f;
	/**
	 * At 0.03, this is the smallest value in the class.
	 */
	public static final float NON_INCENT_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_SMALL_TEXTS = 0.03f;
	public static final float NON_INCENT_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_BTN = 0.05f;
	
	
	// offer wall  cells
	public static final float OFFERWALL_MENU_CATEGORIES_TEXT = 0.04f;
	/**
	 * The three offer-wall entries share the same value, 0.04.
	 */
	public static final float OFFERWALL_OFFER_ITEM_TEXT = 0.04f;
	public static final float OFFERWALL_ACCUMUlATION_DESC_TEXT = 0.04f;
	
	
	public static final float SBY_DIALOG_DESC_TEXTS = 0.05f;
	public static final float SBY_DIALOG_BTNS = 0.04f;
	
	



	
	// item description view
	public static final float OFFER_ITEM_DESCRIPTION_VIEW_TEXTS = 0.05f;
	public static final float OFFER_ITEM_DESCRIPTION_VIEW_SMALL_TEXTS = 0.04f;
	/**
	 * At 0.06, this is the largest value in the class.
	 */
	public static final float OFFER_ITEM_DESCRIPTION_VIEW_BTN = 0.06f;
	
	
}
