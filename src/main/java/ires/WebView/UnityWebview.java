/*
 * Wraps one Android WebView that a caller drives by polling: it opens, navigates, moves, hides and
 * closes a browser overlay, and reads load state back through boolean getters. setInstance must
 * run on an activity before openURL, because only setInstance creates the frame layout, progress
 * layout and progress bar that openURL attaches the WebView to. cloceURL tears the WebView down
 * again. Nearly every view change is posted to the activity's UI thread, so the calling thread
 * returns before the change happens. MyWebViewClient records page start, finish, error and
 * back-navigation state in fields the getters read, and MyQueueManager hands strings from page
 * JavaScript to getPollWebViewMessage.
 */
package ires.WebView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.SynchronousQueue;

/**
 * Holds at most one WebView at a time. m_webview is null before openURL and after cloceURL, and
 * most methods return early while it is null.
 */
public class UnityWebview
{
	//インスタンス生成 (Unity用署名)
	public static UnityWebview createObject()
	{
		UnityWebview object = new UnityWebview();
		// AddViewType is static, so this switches every instance, not only the new one, to placing
		// its frame in a separate window.
		object.AddViewType = ADD_VIEW_TYPE_WINDOW_MANAGER ;				//これでWindowManagerモードに変更
		object.m_webview = null;
		return object ;
	}

    static public void setWindowManagerOffset( int offset_x , int offset_y )
    {
        // These offsets are static and shared. openURL reads offset_x only in WindowManager mode,
        // and only when it is positive. setOffset_ver2 moves the window to them.
        UnityWebview.offset_x = offset_x ;
        UnityWebview.offset_y = offset_y ;
    }

	//------------------------------------------------------------------
	//定数

	public static final int GPU_RENDER_TYPE_OFF			= 0 ;
	public static final int GPU_RENDER_TYPE_ON			= 1 ;
	public static final int GPU_RENDER_TYPE_DEFAULT		= 2 ;

	/**
	 * Chooses where setInstance puts the frame. CONTENT_VIEW adds it over the activity's content
	 * with addContentView, while WINDOW_MANAGER makes it its own application window, which openURL
	 * adds and cloceURL removes.
	 */
	public static final int ADD_VIEW_TYPE_CONTENT_VIEW	= 1 ;	//activity.addContentView
	public static final int ADD_VIEW_TYPE_WINDOW_MANAGER= 2 ;


    //-----------------------------------------------------------------------
    //変数定義

    public static String javaScriptInterface = "UnityInterface" ;

	public static int AddViewType = ADD_VIEW_TYPE_CONTENT_VIEW ;

	public static boolean configurationChanged = false ;
	/**
	 * onPageFinished sets this and getURL reads it. It is static, so every instance shares the
	 * last finished URL.
	 */
	private static String m_NowOpenURL = "" ;
	public static int offset_x ;
	public static int offset_y ;
    /**
     * configurationChangedFlag sets this to true each time the rotation flag actually changes
     * value.
     */
    public static boolean offsetFlag = false;

	/**
	 * width, height, posx and posy hold the size and position last passed to openURL. setInstance
	 * reuses width when it rebuilds the layout, and setOffset compares against posx and posy.
	 */
	int width ;
	int height;
	int posx;

	MyQueueManager m_queue = new MyQueueManager() ;
	ProgressBar m_progressbar = null ;
	/**
	 * The client is handed to the WebView at open time. If createClient replaces it later, the
	 * getters read the new client while the open WebView keeps reporting to the old one.
	 */
	MyWebViewClient m_client = new MyWebViewClient() ;
	WebView m_webview = null ;

	public FrameLayout	m_frameLayout = null ;
	public FrameLayout	m_progressLayout = null ;

	public boolean bChangeFont = false ;
	public float fontScale = 1.0f ;

	int posy = 0;
	/**
	 * openURL resets this to 1.0 on every open, so the offsets it derives equal the raw x and y.
	 */
	float scale = 1.0f ;
	/**
	 * These identify the activity last given to setInstance; -1 means none has been given yet. A
	 * repeat call with the same activity and task is skipped.
	 */
	int currentActivityHashCode = -1 ;
	int currentActivityTaskID = -1 ;

	int gpu_render_type = GPU_RENDER_TYPE_OFF ;

	//------------------------------------------------------------------------
	public final class MyWebViewClient extends WebViewClient
	{
		// WWWのエラー発見用フラグ(WebViewでreceivedErrorされると true)
		public boolean m_isEnd = false ;
		/**
		 * Error callbacks and recognised server error page titles set this. Only openURL clears
		 * it, so it stays set across openURL2 navigations.
		 */
		public boolean m_isError = false ;
		public boolean m_isGoBack = false ;
		public boolean m_isClose = false ;
		/**
		 * m_bGotURL and m_pLinkURL form a one-slot mailbox: setLinkURL fills it and getLinkURL
		 * empties it.
		 */
		public boolean m_bGotURL = false ;
		public String  m_pLinkURL ;

		//--------------------------------------------------
		//private

		private void _onReceivedError( WebView view , int errorCode , String description , String failingURL )
		{
			// Whatever the code, both m_isEnd and m_isError end up true.
			if( errorCode == WebViewClient.ERROR_FILE_NOT_FOUND){
				m_isError = true ;
			}
			else if( errorCode == WebViewClient.ERROR_TIMEOUT ){
				// The reload starts a new load, whose onPageStarted clears m_isEnd again, while
				// m_isError stays set.
				view.reload();
			}
			m_isEnd = true ;
			m_isError = true ;
		}

		private WebResourceResponse _shouldInterceptRequest( WebView view , String url )
		{
			WebResourceResponse response = null ;
			int fontID = -1 ;
			{
				// A URL containing either marker substring is answered from the app's bundled
				// assets (fontID 0 or 1). Any other URL yields null, so the WebView loads it
				// normally.
				if( url.indexOf( "UDKakugo_SmallPr6N-M" ) >= 0 )
					fontID = 0 ;
				else if( url.indexOf( "CaratStd-UB" ) >= 0 )
					fontID = 1 ;
			}
			if( fontID >= 0 )
				response = getFontFromAsset( view , fontID ) ;
			return response ;
		}

		private boolean _shouldOvverrideUrlLoading(WebView view, Uri uri)
		{
			// Only mailto: links are handled here. Every other URL returns false, which lets the
			// WebView load it itself.
			String url = uri.toString() ;

			//mailtoリンクはメーラーで開く
			if (url.startsWith("mailto:"))
			{
				try
				{
					// Stops the page load and hands the address to a mail app. If startActivity
					// throws, for example because no app handles SENDTO, the exception is
					// swallowed and false lets the WebView try the URL itself.
					view.stopLoading() ;
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					view.getContext().startActivity(intent);
					return true;
				}
				catch (Exception ignored){}
				return false;
			}
			return false ;
		}

		/**
		 * フォント用リクエストをアセット内のフォントに置き換える
		 * @param fontID フォント判別用ID
		 * @return InputStreamに置き換えたフォント用リクエストの結果を返します
		 */
		private WebResourceResponse getFontFromAsset( WebView view , int fontID )
		{
			InputStream inputStream = null ;
			try
			{
				// A failed asset open leaves inputStream null. The method then returns null, and
				// the request falls through to a normal network load instead of failing.
				AssetManager assets = view.getContext().getAssets() ;
				if( fontID == 0)
					inputStream = assets.open( "FOT-UDKakugo_SmallPr6N-M.ttf" );
				else
					inputStream = assets.open( "FOT-CaratStd-UB.ttf" );
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
			if( inputStream == null )
			{
				return null ;
			}
			// The open asset stream goes to the response, and the WebView reads the font bytes
			// from it.
			return new WebResourceResponse( "application/x-font-ttf" , "UTF-8" , inputStream ) ;
		}


		//----------------------------------------------------------------
		//public

		@Override
		public void onPageFinished(WebView view, String url) {
			// The spinner is hidden first, whether or not the load succeeded.
			super.onPageFinished(view, url);

			if (m_progressbar != null)
				m_progressbar.setVisibility(ProgressBar.INVISIBLE);

			if ( url != null && view != null )
			{
				// Server error pages load as ordinary pages, so their titles are matched against
				// five fixed status lines to mark the load as failed.
				if ( view.getTitle() != null && (view.getTitle().equals("404 Not Found") || view.getTitle().equals("408 Request Time-out")
					|| view.getTitle().equals("502 Bad Gateway") || view.getTitle().equals("503 Service Unavailable")
					|| view.getTitle().equals("504 Gateway Time-out")) )
				{
					m_isError = true ;
				}

				// ProgressBar.INVISIBLE is the View.INVISIBLE constant. The failed page is hidden
				// but not GONE, so isWebView still reports true.
				if (m_isError)
					view.setVisibility(ProgressBar.INVISIBLE);

				if (bChangeFont) {

					WebView web = m_webview;
					if (web != null) {
						// This scales the default zoom of 100, so with fontScale 1.2 every page
						// shows at 120.
						web.getSettings().setTextZoom((int) (100 * fontScale));
					}

				}

				// The back flag is taken once, when the page finishes, so isBack reports history
				// as of the last finished load rather than live.
				m_isGoBack = view.canGoBack();
				m_isEnd = true ;
				m_NowOpenURL = url ;
			}
			else
			{
				// A null URL or view counts as a failed, finished load with no way back.
				m_isEnd = true ;
				m_isError = true ;
				m_isGoBack = false ;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The spinner copies the WebView's visibility, so a hidden WebView does not show a
			// loading spinner.
			if (m_progressbar != null)
				m_progressbar.setVisibility(view.getVisibility());

			m_isEnd = false;
			m_isGoBack = false ;
			m_isClose = false ;
		}


		//---------------------------------------------------------------------------
		@Override
		public void onReceivedSslError( WebView view , SslErrorHandler handler , SslError error )
		{
			// 証明書エラー時は標準処理（読み込み中止）
			super.onReceivedSslError( view , handler , error );
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both onReceivedError overloads feed the same handler. The WebResourceRequest form
			// also fires for subresources, so a single failing image can mark the whole page as an
			// error.
			_onReceivedError(view, errorCode, description, failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			_onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
			super.onReceivedError(view, request, error);
		}


		//---------------------------------------------------------------------------
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest( WebView view , WebResourceRequest url ){
			// Both intercept overloads share _shouldInterceptRequest, and only a null result falls
			// back to the default loading.
			WebResourceResponse response = _shouldInterceptRequest( view , url.getUrl().toString() ) ;
			if( response != null )
				return response ;
			return super.shouldInterceptRequest( view , url );
		}

		@Override
		@SuppressWarnings("deprecation")
		public WebResourceResponse shouldInterceptRequest( WebView view , String url ){
			WebResourceResponse response = _shouldInterceptRequest( view , url ) ;
			if( response != null )
				return response ;
			return super.shouldInterceptRequest( view , url  );
		}


		//---------------------------------------------------------------------------
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean shouldOverrideUrlLoading( WebView view , WebResourceRequest request )
		{
			return _shouldOvverrideUrlLoading(view, request.getUrl() );
		}

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading( WebView view , String url ){
			return _shouldOvverrideUrlLoading( view , Uri.parse(url) );
		}
	}

	//------------------------------------------------------------------------
	public class MyQueueManager
	{
		/**
		 * A SynchronousQueue has no capacity. put blocks the JavaScript bridge thread until
		 * getPollWebViewMessage polls, and poll returns null unless a put is waiting at that
		 * moment.
		 */
		public SynchronousQueue<String> m_messageQueue = new SynchronousQueue<>() ;

		MyQueueManager()
		{
		}

		/**
		 * The annotation is what makes this method callable from page script on API 17 and above.
		 * If put is interrupted, the message is dropped silently.
		 */
		@JavascriptInterface
		public void pushMessage( String str )
		{
			try
			{
				m_messageQueue.put( str ) ;
			}
			catch( Exception e ){}
		}
	}


	//----------------------------------------------------------------

	//ブラウザを戻る（Unity用）
	public void backView( Activity activity )
	{
		// Calls the page's own backView() script function through a javascript: URL instead of
		// stepping through WebView history.
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if( m_webview != null )
						m_webview.loadUrl( "javascript:backView();" ) ;
				}
				catch( Exception e )
				{
					return;
				}
			}
		});
	}

	//クッキークリア（Unity用）
	public void clearCookie(){
		// Below API 21 this does nothing. removeAllCookies with a null callback runs
		// asynchronously, and flush writes the cookie store to storage.
		try {
			//flushを使うためにSDKバージョンは21以上限定
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().removeAllCookies( null );
				CookieManager.getInstance().flush() ;
			}
		}
		catch( Exception e ){
		}
	}

	//WebViewキャッシュ(クッキー)クリア（Unity用）
	public void clearWebViewCache( Activity activity )
	{
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if( m_webview != null )
						m_webview.clearCache( true ) ;
				}
				catch( Exception e ){}
			}
		} );
	}

	//クローズ（Unity用）
	public void cloceURL( Activity activity ){
		// Teardown order: detach both layouts from the frame, clear form data, history and cache,
		// then destroy and drop the WebView. The frame and progress layouts are kept for the next
		// openURL.
		if( m_webview == null )
			return ;

		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// A second close posted before this one ran finds the view already gone.
				if( m_webview == null )
					return ;
				m_frameLayout.removeView( m_webview ) ;
				m_frameLayout.removeView( m_progressLayout ) ;
				m_webview.clearFormData() ;
				m_webview.clearHistory() ;
				m_webview.clearCache( true ) ;
				m_webview.destroy();
				m_webview = null ;

				// Removing the window leaves the frame with a null window token, so the next
				// openURL adds a fresh window at its new position.
				if( AddViewType == ADD_VIEW_TYPE_WINDOW_MANAGER )
				{
					if( m_frameLayout.getWindowToken() != null )
					{
						WindowManager wm = (WindowManager)activity.getSystemService( Context.WINDOW_SERVICE );
						wm.removeView( m_frameLayout );
					}
				}

				Log.i( "cloceURL" , "destroy 完了" ) ;
				m_progressbar.setVisibility(ProgressBar.INVISIBLE);
			}
		} );
	}

	//回転時フラグ[configurationChanged]（Unity用）
	public void configurationChangedFlag( boolean flag )
	{
        // Setting the same value again is ignored, so offsetFlag is raised only on a real change.
        if( configurationChanged == flag )
            return ;

		configurationChanged = flag;
        offsetFlag = true;

        Log.d( "ChangedFlag" , "成功" );
	}

	//WebViewClient 生成（Unity用）
	public void createClient()
	{
		m_client = new MyWebViewClient() ;
	}

	//リンクURLゲット（Unity用）
	public String getLinkURL()
	{
		// The empty string comes back only when there is no client. Otherwise this takes the
		// stored link, or null if none is set. Example: after setLinkURL("a"), the first call
		// gives "a" and the second gives null.
		String url = "" ;
		if( m_client != null )
		{
			url = m_client.m_pLinkURL ;
            m_client.m_bGotURL = false ;
            m_client.m_pLinkURL = null ;
		}
		return url ;
	}

	//転送メッセージ　ゲット（Unity用）
	public String getPollWebViewMessage()
	{
		// Returns null when no page script is blocked in pushMessage at this instant.
		return m_queue.m_messageQueue.poll() ;
	}

	//1つ前のURLゲット（Unity用）
	public String getPrevURL()
	{
		if( m_webview == null )
			return "" ;
		// Works on a copy of the history. Example: with 3 entries and the current index at 2,
		// prevIndex is 1 and that entry's URL is returned. At index 0, prevIndex is -1 and the
		// result is "".
		WebBackForwardList backForwardList = m_webview.copyBackForwardList() ;
		int size = backForwardList.getSize() ;
		int prevIndex = backForwardList.getCurrentIndex() - 1 ;
		if( size <= 0 || prevIndex < 0 )
			return "" ;
		return backForwardList.getItemAtIndex( prevIndex ).getUrl() ;
	}

	//URLゲット（Unity用）
	public String getURL()
	{
		if( m_webview == null )
			return "" ;
		// The URL is static and may come from a page finished by another instance.
		return m_NowOpenURL ;
	}

	//ゲームViewとブラウザViewをかかす（表示非表示）の処理（Unity用）
	public void hideView( boolean flag , Activity activity )
	{
		// true hides the frame, WebView and spinner. false shows the frame and WebView again and
		// gives them focus, but leaves the spinner as it is.
		if( m_webview == null )
			return ;

		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Checked again on the UI thread because a close posted earlier may have run in
				// the meantime.
				if( m_webview == null )
					return ;
			try{

			if( flag == true )
			{
				if( m_frameLayout != null )
					m_frameLayout.setVisibility(View.GONE);
				m_webview.setVisibility(View.GONE) ;
				m_progressbar.setVisibility(View.GONE) ;
			}
			else
			{
				if( m_frameLayout != null ) {

					m_frameLayout.setVisibility( View.VISIBLE ) ;
					m_frameLayout.requestFocus();
				}
				m_webview.setVisibility(View.VISIBLE) ;
				m_webview.requestFocus() ;
			}
			}catch( Exception e ){}
			}
		} );
	}

	//webViewの移動・スケーリングの反映（Unity用、現在は何もしない）
	public void initTransform(){
		if( m_webview == null )
			return ;
	}

	//戻れるかどうかのチェック（Unity用）
	public boolean isBack()
	{
		if( m_client == null )
			return false ;
		return m_client.m_isGoBack ;
	}

	// 終了受信中判定フラグ
	public boolean isClose()
	{
		if( m_client == null )
			return false ;
		return m_client.m_isClose ;
	}

	//１つ前のURLをブラウザに表示（Unity用）
	public void isGoBack( Activity activity )
	{
		if( m_webview == null )
			return ;

		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// canGoBack is evaluated when the runnable runs, not when the caller asks.
				if( m_webview.canGoBack() )
					m_webview.goBack();
			}
		} );
	}

	//URLがきたかチェック（Unity用）
	public boolean isGotURL(){
		if( m_client != null ) return m_client.m_bGotURL ;
		return false ;
	}

	//WWWの読み込みが終わっているかどうかの確認（Unity用）
	public boolean isLoadEnd()
	{
		// With no client the load counts as finished, so a caller polling until the load ends does
		// not wait forever.
		if( m_client == null )
			return true ;
		return m_client.m_isEnd ;
	}

	//WebViewが使われているかどうかのチェック（Unity用）
	public boolean isWebView() {
		if( m_webview == null )
			return false ;
		// Only GONE, as set by hideView(true), counts as not in use. INVISIBLE, as after a failed
		// load, still counts.
		return m_webview.getVisibility() != View.GONE ;
	}

	//WebViewがエラーなどで初期化に失敗したかどうかを返す（Unity用）
	public boolean isWebViewError()
	{
		if( m_client == null )
			return false ;
		return m_client.m_isError ;
	}

	//ブラウザを開く（Unity用）
	public void openURL( final String url , final String html , int _x , int _y , int width , int height , int gpu_render_type , final String body ,
						 final boolean cookie_delete , final float _fontscale , final Activity activity )
	{
		Log.i("openURL" , "開始" ) ;
		// Only one WebView can be open at a time: a second openURL is ignored until cloceURL has
		// run.
		if( m_webview != null )
		{
			Log.i("openURL" , "開始　失敗" ) ;
			return ;
		}
		Log.i("openURL" , "開始　成功" ) ;

        bChangeFont = false;
        fontScale = 1.0f;

        // Font scaling applies only to html content. Example: _fontscale 1.5 with non-empty html
        // gives text zoom 150 once the page finishes. With a URL, the zoom stays at 100.
        if( html != null && html.length() > 0 ) {
        	bChangeFont = true;
            fontScale = _fontscale ;
        }
		
		scale = 1.0f ;
		// With scale at 1.0 these are simply _x and _y. Example: _x 10 gives _offsetx 10.
		final int _offsetx = (int) ( _x * scale);
		final int _offsety = (int) ( _y * scale );
		this.width = width ;
		this.height = height ;
		this.posx = _x ;
		this.posy = _y ;

		// The flags are cleared on the calling thread before the UI work is posted, so polling
		// right after this call already sees an unfinished load.
		m_client.m_isEnd = false ;
		m_client.m_isError = false ;
		m_client.m_isGoBack = false ;
		m_client.m_isClose = false ;
		m_client.m_bGotURL = false ;
		m_client.m_pLinkURL = null ;

		this.gpu_render_type = gpu_render_type ;

        activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				Log.i("openURL　runOnUiThread" , "開始" ) ;

				if( AddViewType == ADD_VIEW_TYPE_WINDOW_MANAGER ) {

                    // The window is added only while the frame is not attached, that is, on the
                    // first open or after cloceURL removed it.
                    if (m_frameLayout.getWindowToken() == null) {

                        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS|WindowManager.LayoutParams.FLAG_FULLSCREEN
                                        |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                        |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);

						lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                        lp.gravity = Gravity.TOP | Gravity.LEFT;

						// Half of a positive shared offset_x is added. Example: _x 10 with
						// offset_x 40 gives lp.x 30. offset_y plays no part here.
						if ( offset_x > 0 )
							lp.x = _offsetx + offset_x /2;
						else
							lp.x = _offsetx;
                        lp.y = _offsety;
                        lp.width = width;
                        lp.height = height;

						m_frameLayout.setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );

						wm.addView( m_frameLayout , lp );
                    }
                }

                m_webview = new WebView( activity );
				m_webview.getSettings().setLoadsImagesAutomatically(true);
				m_webview.getSettings().setJavaScriptEnabled(true);
				m_webview.getSettings().setBuiltInZoomControls( false );
				m_webview.getSettings().setSupportZoom( false );

				m_webview.getSettings().setDomStorageEnabled(true);
				m_webview.getSettings().setAppCacheEnabled(true);
				m_webview.getSettings().setAllowFileAccess(true);

                m_webview.setVisibility( View.VISIBLE );

				m_webview.setWebViewClient( m_client );
				// The bridge is registered before any load starts, so the page's first load can
				// already reach it.
				m_webview.addJavascriptInterface( m_queue , javaScriptInterface ) ;
				Log.i("openURL　runOnUiThread" , "設定完了" ) ;

				// With no html, an empty body means a GET of url, and otherwise a POST of the
				// body's bytes in the platform default charset. With html, both url and body are
				// ignored.
				if( html == null || html.length() == 0 )
				{
					if( body.length() == 0 )
					{
						//Get方式
						m_webview.loadUrl( url ) ;
					}
					else
					{
						//Post方式
						m_webview.postUrl( url , body.getBytes() ) ;
					}
				}
				else
				{
					//まずHTMLからの処理を...
					m_webview.loadDataWithBaseURL( null , html, "text/html" , "UTF-8" , null);
				}
				m_webview.setBackgroundColor( Color.BLACK );
                FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
				// Margins position the WebView only in content-view mode, because the window
				// position already places the frame in WindowManager mode.
				if ( AddViewType != ADD_VIEW_TYPE_WINDOW_MANAGER )
                	l.setMargins( _offsetx , _offsety, 0, 0 );
				m_frameLayout.setScaleX( scale );
				m_frameLayout.setScaleY( scale );
				Log.i("openURL" , "addView 開始" ) ;
				m_frameLayout.addView( m_webview, l );
				m_webview.setFocusable(true);
                m_webview.setFocusableInTouchMode(true);
                m_webview.requestFocus();
                m_webview.requestFocusFromTouch();

                FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                // The progress layout is first added with the WebView's params, then re-laid out
                // as wrap-content centered, so the spinner sits in the middle of the frame.
                m_frameLayout.addView( m_progressLayout, l );
                m_progressLayout.setLayoutParams( pl );
                m_progressbar.setVisibility( View.VISIBLE );

    			// The software layer type is applied on every open, so software rendering is the
    			// starting state whatever gpu_render_type says.
    			setHardwareAccelerationOff();

				// Cookies are cleared after the load has been started, and removeAllCookies
				// completes asynchronously.
				if( cookie_delete )
				{
					clearCookie();
				}
			}
		} ) ;
	}

	//ブラウザを開く２（Unity用）
	public void openURL2( final String url  , final String body , Activity activity )
	{
		// Navigates the WebView that is already open, with the same GET/POST rule as openURL. It
		// does nothing when none is open, and it leaves m_isError as it was.
		if( m_webview == null )
			return ;

		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				if( body.length() == 0 )
				//Get方式
					m_webview.loadUrl( url ) ;
				else
					//Post方式
					m_webview.postUrl( url , body.getBytes() ) ;
			}
		} ) ;
	}

	//強制的にハードアクセラレーター を有効化 or 無効化 する（Unity用）
	public void setHardwareAccelerationEnabled( boolean enabled , final Activity activity )
	{
		if( m_webview == null )
			return ;

		// Layer types exist only above API 10, so older devices skip both branches.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 )
		{
			if( activity == null )
				return ;

			// Enabling sets the hardware flag on the activity's whole window and leaves the
			// WebView's layer type unchanged. Disabling sets the WebView's own layer to software.
			if( enabled )
			{
				activity.runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						setHardwareAccelerationOn( activity );
					}
				} ) ;
			}
			else
			{
				activity.runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						if( m_webview != null )
							setHardwareAccelerationOff() ;
					}
				} ) ;
			}
		}
	}

	//HardwareAcceleration をOffへ変更
	public void setHardwareAccelerationOff()
	{
		int value = View.LAYER_TYPE_SOFTWARE ;	//1：ソフトウェア　強制	//2:ハードウェア 強制	//0:デフォルト

		try {
			// setLayerType is looked up by reflection, and a missing method is ignored. This runs
			// on whatever thread calls it, which is the UI thread when openURL calls it.
			final Method m = m_webview.getClass().getMethod( "setLayerType", int.class, Paint.class);
			m.invoke(m_webview, value, null);
		} catch (NoSuchMethodException e) {
			// 古いバージョンではない場合がある

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	//HardwareAcceleration をOnへ変更
	public void setHardwareAccelerationOn( Activity activity )
	{
		try
		{
			activity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED , WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	//現在のインスタンス情報をセット（Unity用）
	public void setInstance( Object instance , final Activity activity )
	{
		// The skip check and the stored width come from the passed instance, while the views
		// rebuilt below are this object's own.
		UnityWebview temp_instance = (UnityWebview)instance ;

		if( temp_instance.currentActivityHashCode == activity.hashCode() && temp_instance.currentActivityTaskID == activity.getTaskId() )
		{
			Log.i( "setInstance" , "currentActivityHashCode currentActivityTaskID" ) ;
			return ;
		}
		temp_instance.currentActivityHashCode = activity.hashCode() ;
		temp_instance.currentActivityTaskID = activity.getTaskId() ;

		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// In WindowManager mode the old frame's window comes down, and the new frame goes up
				// in its place once it is built.
				WindowManager wm = (WindowManager)activity.getSystemService( Context.WINDOW_SERVICE );
				WindowManager.LayoutParams windowParams = null ;
				if( AddViewType == ADD_VIEW_TYPE_WINDOW_MANAGER && m_frameLayout != null && m_frameLayout.getWindowToken() != null )
				{
					// Clearing the token lets the later addView through this activity's
					// WindowManager attach the window to the new activity.
					windowParams = (WindowManager.LayoutParams)m_frameLayout.getLayoutParams() ;
					windowParams.token = null ;
					wm.removeView( m_frameLayout ) ;
				}
				// The WebView is detached but not destroyed, so the loaded page carries over to
				// the new activity's frame.
				if( m_frameLayout != null && m_webview != null )
					m_frameLayout.removeView( m_webview ) ;
				if( m_progressLayout != null && m_progressbar != null )
					m_progressLayout.removeView( m_progressbar );
				// Because everything is nulled here, the null checks below always build new
				// layouts and a new progress bar.
				m_frameLayout = null ;
				m_progressLayout = null ;
				m_progressbar = null ;

				if( m_frameLayout == null )
				{
					Log.i( "setInstance" , "m_frameLayout GetURL" ) ;

                    // In WindowManager mode the new frame is attached to nothing yet. The addView
                    // at the end, or the next openURL, gives it a window.
                    if( AddViewType == ADD_VIEW_TYPE_WINDOW_MANAGER )
                    	m_frameLayout = new FrameLayout(activity);
					else if( AddViewType == ADD_VIEW_TYPE_CONTENT_VIEW )
					{
						m_frameLayout = new FrameLayout( activity );
						m_frameLayout.setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
						activity.addContentView( m_frameLayout, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
					}

					m_frameLayout.setFocusable( true );
					m_frameLayout.setFocusableInTouchMode( true );
					m_frameLayout.requestFocus();
				}

				if( m_progressLayout == null )
				{
					Log.i( "setInstance" , "m_progressLayout GetURL" ) ;

					m_progressLayout = new FrameLayout(activity);
					m_progressLayout.setVisibility( View.VISIBLE );
				}

				if( m_progressbar == null )
				{
					Log.i( "Unity OpenURL" , "m_progressbar GetURL" ) ;

					m_progressbar = new ProgressBar( activity,null,android.R.attr.progressBarStyleLarge ) ;
					m_progressbar.setVisibility( ProgressBar.INVISIBLE ) ;
					m_progressLayout.addView( m_progressbar ) ;
				}

					if( m_webview != null )
					{
						Log.i( "setInstance" , "m_webview GetURL" ) ;

						// The re-added WebView keeps the stored width and fills the frame's
						// height. In content-view mode, posx and posy become its left and top
						// margins and the stored height its bottom margin.
						FrameLayout.LayoutParams l = new FrameLayout.LayoutParams( temp_instance.width , FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
						// As in openURL, the window already places the frame in WindowManager mode.
						if ( AddViewType != ADD_VIEW_TYPE_WINDOW_MANAGER )
							l.setMargins( posx , posy, 0, height );

						m_frameLayout.addView( m_webview , l );

						FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
						m_progressLayout.setLayoutParams( pl ) ;

						m_webview.setFocusable( true );
						m_webview.setFocusableInTouchMode(true);
					}
				// A window is restored only if one was removed above.
				if( windowParams != null )
					wm.addView( m_frameLayout , windowParams ) ;
			}
		});

	}

	//リンクURLをセット（Unity用）
	public void setLinkURL( String url )
	{
		// Null or empty links are ignored. A new link overwrites one that has not been read yet.
		if( url == null || url.length() <= 0 )
			return ;
		if( m_client != null )
		{
            m_client.m_bGotURL = true ;
			m_client.m_pLinkURL = url ;
		}
	}

	//ローカル的なオフセットの取得とセット（Unity用）
	public void setOffset( final int x , final int y , Activity activity )
	{
		if( m_webview == null )
			return ;
		// Compares against the openURL position and does not store x or y, so repeated calls with
		// the same new values run again.
		if( posx == x && posy == y )
			return ;

		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Example: x 20, y 10 gives padding left 20, top 10, right -20, bottom -10, which
				// shifts the content without shrinking it.
				m_frameLayout.setPadding( x, y, -x, -y );
			}
		} ) ;
	}


    //ローカル的なオフセットの取得とセット（Unity用）
    public void setOffset_ver2( Activity activity )
    {
        if( m_webview == null )
            return ;
        // Needs the frame attached as a window, since removeView runs unconditionally. Unlike
        // openURL, offset_x is used whole here, not halved, and offset_y replaces the top
        // position.
        if( posx == offset_x && posy == offset_y )
            return ;

        activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {

                WindowManager wm = (WindowManager)activity.getSystemService( Context.WINDOW_SERVICE);

                WindowManager.LayoutParams lp
                        = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS|WindowManager.LayoutParams.FLAG_FULLSCREEN
                                |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

				lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                lp.gravity = Gravity.TOP | Gravity.LEFT;

				lp.x = offset_x;
                lp.y = offset_y;
                lp.width = width;
                lp.height = height;

				m_frameLayout.setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );

				// The window is removed and added again with the new params rather than updated in
				// place.
				wm.removeView(m_frameLayout);

				wm.addView(m_frameLayout, lp);

            }
        } ) ;
    }

	//ローカル的なオフセットの取得とセット（Unity用）
	public void setScale( final float x , final float y , final Activity activity )
	{
		if( m_webview == null )
			return ;
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Scales the whole frame, spinner included, around its pivot. openURL resets both
				// scales to 1.
				m_frameLayout.setScaleX( x );
				m_frameLayout.setScaleY( y );
			}
		} ) ;
	}

	// 座標系移動（Unity側から）
	public void setTranslate( final int x , final int y , final Activity activity )
	{
		if( m_webview == null )
			return;
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// The translation is in pixels and adds to the margins or window position.
				// cloceURL does not reset it on the reused frame.
				m_frameLayout.setTranslationX( x ) ;
				m_frameLayout.setTranslationY( y ) ;
			}
		} ) ;
	}

	// WebView回転時のtransformMatrix更新（現在は何もしない）
	public void updateTransform()
	{
		if( m_webview == null )
			return ;
	}
}
