/*
 * Dialog helper whose state sits in static fields, so all instances and static calls share one
 * dialog, one speech dialog and that dialog's text view. isShow, closeSpeechDailog and
 * setspeechTxt read these fields and do nothing while the field they need is null. Instances also
 * act as list item click listeners that report each clicked row to Sensors analytics.
 */
package com.rallevel.yzy.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogUtil implements AdapterView.OnItemClickListener {
    /**
     * Static, so isShow reports on whichever dialog was last stored here, no matter which instance
     * or call stored it.
     */
    private static AlertDialog dialog;
    private LayoutInflater inflater = null;
    private View view = null;
    static TextView baiduspeechdailog_txt;
    public static List<AlertDialog> list = new ArrayList<AlertDialog>();
    private Context context;

    /**
     * Keeps the context and a LayoutInflater built from it for this instance only; the static
     * methods take their own context.
     */
    public AlertDialogUtil(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Callback for a confirm button, taken by alertDialogWithClickCallBack.
     */
    public interface OnSureButtonClickListener {
        void sureButtonClick();
    }

    AlertDialog addMessageDialog;

    /**
     * 录音Dailog
     */
    static AlertDialog baiduSpeechDailog;
    static View baiduSpeechDailoginflate;


    /**
     * 是否显示
     */
    public static boolean isShow() {
        // False both when no dialog has been stored and when the stored one is hidden or
        // dismissed.
        if (dialog != null)
            return dialog.isShowing();
        else
            return false;
    }

    public static void alertDialog(Context context, String title) {
    }

    public static void alertDialogWithClick(final Context context, String title, final boolean isFinish) {
    }

    public static void alertDialogWithClickCallBack(final Context context, String title, final boolean isFinish,
            final OnSureButtonClickListener sureButtonClickListener) {
    }

    public static void baiduSpeechDailog(final Context context) {
    }

    public static void bottomChannelIdDailog(final Context context) {
    }

    public static void bottomChoiceDailog(final Context context) {
    }

    public static void callphoneDialog(final Context context, final String phoneNum, Boolean cancletrue) {
    }

    public static void callphonedoubleDialog(final Context context, String name, final String phoneNum1,
            final String phoneNum2, Boolean cancletrue) {
    }

    public static void calltwophoneDialog(final Context context, final String name, final String phoneNum1,
            final String phoneNum2, Boolean cancletrue) {
    }

    public static void listNoTitleDialog(final Context context, List<String> cityName) {
    }

    /**
     * 关闭dailog
     */
    public static void closeSpeechDailog() {
        // Nothing to close while baiduSpeechDailog has not been built.
        if (baiduSpeechDailog != null && baiduSpeechDailog.isShowing()) {
            // The reference stays set after dismiss, so a second call sees isShowing false and
            // does nothing.
            baiduSpeechDailog.dismiss();
        }
    }

    public static void setspeechTxt() {
        // Nothing to set while the speech dialog's text view has not been built.
        if (baiduspeechdailog_txt != null) {
            baiduspeechdailog_txt.setText("识别中");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks go only to the analytics tracker, with the list, the row view and the position;
        // no other action is taken.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
}
