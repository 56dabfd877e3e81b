/*
 * Runs a timed heart-rate measurement screen. The start button turns the camera flash on and
 * restarts the camera view. A Timer ticks once a second and checks the camera view's state; while
 * it reports measuring, the tick posts one countdown step to the UI thread through m_Handler. When
 * the count reaches zero, the run ends, the average rate appears in a popup that mHandler hides
 * about three seconds later, and the min, max and average rates are saved to the history table.
 * setUI runs before the timer is scheduled because each tick reads m_CameraSurface.
 */
package com.elbemex.lite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbemex.lite.R;
import com.elbemex.lite.cam.BaseMeasureModule;
import com.elbemex.lite.cam.cam_surfaceview;
import com.elbemex.lite.db.DB;
import com.elbemex.lite.db.DBAdapter;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	/**
	 * Length of a measurement in one-second ticks; for example, seven ticks in the measuring state
	 * bring the countdown from 7 to 0 and end the run.
	 */
	private static final int DEF_MEASURE_TIME = 7;
	
	// 렌더링 해야할 객체 선언.
	private ImageButton	m_NaviHelp			= null;
	private ImageButton m_NaviHistory		= null;
	private ImageButton m_Start				= null;
	private ImageButton m_Stop				= null;
	private cam_surfaceview m_CameraSurface = null;
	private TextView m_textSecond			= null;
	private Dialog m_PopUpDialog			= null;
	private TextView m_PopUpText			= null;
	private ImageView m_HeartImg			= null;
	private Animation m_HeartbeatAni		= null;
	
	// 초기화
	private Handler m_Handler		= new Handler();
	/**
	 * Created and scheduled in onCreate and cancelled in onDestroy, so ticks stop once the
	 * activity is gone.
	 */
	private	Timer 	m_UpdateTimer	= null;
	private TimerTask m_Updater		= null;
	
	// 측정시간 카운트 시작
	private int m_MeasureTime = DEF_MEASURE_TIME;
	
	//UI 선언으로부터 응답 필요시 콜백 함수.
	private View.OnClickListener onNaviSelect = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch ( v.getId() ) {
				case R.id.navi_history:
					Intent intent = new Intent(MainActivity.this, History.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( intent );
					break;
					
				case R.id.navi_help:{
					Intent intent1 = new Intent(MainActivity.this, Help.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( intent1 );
				}
					break;
					
				// Each start resets the countdown to its full length; calling stop() before
				// start() restarts the camera view even if a run was already going.
				case R.id.main_start:
					m_Start.setVisibility( View.GONE );
					m_Stop.setVisibility( View.VISIBLE );
					m_CameraSurface.onFlash();
					m_CameraSurface.stop();
					m_CameraSurface.start();
					m_textSecond.setText( String.format( "%d", DEF_MEASURE_TIME ) );
					m_MeasureTime = DEF_MEASURE_TIME;
					break;
					
				// The countdown is left where it stopped; the next start resets it.
				case R.id.main_stop:
					m_Start.setVisibility( View.VISIBLE );
					m_Stop.setVisibility( View.GONE );
					m_CameraSurface.offFlash();
					m_CameraSurface.stop();
					break;
			}
		}
	};

	//Dialog 창닫기
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The popup is only hidden, not dismissed, so the same Dialog can be shown again for
            // the next result; onDestroy dismisses it.
            if( m_PopUpDialog != null )  m_PopUpDialog.hide();       
        }
    };
    
    // System Activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure);
		
		//DB어댑터 설정.
		DB db = DB.GetInstance();
		// The DB singleton gets its adapter only on the first creation; later activity instances
		// reuse the existing adapter.
		if ( db.BeingADP() == false)
			db.SetDBADP( new DBAdapter( this ) );
		
		setUI();
		
		//타이머 설정. (1초단위로 UI갱신)
		m_UpdateTimer = new Timer();
		m_Updater = new TimerTask()
		{
			@Override
			public void run() {
				TimeUpdater();
			}
		};
		// With a zero delay the first tick runs at once, on the Timer's own thread rather than the
		// UI thread, which is why TimeUpdater touches views only inside a posted Runnable.
		m_UpdateTimer.scheduleAtFixedRate( m_Updater, 0, 1000 ); // 1초 간격 반복. 
		
		//화면 꺼짐 방지
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
	}
	
	/**
	 * Cancelling the Timer and its task stops further ticks, so none can post work that reads
	 * views after the activity is destroyed.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		
		if( m_PopUpDialog != null ) {
			m_PopUpDialog.dismiss();
			m_PopUpDialog = null;
		}
		
		if( m_UpdateTimer != null )
		{
			m_UpdateTimer.cancel();
			m_UpdateTimer = null;
		}
		
		if( m_Updater != null )
		{
			m_Updater.cancel();
			m_Updater = null;
		}
	}
	
	/* 모든 UI 관련 설정 */
	private void setUI()
	{
		m_NaviHelp		= (ImageButton) findViewById( R.id.navi_help );
		m_NaviHelp.setOnClickListener( onNaviSelect );
		
		m_NaviHistory	= (ImageButton) findViewById( R.id.navi_history );
		m_NaviHistory.setOnClickListener( onNaviSelect );
		
		//연동
		m_HeartImg	= (ImageView) findViewById(R.id.measure_heart_ani);
		m_HeartbeatAni 	= AnimationUtils.loadAnimation(this, R.anim.heart_ani);
				
		//Dialog 개체 및 View 생성
		m_PopUpDialog = new Dialog(this);
		m_PopUpDialog.setContentView( R.layout.measure_popup );
		m_PopUpDialog.setTitle(getString(R.string.alertTitle));
		m_PopUpText = (TextView) m_PopUpDialog.findViewById( R.id.popup_text );
		// The popup is built once here and stays hidden until a measurement finishes.
		m_PopUpDialog.hide();
		
		Typeface face = Typeface.createFromAsset( getAssets(), "digiface.ttf" );
		m_textSecond = (TextView)findViewById( R.id.text_second );
		m_textSecond.setText( String.format( "%d", DEF_MEASURE_TIME ) );
		m_textSecond.setTypeface( face );
		
		m_Start = (ImageButton) findViewById( R.id.main_start );
		m_Start.setOnClickListener( onNaviSelect );
		
		m_Stop = (ImageButton) findViewById( R.id.main_stop );
		m_Stop.setOnClickListener( onNaviSelect );
		
		// The camera view is given the activity's root content view as well as the activity, then
		// placed inside the camera_view frame.
		m_CameraSurface = new cam_surfaceview( this, (ViewGroup) findViewById( android.R.id.content ) );
		
		FrameLayout layout = (FrameLayout) this.findViewById( R.id.camera_view );
		layout.addView( m_CameraSurface );
		
	}
	
	//1초간격으로 갱신되는 타이머.
	private void TimeUpdater()
	{
		// Called on the Timer thread; in any state other than STATUS_MEASURE nothing happens, so
		// the countdown does not move while idle or after a run ends.
		int			nCurrentState = m_CameraSurface.getState();
		
		// 측정 중 상태
		if ( nCurrentState == BaseMeasureModule.STATUS_MEASURE )
		{
			m_Handler.post( new Runnable()
			{
				@Override
				public void run()
				{
					// The decrement runs on the UI thread, the same thread as the click handler
					// that resets m_MeasureTime.
					m_MeasureTime--;
					m_textSecond.setText( String.format( "%d", m_MeasureTime ) );
					
					//연동
					m_HeartImg.startAnimation(m_HeartbeatAni);
					
					// Setting STATUS_END first makes later ticks skip the countdown until start is
					// pressed again.
					if ( m_MeasureTime <= 0 ) {
						// 측정 완료 상태
						m_CameraSurface.setState( BaseMeasureModule.STATUS_END );
						
						m_Start.setVisibility( View.VISIBLE );
						m_Stop.setVisibility( View.GONE );
						m_CameraSurface.offFlash();
						m_CameraSurface.stop();
						
						m_textSecond.setText( "0" );
						
						m_PopUpDialog.setTitle(getString(R.string.alertTitle));
						
						m_PopUpText.setText(String.format("%s %d%s", getString(R.string.alert1), m_CameraSurface.getAvgHR(), getString(R.string.alert2) ));
						m_PopUpDialog.show();
						
						// The min, max and average rates are read from the camera view after it
						// has been stopped.
						saveDB();
						
						final Timer timer = new Timer();
						TimerTask tmtk = new TimerTask(){		//Dialog 3초후 창닫기
			                @Override
			                public void run() {
			                    // The message contents are not read by mHandler; any message sent
			                    // to it hides the popup.
			                    mHandler.obtainMessage(1, -1, -1).sendToTarget();
			                    timer.cancel();
			                }
			            };
			            // First run after 3000 ms. The task cancels its Timer on that run, so the
			            // 1 ms period never repeats and the Timer's thread ends.
			            timer.scheduleAtFixedRate(tmtk, 3000, 1);
					}
				}
			});
		}
	}
	
	private void saveDB() {
		
		DB db = DB.GetInstance();
		db.open();
		
		Calendar cal = Calendar.getInstance();
		String ampm;
		// Calendar.HOUR is on a 12-hour clock from 0 to 11, so noon and midnight are written as
		// hour 00 with PM or AM.
		if ( cal.get(Calendar.AM_PM) == Calendar.AM ) ampm = "AM";
		else ampm = "PM";
		
		String date = String.format(
				"%d-%02d-%02d %02d:%02d %s", // format
				cal.get(Calendar.YEAR), 	// 현재년도
				cal.get(Calendar.MONTH)+1, 	// 현재달
				cal.get(Calendar.DAY_OF_MONTH),// 현재 월의 날
				cal.get(Calendar.HOUR), 	// 현재시간
				cal.get(Calendar.MINUTE),	// 현재분
				ampm
				);

		/* Insert Database */
		ContentValues v = new ContentValues();
		v.put("date", date);
		v.put("min_hr", m_CameraSurface.getMinHR() );
		v.put("max_hr", m_CameraSurface.getMaxHR() );
		v.put("avg_hr", m_CameraSurface.getAvgHR() );
		
		// The database is opened and closed around each single insert into the history table.
		db.Insert("history", v);
		db.close();
	}
}
