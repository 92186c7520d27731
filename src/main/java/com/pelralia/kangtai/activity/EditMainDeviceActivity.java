/*
 * Lets the user rename a main device and pick its icon, then saves the result to the database and
 * returns it to the caller. onCreate loads the layout and calls initViews, which refreshes the
 * device from DeviceManager by MAC before it fills the name, the firmware label and the icon grid.
 * The icon grid depends on that refreshed device, because loadIcons reads its image name. The
 * network service is bound in onResume and released in onStop, and clientMessenger is sent as the
 * reply target whenever the service messenger is known. save stores a changed icon, then persists
 * the name and finishes with RESULT_OK.
 */
package com.pelralia.kangtai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.adapter.GridImageAdapter;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.database.ImageQueueDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.Record;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.util.BitmapUtil;
import com.pelralia.kangtai.widget.EditTextWithDelUser;
import com.pelralia.unonu.R;

import java.util.ArrayList;

public class EditMainDeviceActivity extends EditableActivity {

    private EditTextWithDelUser deviceNameEdit;
    private GridView imageGrid;
    Device device;
    TextView firmwareText;

    /**
     * Both are created with the activity and are final, so the same clientMessenger instance is
     * used as replyTo every time the service is messaged.
     */
    private final Handler handler = new EditMainDeviceHandler(this);
    final Messenger clientMessenger = new Messenger(handler);

    boolean bound = false;
    /**
     * Nothing in this class assigns serviceMessenger. unbindNetworkService messages the service
     * only when it is non-null.
     */
    Messenger serviceMessenger;

    private final ServiceConnection serviceConnection = new EditMainDeviceServiceConnection(this);

    private void initViews(){
        deviceNameEdit = (EditTextWithDelUser) findViewById(R.id.et_device_name);
        imageGrid = (GridView) findViewById(R.id.gv_device_image);
        Intent intent = getIntent();
        if(intent != null){
            device = intent.getParcelableExtra("item");
            // The parcel from the caller is used only for its MAC. From here on the device is the
            // one DeviceManager holds for that MAC, so later name and icon edits apply to that
            // object.
            device = DeviceManager.getInstance().findDevice(device.getMacAddress());//更新设备信息
            firmwareText = (TextView) findViewById(R.id.tv_firmware);
            String firmwareString = firmwareText.getText().toString();
            // The layout's firmware label text is kept and the hardware version is appended after
            // a space, so "Firmware" becomes "Firmware 1.0".
            firmwareText.setText(firmwareString + " " +device.getHardwareVersion());
            Log.d("EditMainDeviceActivity", "mac:88888888888888" + device.getMacAddress());
            Log.d("EditMainDeviceActivity", "mac:ipppppppppppppppppppp" + device.getIpAddress());
            deviceNameEdit.setText(device.getDeviceName());
        }

        // loadIcons must run after device is set, because the selected index depends on the
        // device's image name. With no intent the device stays null and icon 0 is selected.
        int selectedIdx = loadIcons();
        imageAdapter = new GridImageAdapter(this, images);
        //设置选中的图标索引
        imageAdapter.setSelectedIndex(selectedIdx);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener( new EditableItemClickListener(this) );
    }

    /**
     * Builds the icon list in a fixed order: 13 built-in icons at positions 0 to 12, then the
     * device's custom picture if it has one, and the add mark last. It returns the position to
     * highlight from the image name. A blank name gives 0, a name of six characters or fewer is
     * read as a built-in number before the dot, and a longer name points at the custom picture.
     */
    private int loadIcons(){
        images = new ArrayList<Bitmap>();
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_0));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_00));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_01));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_02));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_1));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_2));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_3));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_4));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_5));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_6));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_7));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_8));
        images.add(BitmapFactory.decodeResource(resources, R.drawable.color_icon_9));

        String imgName = null; //根据名字可以判断是系统内置图标还是自定义图片
        if(device != null){
            imgName = device.getImageName();
        }
        if(!StringUtil.isBlank(imgName) && imgName.length() > 6){
            //小于等于6则为系统内置图标，取工具图标，多于6则为自定义，读取设备图标
            images.add(BitmapUtil.loadBitmap(this, imgName));
        }
        images.add(BitmapFactory.decodeResource(resources, R.drawable.add_mark_normal));
        //计算出当前设备图标的索引
        int selectedIdx = 0;
        if(StringUtil.isBlank(imgName)){  //新添加的，默认图标
            selectedIdx = 0;
        } else if(imgName.length() <= 6){ //系统内置图标
            String[] result = imgName.split("[.]");
            // For example, "5.png" splits into "5" and "png", so position 5 is selected. The
            // number is used directly as a list position.
            selectedIdx = Integer.parseInt(result[0]);
        } else {  //自定义图标
            // With a custom picture the list has 15 entries (13 built-ins, the custom one and the
            // add mark), so 15 - 2 = 13 selects the custom picture.
            selectedIdx = images.size() - 2;
        }
        return selectedIdx;
    }
    
    private void bindNetworkService(){
        Intent intent = new Intent(this, NetworkService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindNetworkService(){
        if (serviceMessenger != null) {
            try {
                // Sends message code 2 with clientMessenger as replyTo before unbinding. A
                // RemoteException is swallowed, so the unbind below still runs.
                Message msg = Message.obtain(null, 2);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has crashed.
            }
        }
        // Detach our existing connection.
        unbindService(serviceConnection);
        
    }

    /**
     * The positive button runs EditMainDeviceUpdateListener, and the negative one only dismisses
     * the dialog because its listener is null. Nothing in this class calls this method.
     */
    final void showUpdateDialog(){
        new AlertDialog.Builder(this)
        .setMessage(getResources().getString(R.string.update_tip))
        .setPositiveButton(getResources().getString(R.string.update_now), new EditMainDeviceUpdateListener(this))
        .setNegativeButton(getResources().getString(R.string.next_conclude), null)
        .create().show();
    }

    /**
     * 清除设备名称
     */
    public void deleWorlds(View v){
        // The View parameter matches the signature Android requires for handlers named in a
        // layout's onClick attribute.
        deviceNameEdit.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_main_device);
        initViews();
    }


    @Override
    protected void onResume(){
        super.onResume();
        // Binding here pairs with the unbind in onStop, so the activity holds the binding between
        // onResume and onStop.
        bindNetworkService();
    }
    
    @Override
    protected void onStop(){
        unbindNetworkService();
        super.onStop();
    }

    @Override
    public void save(View view) {
        //保存自定义图标
        String newImage = saveImageAt();
        if(newImage != null){
            if(!newImage.equals(device.getImageName())){
                Record record = new Record();
                record.setName(newImage);
                ImageQueueDao dao = new ImageQueueDao();
                dao.enqueue(record);
            }
            // The image name is set before the name check, so it stays on the device object even
            // when an empty name keeps the screen open.
            device.setImageName(newImage);
        }
        
        String newDeviceName = deviceNameEdit.getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces counts as empty. That case
        // shows the add_name toast without saving or closing.
        if(newDeviceName.isEmpty()){
            Toast.makeText(this, getResources().getString(R.string.add_name) , Toast.LENGTH_SHORT).show();
        } else {
            //更新内存中的设备信息
            device.setDeviceName(newDeviceName);
            DeviceDao dao = new DeviceDao();
            dao.updateDevice(device, false);

            //通过Intent向外返回信息
            Intent intent = new Intent();
            // The result uses the key "item", the same key initViews reads, so the caller gets the
            // updated device back under the key it sent.
            intent.putExtra("item", device);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
