/*
 * Runs the native FF6 game library inside a NativeActivity and offers Java helpers alongside it:
 * name and code input dialogs, a back-key exit dialog, text rendered into a shared 1024x640
 * bitmap, locale, memory and storage queries, a device blacklist check, expansion file paths,
 * clipboard copy and Google Play achievement sign-in. Dialog data flows both ways: the preset text
 * and length limit are set before a dialog opens, the entered text is read back afterwards, and
 * shows and closes are reported to the library through setDialogType. Text drawing uses a static
 * Paint, cached metrics and a static text string, so the setters must run before anything is
 * measured or drawn.
 */
package com.valvirio.android_googleplay.FFVI;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FF6 extends NativeActivity 
	implements View.OnClickListener, SuccessLoginEvent, FailLoginEvent{
	/** ダイアログ種類 Dialog Type Name Input */
	private static final int DIALOG_TYPE_NAME_INPUT = 0;
	/** ダイアログ種類 Dialog Type Code Input */
	private static final int DIALOG_TYPE_CODE_INPUT = 1;
	/** ダイアログ種類 Dialog Type Exit */
	private static final int DIALOG_TYPE_EXIT       = 2;
	/** ダイアログ種類 Dialog Type None */
	private static final int DIALOG_TYPE_NONE       = 255;
	
	// ネイティブライブラリの読み込み Load Native Library
	static {
		// The static block loads the library when the class initializes, before checkBackKeyEvent
		// or setDialogType, which are implemented there, can be called.
		System.loadLibrary("FF6");
	}
	
	//ゲームヘルパー
	protected static GooglePlayGamesManager mHelper;
	//アチーブメント画面かどうか
	static boolean IsAchievementDisp = false;
	//MarketLicense
	private SQEXMarket sqmk;
	//SQEX HelpUrl
	private SQEXHelpUrl sqhelpurl; 
	//ClipboardCopyStr
	String clipboardcopy_str;
	// キーイベントアクティビティリスニングフラグ Key-Event Activity Listening Flag
	static boolean onChangeActivity = false;
	// 動作対象外端末フラグ ArrowsErrata Listening Flag
	// (起動時にチェック isAbortTerminal())
	static boolean onArrowsEratta = false;
	// 入力コード指定フラグ Input Code Specific Flag　(Specific Input Code:true)
	boolean InputCode;
	// 入力テキスト Input Text
	static String inputDialogText = "";
	// 入力文字数指定 Input Text
	static int inputDialogTextLimitWord = 99;
	
    /**
     * The two flags are static, so they are reset here on each creation; the device check runs
     * once per creation and AbortPauseToResume acts on its result later. mHelper is static too and
     * is replaced with a helper bound to this newest instance.
     */
    @Override
    public void onCreate(Bundle bundle){
    	super.onCreate(bundle);
    	
    	// キーイベントアクティビティリスニングフラグ初期化
    	// Key-Event Activity Listening Flag
    	onChangeActivity = false;
    	// ArrowsEratta初期化
    	// Check Terminal
    	onArrowsEratta = isAbortTerminal();
    	// GooglePlayアチーブメント機能
    	mHelper = new GooglePlayGamesManager(FF6.this, GooglePlayGamesManager.CLIENT_ACHIEVEMENT);
    }
    
    /**
     * silentLogin here pairs with clearClient in onStop, so the games client lives only while the
     * activity is started; this activity is both the success and the failure callback.
     */
    @Override
    protected void onStart() {
        Log.d("FF6", "Activity: FF6 onStart");
        super.onStart();
        // GooglePlayChievement
        mHelper.silentLogin(this, this);
    }
    
    @Override
    protected void onResume() {
        Log.d("FF6", "Activity: FF6 onResume");
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        Log.d("FF6", "Activity: FF6 onStop");
        super.onStop();
        // GooglePlayChievement
        mHelper.clearClient();
    }
    
    @Override
    protected void onPause() {
        Log.d("FF6", "Activity: FF6 onPause");
        super.onPause();
    }
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onClick(View view) {
    }
    
    /**
     * ダイアログ生成(名前入力／コード入力)
     * @param type 名前入力／コード入力
     * @return ダイアログオブジェクト
     */
    private Dialog CreateInputDialog(int type)
    {
        // 名前入力ダイアログ作成
    	final View view = LayoutInflater.from(this).inflate(R.layout.name_input_dialog, null);
        
        // Both input types share one layout and one builder and differ only in the title; any
        // other type value gets no title.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        if(type == DIALOG_TYPE_NAME_INPUT)builder.setTitle(R.string.name_input_dialog_title);
        else if(type == DIALOG_TYPE_CODE_INPUT)builder.setTitle(R.string.code_input_dialog_title);
        builder.setPositiveButton(R.string.name_input_dialog_ok,
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The typed text replaces inputDialogText only when it is non-empty, so OK
                        // on an empty field keeps the previous value, which GetInputText still
                        // returns.
                        EditText edit = (EditText)view.findViewById(R.id.EditText);
                        if(edit.getText().toString().length()>0) inputDialogText = edit.getText().toString();
                        else Log.i("FF6","AndroidInputDialog empty text");
                    }
                } );
        builder.setNegativeButton(R.string.name_input_dialog_cancel,
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){}
                });
        Dialog dialog = builder.create();
        // The dismiss listener runs after OK, Cancel and back-key cancellation alike, so the
        // library is told DIALOG_TYPE_CLOSED however the input dialog goes away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// ライブラリにダイアログ終了を通知 Notification to Library 
				setDialogType(GpDownloaderActivityConstants.DIALOG_TYPE_CLOSED);
			}
		});
        return dialog;
    }
    
    /**
     * Android calls this before every showDialog, while onCreateDialog runs only the first time
     * for an id, so per-show state such as the current text and limit is applied here. The id is
     * reported to the library for every dialog, the exit dialog (2) included.
     */
    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
		switch (id) {
		// ダイアログを閉じた時にこのメソッドが呼ばれるため
		// テキストの初期値をセットする Text Initial Setting
		case DIALOG_TYPE_NAME_INPUT:
		case DIALOG_TYPE_CODE_INPUT:
			EditText edit = (EditText)dialog.findViewById(R.id.EditText);
        	edit.setText(inputDialogText);
        	// Selecting all lets the first keystroke replace the preset text.
        	edit.selectAll();
			// 入力文字数指定 Specify Number of Input Character
        	InputFilter[] inputFilter = new InputFilter[1];
        	// The limit comes from SetLimitInputText and defaults to 99 characters; with a limit
        	// of 8, typing stops at the eighth character.
        	inputFilter[0] = new InputFilter.LengthFilter(inputDialogTextLimitWord);
        	edit.setFilters(inputFilter);
			
			break;
		default:
			break;
		}
		// Notification to Library
		setDialogType(id);
	}
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
       final int actionkey = event.getAction();
       switch (actionkey) {
       case KeyEvent.ACTION_DOWN:{
		   // A back-key press is always consumed; the exit dialog opens only when the native
		   // checkBackKeyEvent returns false, so the library can handle back itself.
		   if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Visible AndroidKeyExitDialog
				if (!checkBackKeyEvent()) {
					showDialog(DIALOG_TYPE_EXIT);
				}
			   return true;
		   }
		   break;
	   }
	   case KeyEvent.ACTION_UP:{
		   break;
	   }}
  
	   // Every other event, the back key's ACTION_UP included, returns false here without going
	   // through super.dispatchKeyEvent.
	   return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_TYPE_NAME_INPUT: // 名前入力ダイアログ Name Input Dialog
			dialog = CreateInputDialog(DIALOG_TYPE_NAME_INPUT);
			break;
		case DIALOG_TYPE_CODE_INPUT: // コード入力ダイアログ Code Input Dialog
			dialog = CreateInputDialog(DIALOG_TYPE_CODE_INPUT);
			break;
		case DIALOG_TYPE_EXIT: {// TitleExitDialog
			// R.string.code is passed as the format argument of the exit message.
			String code = getString(R.string.code);
			String message = getString(R.string.dialog_exit_message,code);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_exit_title)
					.setMessage(message)
					.setPositiveButton(R.string.dialog_exit_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
							// Confirming exit finishes the activity and ends the process at once;
							// no DIALOG_TYPE_CLOSED is sent on this path.
							finish();
							System.exit(0);
							}
						})
					.setNegativeButton(R.string.dialog_exit_cancel, new DialogInterface.OnClickListener() {
						// Cancel and back-key cancellation each report CLOSED themselves, because
						// this dialog, unlike the input dialogs, has no dismiss listener.
						public void onClick(DialogInterface dialog, int which){
							// Notification to Library
							setDialogType(GpDownloaderActivityConstants.DIALOG_TYPE_CLOSED);
						}
					}).
					setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Notification to Library
						setDialogType(GpDownloaderActivityConstants.DIALOG_TYPE_CLOSED);
						}
					}).
					setCancelable(true).create();
			break;
		}}
		return dialog;
	}
    
    /**
     * Opens the AbortTerminal screen at most once per creation: onChangeActivity is set before the
     * activity starts and only onCreate clears it, so later calls do nothing.
     */
    public void AbortPauseToResume(){
    	// ArrowsErrata
    	if (onChangeActivity == false) {	// すでにArrowsError表示済みの場合は無視
			if (onArrowsEratta == true) {	// ArrowsErrataなら
				// キーイベントアクティビティリスニングフラグ設定
				// Key-Event Activity Listening Flag
				onChangeActivity = true;
    			startActivityForResult(new Intent(FF6.this,AbortTerminal.class), 0);
			}
		}

    }
    
    /**
     * 入力ダイアログを開く Open Input Dialog
     * @param inputCode コード入力ならtrue
     */
    public void OpenInputDialog(boolean inputCode) {
    	Log.i("FF6", "AndroidInputDialog Start");
    	// Kept in a field because the Runnable reads it later on the UI thread, where showDialog
    	// must run; a second call made before the first Runnable runs changes which dialog that
    	// one opens.
    	InputCode = inputCode;
    	runOnUiThread(new Runnable() {
    		public void run() {
    			if (InputCode) {
    				showDialog(DIALOG_TYPE_CODE_INPUT);
    			} else {
    				showDialog(DIALOG_TYPE_NAME_INPUT);
    			}
    			Log.i("FF6", "AndroidInputDialog Open");
    		}
    	});
    }
    
    // 入力テキストを取得 Get Input Text
    public String GetInputText() {
    	return inputDialogText;
    }
    
    // 入力テキストを設定 Set Input Text
    public void SetInputText(String text) {
    	Log.i("FF6", "AndroidInputDialog setInputText");
    	// This becomes the preset text the next time an input dialog is prepared.
    	inputDialogText = text;
    }
    
    // 入力文字数を設定 Set Input Text Limit
    public void SetLimitInputText(int limit) {
    	// Read in onPrepareDialog, so a new limit applies from the next dialog shown.
    	inputDialogTextLimitWord = limit;
    }
    
    
/**
 * テキストの各APIメソッド Text API Methods
 */	
	// 日本語テキストを設定する(SJIS) setTextSJIS
	public static void setTextSJIS(byte[] text_array) {
		try {
			// Replaces the static text used by getTextWidth, drawText and getTextImg; if the
			// charset is unsupported, the previous text stays.
			text = new String(text_array, "Shift_JIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	// テキストをクリップボードにコピーする Copy text to Clipboard
	public void SetClipBoardCopy(String clipboard) {
		// Stored in a field for the Runnable, which runs later on the UI thread; a call made
		// before it runs changes what gets copied.
		clipboardcopy_str = clipboard;
		runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				if (cmb != null) {
					cmb.setText(clipboardcopy_str);
				}
			}
		});
	}

	// 西欧圏テキストを設定する setTextUTF8
	public static void setTextUTF8(byte[] text_array) {
		try {
			// Same as setTextSJIS, but decoding UTF-8.
			text = new String(text_array, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All drawing state is static and shared: one Paint, its cached metrics, a 1024x640 ARGB
	 * bitmap and an int array of exactly its pixel count, wrapped by pixelsbuf so that copying the
	 * bitmap writes straight into pixels.
	 */
	static final Paint paint = new Paint();
	/**
	 * Cached metrics; every text size change must refresh them, or getTextHeight and drawText use
	 * stale values.
	 */
	static Paint.FontMetrics fontmet = paint.getFontMetrics();
	static Bitmap image = Bitmap.createBitmap(1024, 640, Bitmap.Config.ARGB_8888);
	static int pixels[] = new int[1024 * 640];
	static IntBuffer pixelsbuf = IntBuffer.wrap(pixels);
	static Canvas canvas = new Canvas(image);
	static String text = "test";
	
	// テキストのフォントの色を設定する (各要素8bitのAARRGGBB値を指定する)
	// Text Font specific color (each component 8bit per
	// AARRGGBB)
	public static void setTextColor(int color) {
		paint.setColor(color);
	}

	// テキストのフォントサイズを設定する
	// Text Font Size Setting
	public static void setTextFontSize(int fontsize) {
		paint.setTextSize(fontsize);
		fontmet = paint.getFontMetrics();
	}

	// テキストのフォントのスタイルを設定する
	// 0:Normal,1:Bold,2:Italic,3:BoldItalic
	// Text Font Style setting 0:Normal,1:Bold,2:Italic,3:BoldItalic
	public static void setTextTypeface(int style) {
		// style goes straight to Typeface.create, whose NORMAL, BOLD, ITALIC and BOLD_ITALIC
		// constants are 0 to 3.
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
	}

	// テキストの各プロパティを設定 (色, サイズ, スタイル)
	// Text Arg Union Setting(color,size,style)
	public void getTextUnion(int color, int fontsize, int style) {
		paint.setColor(color);
		paint.setTextSize(fontsize);
		fontmet = paint.getFontMetrics();
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
	}
	
	//テキストの高さを取得(int型)
	//Get Text Height(int One byte none Fraction)
	public static int getTextHeight() {
		// The height spans from top, which is negative above the baseline, to bottom, and is
		// rounded: a top of -20.3 and a bottom of 5.2 give 25.5 + 0.5 = 26.
		return (int)(Math.abs(fontmet.top) + Math.abs(fontmet.bottom) + 0.5f);  
	}

	//テキストの横幅を取得(int型)
	//Get Text Width(int One byte none Fraction)
	public static int getTextWidth() {
		// Measures the current static text with the current paint and rounds: 40.4 px becomes 40
		// and 40.6 becomes 41.
		return (int)(paint.measureText(text) + 0.5f);
	}

    //設定したテキストを具体的に描画。
    // Text Painting
    public static void drawText() {
    	// Clearing with PorterDuff CLEAR makes every pixel transparent, so no part of a longer
    	// previous string remains.
    	canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    	paint.setAntiAlias(true);
		// Drawing at x 0 with the baseline at |ascent| puts the glyph tops on row 0; anything
		// beyond 1024x640 is clipped.
		canvas.drawText(text, 0, Math.abs(fontmet.ascent), paint);
    }
	
	//テキストのフォントサイズを設定し、テキストの高さを取得(int型)
	//Set Text Font Size and Get Text Height(int)
	public static int getTextFontSize(int fontsize) {
		// Same as setTextFontSize followed by getTextHeight.
		paint.setTextSize(fontsize);
		fontmet = paint.getFontMetrics();
		return getTextHeight();
	}
	
	//テキスト画像の取得 (int配列型)
	//Get Text Image (int Array)
	public int[] getTextImg() {
		drawText();
		// copyPixelsToBuffer writes from the buffer's position and advances it; without this reset
		// the next call would find no room and throw.
		pixelsbuf.position(0);
		image.copyPixelsToBuffer(pixelsbuf);
		// The same static array is returned every time, 1024 ints per row, and the next call
		// overwrites it.
		return pixels;
	}
	
    // システム言語のIDを返す。
    public static int getSystemLanguage()
	{
		// Checks Locale.toString (language_COUNTRY) in order and the first hit wins; unmatched
		// locales such as pt_BR, or a bare ja with no country, fall back to 1.
		int lang = 1;	// デフォルトでENGLISH

		String locale = Locale.getDefault().toString();
		if (locale.equals("ja_JP")){
			lang = 0;	// 日本語
		}
		else if (locale.equals("en_US")){
			lang = 1;	// 英語・アメリカ
		}
		else if (locale.equals("en_GB")){
			lang = 1;	// 英語・イギリス
		}
		else if (
				locale.equals("de_DE") 
				|| locale.indexOf("de_")>=0
				){
			lang = 3;	// ドイツ語
		}
		else if (
				locale.equals("fr_FR") 
				|| locale.indexOf("fr_")>=0
				){
			lang = 4;	// フランス語
		}
		else if (
				locale.equals("it_IT") 
				|| locale.indexOf("it_")>=0
				){
			lang = 5;	// イタリア語
		}
		else if (
				locale.equals("es_ES") 
				|| locale.indexOf("es_")>=0
				){
			lang = 6;	// スペイン語
		}
		else if (locale.equals("zh_CN")){
			lang = 7;	// 簡体中国語
		}
		else if (
				locale.equals("zh_TW") 
				|| locale.equals("zh_HK")
				){
			lang = GpDownloaderActivityConstants.LANGUAGE_CHINESE_TRADITIONAL;	// 繁体中国語
		}
		else if (locale.indexOf("zh_") >= 0){
			lang = 7;	// どうやら中国語
		}
		else if (locale.equals("ko_KR")){
			lang = GpDownloaderActivityConstants.LANGUAGE_KOREAN;	// 韓国語
		}
		else if (locale.indexOf("en_") >= 0){
			lang = 1;	// 英語
		}
		
		return lang;
	}
	/**
	 * 利用可能なメモリサイズを取得する
	 * Get Available Memory Size
	 * @return 利用可能なメモリサイズ
	 */
	public long getHeapSize()
	{
        // availMem is the system-wide available memory in bytes, not the heap of this process.
        ActivityManager.MemoryInfo info = getMemoryInfo();
        return info.availMem;
    }
	
	/**
	 * @return メモリ情報
	 */
	private ActivityManager.MemoryInfo getMemoryInfo() {
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		return memInfo;
    }
	
    /**
     * 動作対象外端末チェック (AbortTerminal.xml)
     * @return 対象外端末ならtrue
     */
	private boolean isAbortTerminal() {
		boolean result = false;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
	
	        // getObbDirectory returns null for unlisted packages, and the concatenation below then
	        // turns the path into one that begins with the text null.
	        String dataPath = getObbDirectory();
	        if (isDebuggable(getApplicationContext())){
	        	dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/assets/obb";
	        }
	        // A missing or unreadable file or malformed XML lands in the catch blocks, and the
	        // method then returns false, so the device is treated as supported.
	        File xmlf = new File(dataPath + "/xml/AbortTerminal.xml");
	        
	        try {
				Document doc = db.parse(xmlf);
	    
		        Element el = doc.getDocumentElement();
		
		        NodeList terminals = el.getElementsByTagName("terminal");

		        for(int ii=0; ii < terminals.getLength(); ii++){
		        	Node terminal = terminals.item(ii);
		        	Node nodetext = terminal.getFirstChild();
		        	// The trimmed text of each terminal element is a regular expression that must
		        	// match all of Build.MODEL: ABC-.* matches ABC-12, but ABC matches only ABC.
		        	String device = nodetext.getNodeValue().trim();
		        	
		        	if (Build.MODEL.matches(device)){
		        		result = true;
		        		// The first match decides, and later entries are not read.
		        		break;
		        	}
		        }
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
        
		return result;
	}

	/**
	 * デバッグ動作か否かを判定
	 */
	private boolean isDebuggable(Context context) {
		boolean debug = false;
		
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
			
			// Only the FLAG_DEBUGGABLE bit is tested; if the package name is not found, false is
			// kept.
			debug = ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
		} catch (PackageManager.NameNotFoundException e) {
			/* ignore */
		}
		
		return debug;
	}

	/**
	 * ファイルの存在チェック File Exist Check
	 */
	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public boolean IsKeyguardDisp() {
		KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);				
		// True while the lock screen restricts input.
		return km.inKeyguardRestrictedInputMode();
	}
	
	static native boolean checkBackKeyEvent();

	// ライブラリにダイアログ種類を通知 Notification to Library
	static native void setDialogType(int type);

	/**
	 * SQEXマーケットライセンスインスタンス取得
	 * @return SQEXマーケットクラスインスタンス Market Class Instance
	 */
	public SQEXMarket CreateSQMK() {
		// Created lazily and then reused; DestroySQMK drops the reference, so the next call builds
		// a fresh instance.
		if (sqmk == null) {
			sqmk = new SQEXMarket(this);
		}
		return sqmk;
	}
	/**
	 * SQEXマーケットライセンスインスタンス取得(撤去)
	 */
	public void DestroySQMK() {
		if (sqmk != null) {
			sqmk = null;
		}
	}
	
	/**
	 * SQEXヘルプURLインスタンス取得
	 * @return SQEXヘルプURLインスタンス SQEXHelpUrl Class Instance
	 */
	public SQEXHelpUrl CreateSQEXHelpUrl() {
		// Same lazy create-and-reuse pattern as CreateSQMK, paired with DestroySQEXHelpUrl.
		if (sqhelpurl == null) {
			sqhelpurl = new SQEXHelpUrl(this);
		}
		return sqhelpurl;
	}
	/**
	 * SQEXヘルプURLインスタンス取得(撤去)
	 */
	public void DestroySQEXHelpUrl() {
		if (sqhelpurl != null) {
			sqhelpurl = null;
		}
	}
		
	/**
	 * システムパスの取得
	 * Get SystemPath
	 * @return システムパス SystemPath
	 */
	public String getDataDirectory() {
		return getFilesDir().toString();
	}
	
	/**
	 * OBBファイルのパスを取得
	 * Get OBB File Path
	 * @return OBBファイルのパス (対象外のパッケージではnull)
	 */
	public String getObbDirectory() {
		String obbPath = null;
		String packageName = getPackageName();
		if (packageName.equals("com.valvirio.FFVI_J")) {
			obbPath = SQEXMarketUtil.getFullPathAddFileMain();
		}
		else if (packageName.equals("com.valvirio.android_googleplay.FFVI")
				|| packageName.equals("com.tose.android_googleplay.FFVI")) {
			String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			PackageInfo info = null;
			try {
				info = getPackageManager().getPackageInfo(packageName, GpDownloaderActivityConstants.PACKAGE_INFO_FLAGS);
			} catch (PackageManager.NameNotFoundException e) {
				/* バージョン0として扱う */
			}
			// The name follows main.<versionCode>.<package>.obb under Android/obb/<package> on
			// external storage: versionCode 12 gives .../main.12.<package>.obb, and a failed
			// package lookup uses 0.
			obbPath = storagePath + "/Android/obb/" + packageName + "/main."
					+ (info != null ? info.versionCode : 0) + "." + packageName + ".obb";
		}
		return obbPath;
	}
	
	/**
	 * 内部メモリの空き容量をKB単位にして返す InSystemDirectoryFreeSpaceGetMethod(KB)
	 */
	public static long getInternalUsableMem(){
		File dir = Environment.getDataDirectory();
		 
		// Returns the free space of the data partition in KB, or 0 if StatFs rejects the path.
		return getUsableMem(dir);
	}
	
	/**
	 * 外部メモリの空き容量をKB単位にして返す ExternalDirectoryFreeSpaceGetMethod(KB)
	 * マウントされていない場合は-1
	 */
	public static long getExternalUsableMem(){
		long usable = 0;
		
		// Returns -1 when external storage is not mounted, which differs from the 0 getUsableMem
		// returns when StatFs rejects a mounted path.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			File dir = Environment.getExternalStorageDirectory();
			
			usable = getUsableMem(dir);
		}
		else{
			usable = -1;
		}
		
		return usable;
	}

	public static long getUsableMem(File dir) {
		long usable = 0;

		try{			
			StatFs fs = new StatFs(dir.getAbsolutePath());
			// Both factors are widened to long before multiplying: 4096-byte blocks times
			// 1,000,000 free blocks is 4,096,000,000, beyond int range, and yields 4,000,000 KB.
			usable = (((long)fs.getBlockSize() * (long)fs.getFreeBlocks())  / 1024);
 
			Log.d("Author",Long.toString(usable));
		}
		catch(IllegalArgumentException e){
			// マウントされてはいるが、ストレージとして認識されていない領域
			usable = 0;
		}
		return usable;
	}
	
	/*########## GooglePlayアチーブメント用 ##########*/
	public void BeginAndroidSignin(){
		// Works as a toggle: when already logged in, this signs out instead.
		if (!mHelper.isLoggedIn()) {
			Log.i("FF6", "BeginAndroidSignin");

			//GooglePlay起動可能か
			int pvalue = GooglePlayServicesUtil.isGooglePlayServicesAvailable(FF6.this);
			// 0 is ConnectionResult.SUCCESS; any other status skips login and leaves
			// IsAchievementDisp unchanged.
			if (pvalue == 0) {
				Log.i("FF6", "Google Play Services OK!!!" );
				mHelper.login(this, this);
				// Stays set while the sign-in flow may be on screen; the login callbacks or
				// onActivityResult clear it.
				IsAchievementDisp = true;

			}
			else {
				Log.i("FF6", "Google Play Services NG..." );
			}
		} else {
			signOut();
			Log.i("FF6", "BeginAndroidSignin Signin already");

		}   
	}

	public void BeginAndroidSignout(){
		if (mHelper.isLoggedIn()) {
			signOut();
			Log.i("FF6", "BeginAndroidSignout");
		} else {
			Log.i("FF6", "BeginAndroidSignout Signout already");
		}
	}

	public void UnlockAchievement(String achivementid){
	    	Log.i("FF6", "UnlockAchievement");
	    	// While signed out, unlocks are dropped, not queued.
	    	if (mHelper.isLoggedIn()) {
	    		mHelper.unlockAchievement(achivementid);
	    	  	Log.i("FF6", "Android Achievement Unlock!!");
	    	}else {
	    		Log.i("FF6", "Android Achievement Can't Unlock..");
			}
	    }

	/*########## アチーブメント一覧表示 ##########*/
	public void OpenAchievementList(){
		if (mHelper.isLoggedIn()) {
			Log.i("FF6", "OpenAchievementList");
	    	IsAchievementDisp = true;
	    	// onActivityResult clears the flag when the list closes, whatever its request code.
	    	mHelper.showAchievementsRequested();
		}else {
    		Log.i("FF6", "OpenAchievementList Can't open - Signout");
		}
	}

    /**
     * True from OpenAchievementList or a started login until onActivityResult or a login callback
     * clears it.
     */
    public boolean IsVisibleAchievement() {
    	return IsAchievementDisp;
	}

    public boolean GetIsAndroidSignIn() {
    	return mHelper.isLoggedIn();
	}

	/*########## GooglePlay アチーブメント一覧表示終了時の処理 ##########*/
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// This also runs when the AbortTerminal activity, started for result with request code 0,
		// returns.
		IsAchievementDisp = false;
		super.onActivityResult(requestCode ,responseCode, intent);
		mHelper.onActivityResultForPlayGames(requestCode, responseCode, intent);
	}
	
	// サインイン結果 Sign-in results, from login and silentLogin
	public void event(String accountName) {
		// Success and failure both end with IsAchievementDisp false; the account name is not used.
		onSignInSucceeded();
	}

	public void event() {
		onSignInFailed();
	}

	// サインアウトの結果は通知しない Sign-out results are not reported
	private void signOut() {
		// The callbacks are empty, so logout results never reach onSignInSucceeded or
		// onSignInFailed.
		mHelper.logout(new SuccessLoginEvent() {
			public void event(String accountName) {}
		}, new FailLoginEvent() {
			public void event() {}
		});
	}

	public void onSignInFailed() {
		IsAchievementDisp = false;
    	Log.i("FF6", "Signin Failed");
	}
	
	public void onSignInSucceeded() {
		IsAchievementDisp = false;
    	Log.i("FF6", "Signin Succeeded");
	}
	
    
	@Override
	protected void onDestroy() {
		Log.d("FF6", "Activity: FF6 onDestroy");
		// Ending the process after super.onDestroy discards every static field, so a later launch
		// starts with fresh dialog text, drawing state and flags.
		super.onDestroy();
		// プロセスを終了する
		System.exit(0);
	}
}
