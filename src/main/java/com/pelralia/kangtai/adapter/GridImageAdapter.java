/*
 * Backs a grid of bitmaps the user picks one image from. Each cell shows its bitmap with corners
 * rounded to half its width, over a border drawable that marks the cell at selectedIndex. The
 * caller's list is edited in place by addImage, which redraws, while setSelectedIndex only stores
 * the index.
 */
package com.pelralia.kangtai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelralia.kangtai.util.BitmapUtil;
import com.pelralia.unonu.R;

import java.util.List;

/*
 * to handle interaction of the gridview for image choose
 */
public class GridImageAdapter extends BaseAdapter {
	private Context context;
	private List<Bitmap> images;
	/**
	 * -1 matches no position, so no cell is highlighted until an index is set.
	 */
	private int selectedIndex = -1;
	
	public GridImageAdapter(Context context, List<Bitmap> images) {
		super();
		this.context = context;
		this.images = images;
	}
	
	public int getSelectedIndex(){
		return selectedIndex;
	}
	
	public void setSelectedIndex(int index){
		this.selectedIndex = index;
	}
	
	/**
	 * add a new Image to the list, before the last entry
	 * @param image new added image
	 */
	public void addImage(Bitmap image){
		if(images!=null && image!=null){
			// Inserting at size()-1 keeps the current last entry last: with three images the new
			// one lands at index 2. The list needs at least one entry, since List.add rejects
			// index -1.
			images.add(images.size()-1, image);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View item = inflater.inflate(R.layout.gv_image_item, parent, false);
		ImageView iv_image = (ImageView) item.findViewById(R.id.iv_image);
		Bitmap imgBitmap = images.get(position);
		if(imgBitmap!=null){
			// A radius of half the width turns a square bitmap into a circle.
			imgBitmap = BitmapUtil.toRoundedCorners(imgBitmap, imgBitmap.getWidth() / 2);
		}
		if(imgBitmap!=null){
			iv_image.setImageBitmap(imgBitmap);
		}
		ImageView iv_bg = (ImageView) item.findViewById(R.id.iv_background);		
		// highlight the selected item, unselect others
		if(selectedIndex == position){
			iv_bg.setImageResource(R.drawable.device_image_select_border);
		}else{
			iv_bg.setImageResource(R.drawable.device_image_noselect_border);
		}
		
		return item;
	}

}
