/*
 * Shows an alert with the intent's Message extra over a transparent, title-less screen.
 * GCMIntentService's notification opens it when tapped. The title and both button labels come from
 * string resources looked up by name. The start button launches the app's own launcher activity,
 * and either button finishes this activity.
 */
package com.melrivel.xhsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

public class MyAlert extends Activity{
	Context context;
	LinearLayout ly;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ly = new LinearLayout(this); // 액티비티의 레이아웃을 설정하기위해 생성
        ly.setBackgroundColor(Color.TRANSPARENT); // 파라미터는 생성될 뷰의 배경 컬러를 지정
        // This comes before setContentView below, because window features can't be requested once
        // content is set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // 타이틀 없이 Activity를 출력한다.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER); // 사용자 설정에 따른 화면 방향
        context = this;
        // 알림에서 전달된 메시지
        String Message = getIntent().getStringExtra("Message"); 
        
        Resources res = context.getResources();
        int title_idx = res.getIdentifier("sampoom", "string", context.getPackageName());
        // getIdentifier gives 0 for a missing name and getString then throws, uncaught here, so
        // each of these three strings must exist.
        String sampoom = res.getString(title_idx);
        
        int start_idx = res.getIdentifier("game_start", "string", context.getPackageName());
        String start = res.getString(start_idx);
        
        int exit_idx = res.getIdentifier("exit_text", "string", context.getPackageName());
        String exit = res.getString(exit_idx);
        
        setContentView(ly); // LinearLayout을 Container로 해서 Activity로 시작된다.
        Log.i("Log3", "Activity : " + CommonUtilities.NOTICE_MESSAGE);
		
		new AlertDialog.Builder(this).setTitle(sampoom).setMessage(Message)
		.setIcon(R.drawable.app_icon)
		.setPositiveButton(start,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						// NEW_TASK sends the launch to the app's own task, and CLEAR_TOP with
						// SINGLE_TOP reuse a running launcher activity instead of stacking
						// another.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						startActivity(intent);
						
						// Finishing after startActivity keeps this empty screen out of the back
						// stack.
						finish(); // activity 종료
					}
				})
		.setNegativeButton(exit,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
		.show();
		
	}
}
