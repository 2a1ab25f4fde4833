/*
 * Floating icon shown in its own window. Dragging moves it by rewriting the shared window layout
 * params, and a short tap goes to the click listener. Each finger lift restarts a 5 second timer
 * that broadcasts ACTIVITY_FLOAT_WINDOW_HIDE unless a dialog is flagged as showing. setHalfHide
 * snaps the icon to the nearer screen edge, swaps in a looping edge animation and dims it, and the
 * next touch down restores the full icon and opacity. Width is always recomputed from the current
 * height and the shown bitmap's aspect ratio.
 */
package com.brivovia.gamecenter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.service.FloatViewManagerService;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class GameFloatView extends ImageView {

	/**
	 * Every move and half-hide pushes windowManagerParams through updateViewLayout on this
	 * manager, so the view must already be added to it.
	 */
	private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

	/**
	 * Layout params object owned by the application singleton; this view changes its x, y and
	 * width in place, so anything else holding the same object sees those changes.
	 */
	private WindowManager.LayoutParams windowManagerParams = BrivoViaApplication.getInstance().getWindowParams();

	private View.OnClickListener mClickListener;

	private Timer mTimer;

	private TimerTask mTask;

	/*
	 * 触摸事件用
	 */
	private float x;
	/**
	 * Latest touch point in screen coordinates with the status bar height taken off y; setHalfHide
	 * also reads y.
	 */
	private float y;
	/*
	 * 开始触屏位置
	 */
	private float mStartX;
	/**
	 * Compared with x and y on ACTION_UP to tell a tap from a drag.
	 */
	private float mStartY;
	/*
	 * 相对于控件的触摸位置
	 */
	private float mTouchX;
	/**
	 * Offset of the finger inside the view at ACTION_DOWN, so a drag keeps that point under the
	 * finger; reset to 0 on ACTION_UP.
	 */
	private float mTouchY;

	/*
	 * 标识图标是否已经隐藏
	 * */
	private boolean isHide = false;
	/**
	 * Delay in milliseconds from a finger lift, or from construction, to the hide broadcast.
	 */
	private int HALF_HIDE_TIME = 5000;
	
	private Context mContext;

	private int iconDefaultWidth = 100;
	
	private int DEFAULT_SCEEEN_WIDTH = 720; //默认处理屏幕宽度

	public GameFloatView(Context context) {
		super(context);
		mContext= context;
		initTask();
		// The countdown starts at once, so the hide broadcast is sent 5 seconds after creation
		// even if the icon is never touched.
		startHideTimer();
	}
	
	
	private void initTask(){
		mTask = new TimerTask() {
			@Override
			public void run() {
				//通知显示
				Intent intent = new Intent();
				intent.setAction(FloatViewManagerService.ACTIVITY_FLOAT_WINDOW_SHOW);
				mContext.sendBroadcast(intent);
			}
		};
		mTimer = new Timer();
	}
	
	
	private void startHideTimer(){
		// Cancels any earlier countdown first, so only the latest lift's timer can fire; this also
		// discards the task built by initTask.
		stopTimer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread; while isDialogShow is set the broadcast
				// is skipped and nothing reschedules it.
				if(!FloatViewManagerService.isDialogShow){
					Intent intent = new Intent();
					intent.setAction(FloatViewManagerService.ACTIVITY_FLOAT_WINDOW_HIDE);
					mContext.sendBroadcast(intent);
				}
			}
		};
		// A cancelled java.util.Timer rejects new tasks, so a new one is created for every
		// schedule.
		mTimer = new Timer();
		
		long time = System.currentTimeMillis() + HALF_HIDE_TIME;
		mTimer.schedule(mTask, new Date(time));
	}
	
	private void stopTimer(){
		if(mTimer != null) {
			mTimer.cancel();
            mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a dialog is flagged as showing, every event, including down and move, goes to the
		// click listener and no dragging happens; true is still returned so the rest of the
		// gesture keeps arriving.
		if (FloatViewManagerService.isDialogShow) {
			if (mClickListener != null) {
				mClickListener.onClick(this);
			}
		} else {
			Rect frame = new Rect();
			getWindowVisibleDisplayFrame(frame);
			// The top of the visible display frame is used as the status bar height.
			int statusBarHeight = frame.top;
			System.out.println("statusBarHeight:" + statusBarHeight);

			// 获取相对屏幕的坐标，即以屏幕左上角为原点
			x = event.getRawX();
			y = event.getRawY() - statusBarHeight; // statusBarHeight是系统状态栏的高度
			LogUtils.i("currX"+x+"====currY"+y);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 获取相对VIEW的坐标，即以此VIEW左上角为原点
				mTouchX = event.getX();
				mTouchY = event.getY();
				mStartX = x;
				mStartY = y;
				setImageResource(R.drawable.uc_floatbutton);
				setAlphaValue(255);
				//修改图标大小
				int[] rect = Util.getBitmapRect(mContext, R.drawable.uc_floatbutton);
				if(rect != null && rect[0] > 0 && rect[1] > 0){
					// Keeps the height and sets width from the bitmap's aspect ratio: height 120
					// with a 90 by 120 bitmap gives 120*90/120 = 90; the positive checks avoid
					// dividing by zero.
					windowManagerParams.width = (windowManagerParams.height * rect[0])/rect[1];
				}
				
				LogUtils.i("startX"+mStartX+"====startY"+mStartY);
				LogUtils.i("mTouchX"+mTouchX+"====mTouchY"+mTouchY);
				break;
			case MotionEvent.ACTION_MOVE:
				updateViewPosition();
				break;
			case MotionEvent.ACTION_UP:
				updateViewPosition();
				mTouchY = mTouchX = 0;
				//如果移动距离小于5,则为点击
				if ((Math.abs(x - mStartX) < 5) && (Math.abs(y - mStartY) < 5) && (mClickListener != null)) {
					mClickListener.onClick(this);
				}
				//重新启动半隐藏浮标的定时器
				startHideTimer();
				break;
			}
		}

		return true;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mClickListener = l;
	}

	private void updateViewPosition() {
		// Subtracting the in-view offset keeps the grabbed point under the finger: raw x 300 with
		// mTouchX 40 puts the window's left at 260.
		windowManagerParams.x = (int) (x - mTouchX);
		windowManagerParams.y = (int) (y - mTouchY);
		windowManager.updateViewLayout(this, windowManagerParams);
	}
	
	/*
	 * 修改浮标属性，用来半隐藏
	 * */
	public void setHalfHide(){
		if(mContext != null){
			//确定是否靠左靠右边
			if(windowManagerParams.x > Util.getScreenWidth(mContext)/2){
				windowManagerParams.x = Util.getScreenWidth(mContext);
				clearAnimation();
				final AnimationDrawable frameAnimation = new AnimationDrawable();
				// Loops a 2250 ms frame then a 250 ms frame.
				frameAnimation.addFrame(getResources().getDrawable(R.drawable.float_view_right_open), 2250);
				frameAnimation.addFrame(getResources().getDrawable(R.drawable.float_view_right_close), 250);
				frameAnimation.setOneShot(false);
				setImageDrawable(frameAnimation);
				// The animation is started from a pre-draw listener so it begins once the view is
				// being drawn; the listener removes itself and calls start() once.
				ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener()
				{
					public boolean onPreDraw()
					{
						getViewTreeObserver().removeOnPreDrawListener(this);
						frameAnimation.start();
						return true;
					}
				};
				getViewTreeObserver().addOnPreDrawListener(opdl);
				
				
				//修改图标大小
				int[] rect = Util.getBitmapRect(mContext, R.drawable.float_view_right_open);
				if(rect != null && rect[0] > 0 && rect[1] > 0){
					windowManagerParams.width = (windowManagerParams.height * rect[0])/rect[1];
				}
			}else{
				windowManagerParams.x = 0;
				clearAnimation();
				final AnimationDrawable frameAnimation = new AnimationDrawable();
				frameAnimation.addFrame(getResources().getDrawable(R.drawable.float_view_left_open), 2250);
				frameAnimation.addFrame(getResources().getDrawable(R.drawable.float_view_left_close), 250);
				frameAnimation.setOneShot(false);
				setImageDrawable(frameAnimation);
				ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener()
				{
					public boolean onPreDraw()
					{
						getViewTreeObserver().removeOnPreDrawListener(this);
						frameAnimation.start();
						return true;
					}
				};
				getViewTreeObserver().addOnPreDrawListener(opdl);
				
				//修改图标大小
				int[] rect = Util.getBitmapRect(mContext, R.drawable.float_view_left_open);
				if(rect != null && rect[0] > 0 && rect[1] > 0){
					windowManagerParams.width = (windowManagerParams.height * rect[0])/rect[1];
				}
			}
			// 100 out of 255 dims the half-hidden icon; the next touch down sets it back to 255.
			setAlphaValue(100);
			// Uses the last touch y minus mTouchY; after any ACTION_UP mTouchY is 0, so the top is
			// set to the finger's last y.
			windowManagerParams.y = (int) (y - mTouchY);
			windowManager.updateViewLayout(this, windowManagerParams);
		}

	}
	
	private void setAlphaValue(int value){
		// setImageAlpha exists from API 16; older versions fall back to the int setAlpha, and both
		// take 0 to 255.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            setImageAlpha(value);
        }else{
        	setAlpha(value);
        }
	}

}
