package com.valvirel.watasiha.programabletimer;

import android.content.Intent;

public class RingtoneActivity extends AdActivity {
    private MyRingtone myRingtone;
    private MyRingtonePicker myRingtonePicker;

    public void showRingtonePicker(MyRingtonePicker.Callback callBack) {
        // The picker is created on first use and then reused.
        if(myRingtonePicker == null) myRingtonePicker = new MyRingtonePicker();
        myRingtonePicker.show(this, callBack);
    }

    public String getRingtoneTitle(String uri) {
        if(myRingtone == null) myRingtone = MyRingtone.getInstance();
        return myRingtone.getTitle(this, uri);
    }

    // ピッカーの結果はアクティビティ経由で受け取るため、ここから転送する
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded once showRingtonePicker has run on this instance; before that
        // there is no picker to take them.
        if(myRingtonePicker != null) myRingtonePicker.onActivityResult(this, requestCode, resultCode, data);
    }
}
