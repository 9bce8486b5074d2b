/*
 * Plays a video from a URL in a borderless dialog whose VideoView always measures to the full
 * display size, and reports playback to Unity through UnitySendMessage. onCreate builds the layout
 * and calls setUpVideoView, which wires the listeners and starts a daemon TimerThread. onPrepared
 * starts playback and sets bPlay, which the timer polls about once a second. If bPlay is still
 * false 20 seconds after setup, the timer asks Unity to show "RePlayMovieAlertMsg" and closes the
 * dialog. bPlay, bTouch and deadline are shared between the UI-thread listeners and the timer
 * thread.
 */
package com.melrivel.xhsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

public class VideoViewDialog extends Dialog {
    static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    static final FrameLayout.LayoutParams FILL =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    private LinearLayout _mContent = null;
    private String _strUrl;

    /**
     * Static, so every instance shares it, and each constructor overwrites it with its own
     * context.
     */
    private static Activity _activity = null;
    /**
     * Captured in onCreate from the default display. MyVideoView.onMeasure reads these two values
     * as its fixed size.
     */
    private int _nMinHeight = 0;
    private int _nMinWidth = 0;
    /**
     * Written by onPrepared on the UI thread and read by TimerThread. Once it is true, the
     * 20-second timeout can no longer fire.
     */
    private boolean bPlay = false;
    /**
     * Uptime in milliseconds after which TimerThread gives up waiting for playback to start.
     */
    private long deadline = 0;
    /**
     * Stays false until the first touch. From then on, any touch closes the dialog.
     */
    private boolean bTouch = false;
    private MyVideoView _view;
    private TimerThread _timer;

    private boolean _bTouchClose = true;

    /*
     * bTouchClose: a second touch on the video closes the dialog
     */
    public VideoViewDialog( Context context, String url, boolean bTouchClose) {
        super(context);

        _strUrl        = url;
        // The cast throws ClassCastException unless the dialog is built from an Activity.
        _activity    = (Activity)context;
        _bTouchClose = bTouchClose;
    }
    
    /**
     * A Back press returns false without calling super, so the dialog's own back handling never
     * sees it and Back cannot close the video. Every other key goes to super.
     */
    public boolean onKeyDown( int KeyCode, KeyEvent event ) {
    	if( event.getAction() == KeyEvent.ACTION_DOWN ) {
    		switch( KeyCode ) {
    		case KeyEvent.KEYCODE_BACK:
    	    	return false;
    		}
    	}
    	return super.onKeyDown( KeyCode, event );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _mContent = new LinearLayout( getContext() );
        _mContent.setOrientation( LinearLayout.VERTICAL );

        // setUpVideoView calls requestWindowFeature, which must run before setContentView below,
        // so it has to come first.
        setUpVideoView();
    
        Display display             = getWindow().getWindowManager().getDefaultDisplay();
        
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        
        // These are pixel sizes. MyVideoView uses them so the video covers the whole screen.
        _nMinWidth  = display.getWidth();
        _nMinHeight = display.getHeight();
        
        setContentView( _mContent, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT ) );
    }

    private void setUpVideoView()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _view = new MyVideoView(_activity);
        MediaController _media = new MediaController( _activity );
        _media.setAnchorView(_view);

        Uri uri = Uri.parse(_strUrl);

        // On completion the dialog closes, the shared toast is cancelled, and Unity gets
        // "AudioPlay" with "0". This mirrors the "1" sent in onPrepared.
        _view.setOnCompletionListener(new OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
               dismiss();
               if( MpdemodemodemoActivity.mToast != null ){
                   MpdemodemodemoActivity.mToast.cancel();
               }
               
               UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "0");
            }
        });

        _view.setOnErrorListener(new OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // Only the spinner is dismissed. Returning false leaves the error to VideoView's
                // default handling.
                MpdemodemodemoActivity.mSpinner.dismiss();

                return false;
            }
        });
                
        _view.setOnPreparedListener( new OnPreparedListener() {

            @Override
            public void onPrepared( MediaPlayer mp ) {
            	
                /*
                 * MediaPlayer의 플레이를 시작하는 곳에서 다음의 코드를 호출한다.
                 */
                UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "1");
                MpdemodemodemoActivity.mSpinner.dismiss();

                _view.start();
                _view.requestFocus();
                // From now on, TimerThread's deadline check is skipped and the thread ends after
                // its current sleep.
                bPlay = true;
            }
        } );
        
        if( _bTouchClose ){
            _view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                       // Each press shows the skip toast. Example: the first touch shows it and
                       // sets bTouch. The second touch also dismisses the dialog, stops the timer,
                       // cancels the toast and sends "AudioPlay" "0".
                       if(event.getAction()==MotionEvent.ACTION_DOWN)
                             {
                                   Resources res = _activity.getResources();
                                   String skipmsg = "?\ufffd\ufffd\ufffd? ?\ufffd\ufffd ?\ufffd\ufffd\uce58\ud558\ufffd?, ?\ufffd\ufffd?\ufffd\ufffd\ub9c8\ufffd?? ?\ufffd\ufffd\ufffd? ?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.";
                                   
                                   try {
                                       // If "movie_touch" is not a string resource, getIdentifier
                                       // returns 0 and getString throws NotFoundException. The
                                       // catch keeps the built-in fallback text.
                                       int skipmsg_idx = res.getIdentifier("movie_touch", "string", _activity.getPackageName());
                                       skipmsg = res.getString(skipmsg_idx);
                                   }
                                   catch( NotFoundException e ){}
                                   
                                   MpdemodemodemoActivity.mToast.setText(skipmsg);
                                   MpdemodemodemoActivity.mToast.show();
                                   
                                   if(bTouch){
                                       dismiss();
                                       // Interrupting the sleep makes TimerThread's catch clear
                                       // bThread, which ends its loop.
                                       _timer.interrupt();
                                       MpdemodemodemoActivity.mToast.cancel();
                                       UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "0");
                                   }
                                   
                                   bTouch = true;
                             }
                       // The event is not consumed, so VideoView's own touch handling, such as
                       // toggling the MediaController, still runs.
                       return false;
                }
             });
        }

        _view.setMediaController(_media);
        _view.setVideoURI(uri);
        // Places the video surface above the dialog window so it is not hidden behind it.
        _view.setZOrderOnTop( true );
        
        // Example: setup at uptime 5000 gives a deadline of 25000, that is 20 seconds later.
        deadline = SystemClock.uptimeMillis() + 20000;
        
        _mContent.addView( _view, FILL );

        _timer = new TimerThread();
        // As a daemon, the thread does not keep the process alive.
        _timer.setDaemon( true );
        _timer.start();
    }
    
    /**
     * Polls roughly once a second until playback starts, the deadline passes, or it is
     * interrupted.
     */
    class TimerThread extends Thread
    {
        boolean bThread = true;

        public void run() {
            while( bThread ) {
                // Clearing the flag still lets this pass finish and sleep once before the loop
                // exits. With bPlay true, the timeout check below cannot match.
                if( bPlay == true ) bThread = false;

                // Example: with a deadline of 25000, the first poll after uptime 25000 with bPlay
                // still false sends the alert, closes the dialog and spinner, and stops the loop.
                if (deadline < SystemClock.uptimeMillis() && bPlay == false) {

                	UnityPlayer.UnitySendMessage("MainFramework", "RePlayMovieAlertMsg", "");

                    dismiss();
                    MpdemodemodemoActivity.mSpinner.dismiss();

                    bThread = false;
                }
                
                try {
                    Thread.sleep(1000);
                } catch ( Exception e ) {
                    // Reached on interrupt, for example from the second-touch close, and ends the
                    // loop.
                    bThread = false;
                }
            }
        }
    }
    
    class MyVideoView extends VideoView {
        public MyVideoView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores both measure specs and always reports the display size stored in onCreate.
            setMeasuredDimension(_nMinWidth, _nMinHeight);
        }
    }    
}
