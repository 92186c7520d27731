/*
 * Base screen that wraps each subclass layout in a shared title bar. onCreate installs
 * title_layout through the superclass setContentView and binds its views, and the overridden
 * setContentView then inflates subclass layouts into the body container. Subclasses must call
 * super.onCreate before setContentView, setTitle, setRightButton or showReturnButton. The back key
 * calls exit, which finishes the activity.
 */
package com.pelralia.kangtai.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelralia.kangtai.view.OnViewClickListener;
import com.pelralia.unonu.R;

public class TitleActivity extends BaseActivity {
	
	private FrameLayout bodyContainer;
	//返回按钮，带返回箭头
	private ImageButton returnButton;
	private ImageButton rightButton;
	//抬头
	private TextView titleView;
	
	private void bindViews(){
		bodyContainer = (FrameLayout) findViewById(R.id.body);
		returnButton = (ImageButton) findViewById(R.id.btn_return);
		rightButton = (ImageButton) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.title);
	}
	
	private void bindListeners(){
		returnButton.setOnClickListener(new TitleClickListener(this));
	}
	
	@Override
	public void exit(){
		finish();
	}
	
	@Override
	public void setTitle(int resId){
		titleView.setText(resId);
	}
	
	//显示右边的按钮，并指定默认点击时响应的事件
	public void setRightButton(int resId, OnViewClickListener listener){
		// Makes the button visible and replaces any earlier click listener.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(resId);
		rightButton.setOnClickListener(listener);
	}
	
	//带左箭头的返回键
	public void showReturnButton(){
		returnButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = getLayoutInflater();
		// attachToRoot true adds the subclass layout under bodyContainer; without a super call,
		// the window content stays the title layout.
		inflater.inflate(layoutResID, bodyContainer, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass version because the override above would inflate into
		// bodyContainer, which is not found until bindViews runs.
		super.setContentView(R.layout.title_layout);
		bindViews();		
		bindListeners();
	}

	@Override
	public void onBackPressed(){
		exit();
	}
	
}
