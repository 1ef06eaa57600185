/*
 * A fragment showing a fixed side menu of four entries on a grey background, with a logo pinned to
 * the bottom. onCreate fills the item list, onAttach requires the host activity to implement
 * MenuListener, and onCreateView builds the list and the logo in code. A click passes the item's
 * key, not its localised label, to the host's onClickedMenuItem. Each row has an icon that swaps
 * between idle and pressed images and localised text, and its colors swap between grey and green
 * while pressed.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;

import java.util.ArrayList;

public class MenuFragment extends Fragment{
	
	private static final String GREY = "#ff262b2e";
	private static final String GREEN = "#ff00ffc6";
	private static final String TAG = "MenuFragment";
	/**
	 * These keys serve both as localisation keys for the row text and as the values sent to
	 * onClickedMenuItem.
	 */
	public static final String MENU_ITEM_OFFERS = "OW_MENU_OFFERS";
	public static final String MENU_ITEM_SUPPORT = "OW_MENU_SUPPORT";
	public static final String MENU_ITEM_TERMS = "OW_MENU_TERMS";
	public static final String MENU_ITEM_PRIVACY = "OW_MENU_PRIVACY";
	
	private ListView listView;
	private ArrayList<MenuItem> list = new ArrayList<MenuItem>();
	private ImageView logo;
	private Activity activity;
	
	/**
	 * The host must implement this; of its two methods, only onClickedMenuItem is called from this
	 * fragment.
	 */
	public interface MenuListener{
		public void onClickedMenuItem(String str_title);
		public void onClickedMenuIcon();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filling the list in onCreate means it is built once per fragment instance, even if
		// onCreateView runs again.
		init();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Fails at attach time with a ClassCastException that has no message, rather than later at
		// the cast in the click handler.
		if(!(activity instanceof MenuListener)){
			throw new ClassCastException();
		}
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		RelativeLayout menuLayout = new RelativeLayout(getActivity());
		
		menuLayout.setBackgroundColor(Color.parseColor(GREY));
		listView = new ListView(getActivity());
		// The adapter gets an array copy of the list in the same order, so a row's position is
		// also its index in list.
		MenuAdapter adapter = new MenuAdapter(getActivity(), list.toArray(new MenuItem[list.size()]));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long l) {
				if(Weltaren.verbose) Log.i(TAG, "Menu Item "+position+" Clicked");
				// Only the key goes to the host; the host decides what each entry does.
				MenuItem item = list.get(position);
				((MenuListener)getActivity()).onClickedMenuItem(item.title);
			}

		});
		
		setHasOptionsMenu(true);
		
		
		LayoutParams lp_listview = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp_listview.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		listView.setLayoutParams(lp_listview);
		menuLayout.addView(listView);
		
		
		logo = new ImageView(getActivity());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		// Keeps the logo 10dp above the bottom edge; for example, a multiplier of 2 gives 20 px.
		lp.bottomMargin = (int)(10*WeltarenUtils.DP_MULTPLIER);
		logo.setLayoutParams(lp);

		
		// The logo loads asynchronously and is set in the callback; on failure the ImageView
		// simply stays empty.
		WeltarenAssets.getBitmapBadAss(getActivity(), "ic_menu_logo.png", new VolleyImageListener() {
			
			@Override
			public void onSuccess(Bitmap response) {
				logo.setImageBitmap(response);
			}
			
			@Override
			public void onFailure() {}
		});
		
		menuLayout.addView(logo);
		return menuLayout;
	}
	

	
	private void init(){
		list.add(new MenuItem(MenuFragment.MENU_ITEM_OFFERS, "ic_offers_idle.png", "ic_offers_pressed.png"));
		list.add(new MenuItem(MenuFragment.MENU_ITEM_SUPPORT, "ic_support_idle.png", "ic_support_pressed.png"));
		list.add(new MenuItem(MenuFragment.MENU_ITEM_TERMS, "ic_terms_idle.png", "ic_terms_pressed.png"));
		list.add(new MenuItem(MenuFragment.MENU_ITEM_PRIVACY, "ic_privacy_idle.png", "ic_privacy_pressed.png"));
		
	}
	
	private class MenuItem{
		
		public MenuItem(String title, String i_idle, String i_pressed){
			this.title = title;
			this.iconIdle = i_idle;
			this.iconPressed = i_pressed;
		}
		
		public String title;
		public String iconIdle, iconPressed;
	}
	
	private class MenuAdapter extends ArrayAdapter<MenuItem>
	{

		public MenuAdapter(Context context, MenuItem[] datas) {
			// The -1 resource ids are never used because getView builds every row itself instead
			// of inflating one.
			super(context, -1, -1, datas);
		}
		
		/**
		 * Builds a fresh row on every call and does not touch convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {		
			String localised_key = super.getItem(position).title;
			LinearLayout listLayout = new LinearLayout(getActivity());

			ListView.LayoutParams layoutParamas = new ListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);
			listLayout.setLayoutParams(layoutParamas);
			listLayout.setGravity(Gravity.CENTER_VERTICAL);
			// Every row gets the same fixed ids, 5000 to 5002.
			listLayout.setId(5000);
			
			// add icon
			ImageView listImageView = new ImageView(getActivity());
			listImageView.setId(5001);
			// The icon is 32dp square with a 50dp left margin; for example, a multiplier of 1.5
			// gives 48 px and 75 px.
			LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
					(int)(32 * WeltarenUtils.DP_MULTPLIER), (int)(32 * WeltarenUtils.DP_MULTPLIER));
			imageViewParams.leftMargin = (int)(50 * WeltarenUtils.DP_MULTPLIER);
			imageViewParams.bottomMargin = (int)(7*WeltarenUtils.DP_MULTPLIER);
			imageViewParams.topMargin = (int)(7*WeltarenUtils.DP_MULTPLIER);

			listImageView.setLayoutParams(imageViewParams);
			
			listLayout.addView(listImageView);
			
			// add text
			TextView listText = new TextView(getActivity());
			// COMPLEX_UNIT_PX makes the platform use this pixel value as is, with no density or
			// font scaling.
			listText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(0.04f));
			listText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			
			// States are matched in order and the first match wins, so the wildcard must come
			// last: pressed text is grey, all other text green.
			ColorStateList titleTextViewColorStateList = new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_pressed },
					StateSet.WILD_CARD },
					new int[] { Color.parseColor(GREY), Color.parseColor(GREEN) });			
			
			
	    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	     

			listText.setTextColor(titleTextViewColorStateList);
			listText.setId(5002);
			layoutParams.leftMargin = (int)(10 * WeltarenUtils.DP_MULTPLIER);
			layoutParams.bottomMargin = (int)(7*WeltarenUtils.DP_MULTPLIER);
			layoutParams.topMargin = (int)(7*WeltarenUtils.DP_MULTPLIER);

			listText.setLayoutParams(layoutParams);
	    	listLayout.addView(listText);
	    	
			String idle = super.getItem(position).iconIdle;
			String pressed = super.getItem(position).iconPressed;

			// Uses the activity stored in onAttach to build the icon that switches between the
			// idle and pressed images.
			StateListDrawable menuItemIcon = WeltarenUtils.createDrawbale(activity, idle, pressed);
			
			// If the key has no localised string, the key's default value is shown instead.
			String menuItemText = WeltarenLocalisation.getLocalisedString(localised_key, WeltarenLocalisation.getDefaultValueForKey(localised_key));

			listText.setText(menuItemText);
			listImageView.setImageDrawable(menuItemIcon);
			
			// The colors are the reverse of the text's: a green background when pressed and grey
			// otherwise, so the text stays visible in both states.
			StateListDrawable bgstateListDrawable = new StateListDrawable();
			bgstateListDrawable.addState(
				new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Color.parseColor(GREEN)));
			bgstateListDrawable.addState(StateSet.WILD_CARD, 
					new ColorDrawable(Color.parseColor(GREY)));
			listLayout.setBackgroundDrawable(bgstateListDrawable);
			
			return listLayout;
		}
	}

}
