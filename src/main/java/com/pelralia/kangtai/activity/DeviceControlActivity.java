/*
 * Control screen for one device, found in DeviceManager by the "mac" extra. A ViewPager holds
 * three pages: timer, count-down and absence. The header shows the device name, a round image that
 * is in colour or grayscale by state and spins while a command is pending, and a lock icon. The
 * activity binds to NetworkService in onResume and unbinds in onStop. Through the service
 * messenger it sends status (4101), command (4113) and lock (4102) requests, and replies come to
 * messageHandler. Selection mode, entered by the fragments, hides the add bar, stops paging and
 * routes the back key to applySelection.
 */
package com.pelralia.kangtai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.kangtai.adapter.TabFragmentAdapter;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.fragment.AbsenceFragment;
import com.pelralia.kangtai.fragment.CountDownFragment;
import com.pelralia.kangtai.fragment.TimerFragment;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.util.BitmapUtil;
import com.pelralia.kangtai.widget.CustomViewPager;
import com.pelralia.kangtai.widget.EnergyEditDialog;
import com.pelralia.unonu.R;

import java.util.ArrayList;

/**
 * 设备操作主界面
 */
public class DeviceControlActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView deviceImage;
    private ImageView lockImage;
    View absenceLayout;
    View countDownLayout;
    View timerLayout;
    private ViewPager viewPager;
    /**
     * Null when the intent has no "mac" extra or the manager does not hold that device.
     * refreshDevice then leaves the screen unchanged.
     */
    public Device device;

    private View addButton;
    private View deleteButton;
    private View editEnergyView;//电量编辑按钮
    private View addLayout;
    private View contentLayout;

    /**
     * While it is true, tab taps do not change the page, and back or goBack finish the selection
     * instead of closing the screen.
     */
    public boolean selectionMode = false;//当前处于列表的选择模式
    /**
     * Set while the device image spins. A tap on the image is ignored during that time.
     */
    private boolean rotating = false;

    /**
     * Read only by setDeleteButtonBackground, which switches the add button to the delete
     * background only when timerMode is false and countDownMode is true.
     */
    boolean timerMode = true;
    boolean countDownMode = false;

    /**
     * Captured from the pager when selection mode starts and reset to 0 when it ends.
     * applySelection dispatches on it.
     */
    private int currentPage;

    /**
     * The order is fixed: timer at 0, count-down at 1, absence at 2. Every cast by index in this
     * class relies on it.
     */
    ArrayList fragments;

    Messenger serviceMessenger;
    private final DeviceControlHandler messageHandler = new DeviceControlHandler(this);
    final Messenger replyMessenger = new Messenger(messageHandler);
    /**
     * DeviceServiceConnection presumably sets and clears serviceMessenger when the service
     * connects and disconnects.
     */
    private final ServiceConnection serviceConnection = new DeviceServiceConnection(this);

    /**
     * Rounds to the nearest pixel. For example, 70 dp at density 2.625 gives 183.75 + 0.5 =
     * 184.25, which becomes 184 px.
     */
    private int dpToPx(final Context context, final float dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void startRotation(View v){
        // A linear interpolator keeps the spin at a constant speed instead of easing in and out.
        Animation anim = AnimationUtils.loadAnimation(this, R.drawable.rotate);
        anim.setInterpolator(new LinearInterpolator());
        v.startAnimation(anim);
        rotating = true;
    }

    private void initViews(){
        titleView = (TextView)findViewById(R.id.tv_title);
        timerLayout = findViewById(R.id.ll_timer);
        countDownLayout = findViewById(R.id.ll_count_down);
        absenceLayout = findViewById(R.id.ll_absence);
        addButton = findViewById(R.id.btn_add);
        deleteButton = findViewById(R.id.btn_del);
        deviceImage = (ImageView)findViewById(R.id.iv_device_image);
        lockImage = (ImageView)findViewById(R.id.iv_device_lock);
        viewPager = (ViewPager)findViewById(R.id.vp_display);
        editEnergyView = findViewById(R.id.iv_edit_energy);
        addLayout = findViewById(R.id.ll_add);
        contentLayout = findViewById(R.id.ll_content);

        timerLayout.setOnClickListener(this);
        countDownLayout.setOnClickListener(this);
        absenceLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        editEnergyView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        lockImage.setOnClickListener(this);
        deviceImage.setOnClickListener(this);

        fragments = new ArrayList();
        fragments.add(new TimerFragment());
        fragments.add(new CountDownFragment());
        fragments.add(new AbsenceFragment());

        Intent intent = getIntent();
        if(intent != null){
            String mac = intent.getStringExtra("mac");
            // Looks up the manager's instance for the "mac" extra. It is null when the extra is
            // missing or the device is not found.
            device = DeviceManager.getInstance().findDevice(mac);
        }

        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // DeviceControlPageListener presumably keeps the tabs in step when the page is swiped.
        viewPager.setOnPageChangeListener(new DeviceControlPageListener(this));
    }

    final void refreshDevice() {
        if (device != null) {
            if (device.getMacAddress() != null && !"".equals(device.getMacAddress())) {
                // The device is looked up again by MAC so the screen shows the manager's current
                // copy. If the manager no longer holds it, the screen keeps the copy it has.
                Device current = DeviceManager.getInstance().findDevice(device.getMacAddress());
                if (current != null) {
                    device = current;
                }
            }
            //title
            if (device.getDeviceName() != null && !"".equals(device.getDeviceName())) {
                // An empty or null name leaves the title as it was.
                titleView.setText(device.getDeviceName());
            }
            //image
            Bitmap bitmap = BitmapUtil.loadBitmap(DeviceControlActivity.this, device.getImageName());
            Bitmap finalBitmap;
            // The image is shown in colour only when the device is active and either connected or
            // online through the relay. Otherwise it is shown in grayscale. Either way it is cropped round with a
            // radius of half the width.
            if ((device.isConnected() || device.isRelayOnline()) && device.isActive()) {
                //on
                finalBitmap = BitmapUtil.toRoundedCorners(bitmap, bitmap.getWidth() / 2);
            } else {
                //off
                Bitmap gray = BitmapUtil.toGrayscale(bitmap);
                finalBitmap = BitmapUtil.toRoundedCorners(gray, gray.getWidth() / 2);
            }
            deviceImage.setImageBitmap(finalBitmap);
            //lock image
            int lockBit = device.getLockBit();
            // A lock bit of 1 is shown as locked, and every other value as unlocked.
            if (lockBit == 1) {
                lockImage.setImageResource(R.drawable.locked);
            } else {
                lockImage.setImageResource(R.drawable.unlock);
            }
            //rotate
            if (device.isPending()) {
                startRotation(deviceImage);
                rotating = true;
            } else {
                // When the device is no longer pending, the spin stops and image taps are accepted
                // again.
                deviceImage.clearAnimation();
                rotating = false;
            }
        }
    }

    private void bindNetworkService(){
        Intent intent = new Intent(this, NetworkService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindNetworkService(){
        if(serviceMessenger != null){
            try {
                // 2: unregister this client from the service
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
        // unbindService runs even when the unregister message could not be sent.
        unbindService(serviceConnection);
    }

    //request status
    final void requestDeviceStatus(){
        // Nothing is requested before the service has connected.
        if(serviceMessenger != null){
            try {
                serviceMessenger.send(Message.obtain(null, 4101, device.getMacAddress()));
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Sends the device's MAC as message 4113. Unlike requestDeviceStatus it does not check
     * serviceMessenger, so callers must make sure the service is connected first.
     */
    public void sendDeviceCommand(Device device){
        try {
            serviceMessenger.send(Message.obtain(null, 4113, device.getMacAddress()));
        } catch (RemoteException e) {
        }
    }

    //apply device selection
    public void applySelection(boolean delete, boolean modifyIcon){
        boolean applied;
        // Only the timer page (0) and the absence page (2) have selection handling. On page 1
        // nothing is applied.
        switch (currentPage){
            case 0:
                TimerFragment timerFragment = (TimerFragment)fragments.get(0);
                applied = timerFragment.exitEditMode(delete, modifyIcon);
                // If the fragment reports nothing applied, a toast is shown and the method
                // returns, leaving selection mode on.
                if(!applied){
                    Toast.makeText(DeviceControlActivity.this, getResources().getString(R.string.tip_nothing_selected), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 2:
                AbsenceFragment absenceFragment = (AbsenceFragment)fragments.get(2);
                applied = absenceFragment.submitThiefList(delete, modifyIcon);
                if(!applied){
                    Toast.makeText(DeviceControlActivity.this, getResources().getString(R.string.tip_nothing_selected), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        // Only the exit path, where modifyIcon is true, leaves selection mode. A delete keeps it.
        if(modifyIcon){
            exitSelectionMode();
        }
    }

    //enter selection mode
    public void enterSelectionMode(){
        selectionMode = true;
        currentPage = viewPager.getCurrentItem();
        editEnergyView.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        // The bottom padding is dropped while the add bar is hidden, and restored to 70 dp on
        // exit.
        contentLayout.setPadding(0, 0, 0, 0);
        ((CustomViewPager)viewPager).setIsCanScroll(false);
    }

    public void exitSelectionMode(){
        selectionMode = false;
        currentPage = 0;
        editEnergyView.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);
        contentLayout.setPadding(0, 0, 0, dpToPx(this,70));
        ((CustomViewPager)viewPager).setIsCanScroll(true);
    }

    public void deleteSelected() {
        // Passes modifyIcon as false, so the screen stays in selection mode after a delete.
        applySelection(true, false);
    }

    public void setDeleteButtonBackground() {
        // timerMode is set false by the count-down tab and is not set true again in this class.
        if(!timerMode && countDownMode){
            addButton.setBackgroundResource(R.drawable.btn_del_bg);
        }
    }

    public void setAddButtonBackground(){
        addButton.setBackgroundResource(R.drawable.btn_add_bg);
    }

    //click event
    public void goBack(View view){
        // In selection mode, back applies the selection without deleting and leaves the mode,
        // instead of closing the screen.
        if(selectionMode){
            applySelection(false, true);
        }else{
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data == null){
            return;
        }
        // For request code 1 with RESULT_OK, device is replaced by the manager's copy for the
        // returned MAC. If that lookup returns null, device becomes null and the screen is not
        // refreshed.
        if(requestCode==1){
            if(resultCode == RESULT_OK){
                Device modified = (Device)data.getParcelableExtra("item");
                device = DeviceManager.getInstance().findDevice(modified.getMacAddress());
                if(device != null){
                    refreshDevice();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_timer:
                countDownMode = false;
                // Outside selection mode a tab tap moves the pager. In selection mode it only
                // updates the mode flags.
                if(!selectionMode){
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.ll_count_down:
                timerMode = false;
                countDownMode = true;
                if(!selectionMode) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.ll_absence:
                countDownMode = false;
                if(!selectionMode){
                    viewPager.setCurrentItem(2);
                }
                break;
            case R.id.btn_add:
                // The add button acts on the page that is visible, not on currentPage.
                int page = viewPager.getCurrentItem();
                switch (page){
                    case 0:
                        TimerFragment timerFragment = (TimerFragment)fragments.get(0);
                        timerFragment.addTimeSwitcher();
                        break;
                    case 2:
                        AbsenceFragment absenceFragment = (AbsenceFragment)fragments.get(2);
                        absenceFragment.openAddThief();
                        break;
                    case 1:
                        CountDownFragment countDownFragment = (CountDownFragment)fragments.get(1);
                        countDownFragment.onAddClicked();
                        break;
                }
                break;
            case R.id.btn_del:
                deleteSelected();
                break;
            case R.id.iv_device_lock:
                // Locking is refused while the device is offline. The lock icon flips at once, and
                // the state toggles from lock bit 0 to locked. Before the service has
                // connected, the tap does nothing.
                if(serviceMessenger == null){
                    break;
                }
                if(!device.isConnected()){
                    Toast.makeText(this, getResources().getString(R.string.can_not_lock_notify), Toast.LENGTH_LONG).show();
                    break;
                }
                // A lock bit of 0 requests a lock, and any other value requests an unlock. The
                // icon changes right away, before the service replies.
                boolean toLock = false;
                int lockBit = device.getLockBit();
                if(lockBit == 0){
                    toLock = true;
                    lockImage.setImageResource(R.drawable.locked);
                }else{
                    lockImage.setImageResource(R.drawable.unlock);
                    toLock = false;
                }
                Bundle data = new Bundle();
                data.putParcelable("item", device);
                data.putBoolean("toLock", toLock);
                try {
                    serviceMessenger.send(Message.obtain(null, 4102, data));
                } catch (RemoteException e) {
                }
                // After 1.5 s the activity's own handler receives message 4096, whether or not the
                // send above succeeded.
                messageHandler.sendEmptyMessageDelayed(4096, 1500);
                break;
            case R.id.iv_device_image:
                // Ignored while the image is rotating, so repeated taps do not send duplicate
                // commands, and before the service has connected.
                if(!rotating && serviceMessenger != null){
                    // Marked pending, as in the device list, so that message 4097 stops the rotation.
                    device.setPending(true);
                    this.startRotation(deviceImage);
                    sendDeviceCommand(device);
                    // Queued to arrive 3 s later with the device as its obj.
                    Message delayMsg = messageHandler.obtainMessage(4097, device);
                    messageHandler.sendMessageDelayed(delayMsg, 3000);
                }
                break;
            case R.id.iv_edit_energy:
                // The dialog is shown anchored to the energy edit button.
                EnergyEditDialog energyEditDialog = new EnergyEditDialog(this, device);
                energyEditDialog.show(editEnergyView);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_control_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unbinding happens in onStop, so nothing is released here.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in selection mode is consumed by returning true, so the activity stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK && selectionMode){
            //exit selection mode
            applySelection(false, true);
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindNetworkService();
        // Binding completes asynchronously, so this refresh uses the manager's current data, not a
        // fresh status reply.
        refreshDevice();
    }

    @Override
    protected void onStop() {
        // The client unregisters and unbinds each time the screen stops. onResume binds again when
        // the screen returns.
        unbindNetworkService();
        super.onStop();
    }

}
