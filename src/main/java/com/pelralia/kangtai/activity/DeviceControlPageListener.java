/*
 * Keeps the device control screen in step with the pager's three pages. On each selection it sets
 * the activity's countdown mode and shows the underline image only under the selected tab's
 * layout. It also picks the add or delete background for the action button. The scroll callbacks
 * do nothing.
 */
package com.pelralia.kangtai.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelralia.kangtai.fragment.CountDownFragment;
import com.pelralia.unonu.R;

class DeviceControlPageListener implements ViewPager.OnPageChangeListener{
    
    final DeviceControlActivity activity;
    
    DeviceControlPageListener(DeviceControlActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                // Pages 0 and 2 both turn countdown mode off and always use the add background.
                activity.countDownMode = false;
                activity.timerLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
                activity.countDownLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
                activity.absenceLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
                
                activity.setAddButtonBackground();
                break;
            case 1:
                // Only the countdown page clears timerMode; pages 0 and 2 leave it as it was.
                activity.timerMode = false;
                activity.countDownMode = true;
                activity.countDownLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
                activity.timerLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
                activity.absenceLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
                
                // fragments must hold a CountDownFragment at index 1 or the cast fails. State 1
                // gives the add background, state 2 gives the delete background, and any other
                // value leaves the button as it was.
                if(((CountDownFragment) activity.fragments.get(1)).resolveCountDownState() == 1){
                    activity.setAddButtonBackground();
                }
                else if(((CountDownFragment) activity.fragments.get(1)).resolveCountDownState() == 2){
                    activity.setDeleteButtonBackground();
                }
                break;
            case 2:
                activity.countDownMode = false;
                activity.absenceLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
                activity.timerLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
                activity.countDownLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
                
                activity.setAddButtonBackground();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
