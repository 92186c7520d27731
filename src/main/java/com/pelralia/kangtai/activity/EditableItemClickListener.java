/*
 * Handles taps on the icon grid. The last position opens the image chooser; any other position
 * becomes the selected index, its ImageView is kept as currentImage, and the grid is redrawn.
 */
package com.pelralia.kangtai.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelralia.unonu.R;

/**
 *
 * Listener for item click events in <em>EditableActivity</em>.
 *
 */
public class EditableItemClickListener implements AdapterView.OnItemClickListener {
	
	final EditableActivity activity;
	
	protected EditableItemClickListener(EditableActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position == activity.images.size()-1){
			activity.showImageChooser();
		}else{
			activity.currentImage = (ImageView)view.findViewById(R.id.iv_image);
			// This index is what saveImageAt and saveImageAtOffset later read to pick the bitmap.
			activity.imageAdapter.setSelectedIndex(position);
			activity.imageAdapter.notifyDataSetChanged();
		}
	}

}
