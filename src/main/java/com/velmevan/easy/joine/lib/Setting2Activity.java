/*
 * Screen that edits four integer timing values held in static fields of SmartConfigTool2. onCreate
 * binds four text fields, fills each with the current value and gets the input method service.
 * doClick gets the clicked view: back closes the screen without saving, and confirm writes the
 * values back only when all four parse as ints.
 */
package com.velmevan.easy.joine.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.unonu.R;

public class Setting2Activity extends Activity {

    EditText code_time ;
    EditText code_interval_time ;
    EditText code_times ;
    EditText code_interval_times ;

    InputMethodManager imm;

    /**
     * Accepts any text Integer.valueOf parses as a decimal int, including a sign such as -5. Empty
     * text, spaces or values outside the int range fail, show a toast and return false.
     */
    public boolean checkNumber(String value){
        try{
            Integer.valueOf(value);
            return true ;
        }catch(Exception e){
            Toast.makeText(Setting2Activity.this, "请检查所有设置是否正确", 3000).show();
            return false ;
        }
    }

    public void doClick(View v){
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
        if(v.getId() == R.id.back_btn){
            this.finish();
        }else if(v.getId() == R.id.confirm_btn){
            // All four fields are checked before any value is assigned, so one bad entry leaves
            // every setting unchanged and shows only the first failure's toast.
            if(!checkNumber(code_time.getText().toString()))
                return ;
            if(!checkNumber(code_interval_time.getText().toString()))
                return ;
            if(!checkNumber(code_times.getText().toString()))
                return ;
            if(!checkNumber(code_interval_times.getText().toString()))
                return ;

            SmartConfigTool2.CODE_TIME = Integer.valueOf(code_time.getText().toString());
            SmartConfigTool2.CODE_INTERVAL_TIME = Integer.valueOf(code_interval_time.getText().toString());
            SmartConfigTool2.CODE_TIMES = Integer.valueOf(code_times.getText().toString());
            SmartConfigTool2.CODE_INTERVAL_TIMES = Integer.valueOf(code_interval_times.getText().toString());
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field below is bound to the id named, whatever that id's name suggests.
        setContentView(R.layout.smart_config_setting);
        code_time = (EditText)findViewById(R.id.ssid_ed);
        code_time.setText(String.valueOf(SmartConfigTool2.CODE_TIME));
        code_interval_time = (EditText)findViewById(R.id.password_ed);
        code_interval_time.setText(String.valueOf(SmartConfigTool2.CODE_INTERVAL_TIME));
        code_times = (EditText)findViewById(R.id.repassword_ed);
        code_times.setText(String.valueOf(SmartConfigTool2.CODE_TIMES));
        code_interval_times = (EditText)findViewById(R.id.config_time_ed);
        code_interval_times.setText(String.valueOf(SmartConfigTool2.CODE_INTERVAL_TIMES));
        // doClick uses imm, so clicks can be handled only after onCreate has set it.
        imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

}
