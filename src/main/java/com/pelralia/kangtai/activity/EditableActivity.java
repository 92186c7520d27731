/*
 * Lets a subclass pick an icon from a grid of bitmaps, add new ones through a camera or gallery
 * chooser, crop them and save the chosen one as a PNG. A gallery pick returns with request code 1
 * and a content URI, a camera shot with code 2 and the photo in tempFile. Both go through
 * cropImage, whose result returns with code 3 and is added to imageAdapter. saveImageAt and
 * saveImageAtOffset then write the selected bitmap to the app image directory and return its file
 * name. onCreate must run first, because the chooser and the crop read resources and iconSize.
 */
package com.pelralia.kangtai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelralia.droid.c.IoUtil;
import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.adapter.GridImageAdapter;
import com.pelralia.kangtai.prefs.AppFileStore;
import com.pelralia.unonu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

/**
 *
 * Base activity for choosing, cropping and saving an icon image.
 *
 */
public abstract class EditableActivity extends Activity {
	
	/**
	 * Bitmaps shown in the grid; the save methods cast entries to Bitmap, and
	 * EditableItemClickListener treats the last position as the add-image entry.
	 */
	protected List images;
    protected GridImageAdapter imageAdapter;
    protected ImageView currentImage;
    /**
     * Pixel size of the square crop output, read from the icon_size dimension in onCreate.
     */
    protected int iconSize;
    /**
     * File the camera photo is written to; it is saved and restored across recreation under
     * "tempFilePath".
     */
    protected File tempFile;
    protected Resources resources;
    
    /**
     * Passing -1 shows the chooser with no item checked; resources must already be set by
     * onCreate.
     */
    protected void showImageChooser(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setIcon(android.R.drawable.ic_dialog_info)
                       .setSingleChoiceItems(resources.getStringArray(R.array.choose_image),-1,
                               new ImageChoiceListener(this))
                       .show();
    }
    
    /**
     * Asks a crop activity for a 1:1 bitmap of iconSize by iconSize pixels returned inline in the
     * result extras; the answer arrives as request code 3.
     */
    private void cropImage(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", iconSize);
        intent.putExtra("outputY", iconSize);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 crops the file held in tempFile, which is kept across recreation by
        // onSaveInstanceState and onRestoreInstanceState, once the camera has taken the photo.
        if(requestCode == 2){
        	if(resultCode == RESULT_OK && tempFile != null){
        		cropImage(Uri.fromFile(tempFile));
        	}
        }
        else if(requestCode == 1){
            // Only the returned URI is checked here, not resultCode, so a cancelled pick with no
            // data does nothing.
            if(data != null){
                cropImage(data.getData());
            } 
        }
        else if(requestCode == 3){
            // The cropped bitmap comes back under the "data" extra; a missing intent, bundle or
            // bitmap is skipped without notice.
            if(data != null){  
                Bundle bundle = data.getExtras();
                if(bundle != null){
                	Bitmap bmp = (Bitmap)bundle.getParcelable("data");
                	if(bmp != null){
                		imageAdapter.addImage(bmp);  
                	}
                }  
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public abstract void save(View view);
    
    /**
     * Saves the selected bitmap under a name shifted by 13 for the first eight entries, or under a
     * random UUID name otherwise, and returns that name. With no selection it saves images.get(0)
     * as "13.png", the same name as index 0, so images must not be empty.
     */
    protected String saveImageAtOffset(){
    	String resName = "";
    	if(imageAdapter.getSelectedIndex() >= 0){
    		AppFileStore afs = new AppFileStore();
        	File dir = afs.getImageDir();
        	int index = imageAdapter.getSelectedIndex();
        	Bitmap bmp = (Bitmap)images.get(index);
        	Log.i("tag4", "--"+index);
        	// Example: selected index 2 gives "15.png" and index 7 gives "20.png"; index 8 or
        	// above gets a new UUID name each call.
        	if(index<8){
        		index = index + 13;
        		resName = index + ".png";
        	}else{
        		resName = UUID.randomUUID().toString() + ".png";
        	}
        	File resFile = new File(dir, resName);
        	//check if exist!
        	if(!resFile.exists()){
        		FileOutputStream out = null;
            	try{
            		out = new FileOutputStream(resFile);
            		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            	}
            	catch (FileNotFoundException e) {
    				Log.e("EditableActivity", e.getMessage(), e);
    			}
            	finally{
            		IoUtil.closeQuietly(out);
            	}
        	}
    	}
    	else{
    		AppFileStore afs = new AppFileStore();
        	File dir = afs.getImageDir();
        	Bitmap bmp = (Bitmap)images.get(0);
        	Log.i("tag4", "--"+0);
        	resName = 13 + ".png";
        	File resFile = new File(dir, resName);
        	//check if exist!
        	if(!resFile.exists()){
        		FileOutputStream out = null;
            	try{
            		out = new FileOutputStream(resFile);
            		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            	}
            	catch (FileNotFoundException e) {
    				Log.e("EditableActivity", e.getMessage(), e);
    			}
            	finally{
            		IoUtil.closeQuietly(out);
            	}
        	}
    	}
    	return resName;
    }
    
    /**
     * Same as saveImageAtOffset but without the shift: indexes 0 to 12 save as "<index>.png", e.g.
     * 5 gives "5.png", and 13 or above get a UUID name. With no selection, images.get(0) is saved
     * as "0.png".
     */
    protected String saveImageAt(){
    	String resName = "";
    	if(imageAdapter.getSelectedIndex() >= 0){
    		AppFileStore afs = new AppFileStore();
        	File dir = afs.getImageDir();
        	int index = imageAdapter.getSelectedIndex();
        	Bitmap bmp = (Bitmap)images.get(index);
        	Log.i("tag4", "--"+index);
        	if(index<13){
        		resName = index + ".png";
        	}else{
        		resName = UUID.randomUUID().toString() + ".png";
        	}
        	File resFile = new File(dir, resName);
        	//check if exist!
        	if(!resFile.exists()){
        		FileOutputStream out = null;
            	try{
            		out = new FileOutputStream(resFile);
            		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            	}
            	catch (FileNotFoundException e) {
    				Log.e("EditableActivity", e.getMessage(), e);
    			}
            	finally{
            		IoUtil.closeQuietly(out);
            	}
        	}
    	}
    	else{
    		AppFileStore afs = new AppFileStore();
        	File dir = afs.getImageDir();
        	Bitmap bmp = (Bitmap)images.get(0);
        	Log.i("tag4", "--"+0);
        	resName = 0 + ".png";
        	File resFile = new File(dir, resName);
        	//check if exist!
        	if(!resFile.exists()){
        		FileOutputStream out = null;
            	try{
            		out = new FileOutputStream(resFile);
            		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            	}
            	catch (FileNotFoundException e) {
    				Log.e("EditableActivity", e.getMessage(), e);
    			}
            	finally{
            		IoUtil.closeQuietly(out);
            	}
        	}
    	}
    	return resName;
    }
    
    public void cancel(View view){
    	finish();
    }
    
    public void goBack(View view){
    	finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// resources and iconSize are set here before any chooser or crop call can read them.
    	super.onCreate(savedInstanceState);
    	resources = getResources();
        iconSize = resources.getDimensionPixelSize(R.dimen.icon_size);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
        	String tmp = savedInstanceState.getString("tempFilePath");
        	// A blank stored path is ignored, so tempFile keeps its current value.
        	if(!StringUtil.isBlank(tmp)){
        		tempFile = new File(tmp);
        	}
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null tempFile is stored, so a restore without a camera shot leaves tempFile
        // unset.
        if(tempFile != null){
        	outState.putString("tempFilePath", tempFile.getAbsolutePath());
        }
    }
    
}
