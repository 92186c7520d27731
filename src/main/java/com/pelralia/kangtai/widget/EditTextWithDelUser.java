/*
 * An EditText with a clear icon at its right end. The icon switches between two drawables
 * depending on whether there is text, and a release near the right edge empties the field. Every
 * constructor sets up the icons and a ClearTextWatcher through initClearIcons.
 */
package com.pelralia.kangtai.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelralia.unonu.R;

public class EditTextWithDelUser extends EditText{

	/**
	 * Kept from the constructor so that the icon resources can be loaded.
	 */
	private Context context;
	private Drawable clearIconNormal, clearIconPressed;
	
	public EditTextWithDelUser(Context context) {
		super(context);
		this.context = context;
		initClearIcons();
	}

	public EditTextWithDelUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initClearIcons();
	}
	
	public EditTextWithDelUser(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		initClearIcons();
	}
	
	private void initClearIcons() {
		clearIconNormal = context.getResources().getDrawable(R.drawable.word_del_normal_25);
		clearIconPressed = context.getResources().getDrawable(R.drawable.word_del_click_25);
		addTextChangedListener(new ClearTextWatcher(this));
		updateClearIcon();
	}
	
	/**
	 * Chooses the right-hand drawable by text length: the normal icon when the field is empty and
	 * the other one when it has text. Intrinsic bounds size the icon from the drawable itself.
	 */
	final void updateClearIcon(){
		if(length() < 1){
			setCompoundDrawablesWithIntrinsicBounds(null, null, clearIconNormal, null);
		}else{
			setCompoundDrawablesWithIntrinsicBounds(null, null, clearIconPressed, null);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * On release, a touch inside the rightmost 50 pixels of the field clears the text. The event's
	 * coordinates, relative to this view, are compared with the view's own bounds. The super call
	 * still runs, so normal editing touches are unaffected.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the pressed icon is checked, so the release clears the field whether or not it has
		// text.
		if(clearIconPressed != null){
			if(event.getAction() == MotionEvent.ACTION_UP){
				int eventX = (int)event.getX();
				int eventY = (int)event.getY();
				Log.e("EditTextWithDel", "eventX = " + eventX + "; eventY = " + eventY);
				Rect rect = new Rect();
				rect.set(0, 0, getWidth(), getHeight());
				// The hit area spans the full height; its width is in raw pixels, not scaled for
				// density, so its physical size varies between screens.
				rect.left = rect.right - 50;
				if(rect.contains(eventX, eventY)){
					setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
}
