/*
 * Runs a desk calculator with an LED-style display inside one Android activity. onCreate builds
 * the key grid from a table of CalcButtonInfo rows, sizing each CalcButtonView by its ID and
 * colour. Each key listener plays feedback and then goes through processDigit, processOperator or
 * calculation, which work on the shared text sDigit, the Status and Indicator bit fields and the
 * Val* doubles. floatToString turns a double result into sDigit, and displayDigit, displayExp,
 * displayIndicator and displayOperator draw that state. Settings are read from SharedPreferences
 * at start, edited through ConfigActivity, and written back in onActivityResult. While the
 * activity is resumed, a Handler loop cross-fades the logo and the settings icon.
 */
package net.elleria.CamiCalc;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.elleria.CamiCalc.pro.R;
import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLUtil;

/**
 * All calculator state lives in the instance fields below, and the listeners change it in place,
 * so how one key behaves depends on the flags the previous key left behind.
 */
public class MainActivity extends Activity {
	/**
	 * The same preference file is read in onCreate and written in onActivityResult, so the key
	 * names used in both places must match.
	 */
	private static final String PREF_NAME = "Config";	//	プリファレンスのファイル名
	/**
	 * onActivityResult acts only on results that carry this request code.
	 */
	private static final int REQ_CODE_CONFIG = 1;	//	設定画面呼び出し引数
	//	各表示色の定義
	private final int COLOR_GRAY = 1;			//	グレー
	private final int COLOR_DARK = 2;			//	ダークグレー
	private final int COLOR_RED = 3;			//	赤系色
	private final int COLOR_BLUE = 4;			//	青系色
	/**
	 * COLOR_LONG also makes a key two grid rows tall (184 instead of 92) and selects the _long
	 * skin images.
	 */
	private final int COLOR_LONG = 5;			//	ロング
	//	ディジット部分の文字数定義
	private final int DIGIT_LENGTH1 = 12;		//	文字数 モード１
	/**
	 * In 14-digit mode the display uses cells 0..14, so ivDigit is always sized DIGIT_LENGTH2 + 1.
	 */
	private final int DIGIT_LENGTH2 = 14;		//	文字数 モード２
	//	計算関連定義
	private final int CAL_MINUS_ON = 1;			//	【 Status 】マイナス
	private final int CAL_DOT_USED = 2;			//	【 Status 】小数点
	private final int CAL_SETTING = 4;			//	【 Status 】設定
	private final int CAL_SET_OPR = 8;			//	【 Status 】演算子設定
	private final int CAL_OPR_CALC = 16;		//	【 Status 】演算子計算
	private final int CAL_ERROR = 32;			//	【 Status 】ERROR
	/**
	 * Indicator bits are separate from Status, so CA can keep the memory lamp (IND_MEMORY_ON)
	 * while it clears the rest.
	 */
	private final int IND_MEMORY_ON = 1;		//	【 Indicator 】メモリ
	private final int IND_REVERSE_ON = 2;		//	【 Indicator 】Ｋ（定数計算）
	private final int IND_TOTAL_ON = 4;			//	【 Indicator 】TOTAL
	private final int IND_TAX_PLUS = 8;			//	【 Indicator 】TAX＋
	private final int IND_TAX_MINUS = 16;		//	【 Indicator 】TAX－
	private final int IND_TAX_ONLY = 32;		//	【 Indicator 】TAXのみ
	/**
	 * IND_TAX masks all three tax bits so one &= ~IND_TAX ends a tax sequence; IND_TAX_ONLY has no
	 * lamp of its own.
	 */
	private final int IND_TAX = (IND_TAX_PLUS | IND_TAX_MINUS | IND_TAX_ONLY);
	/**
	 * Operator holds one of these codes, or 0 when no operation is pending.
	 */
	private final int OPR_ADD = 1;				//	【 Operator 】＋
	private final int OPR_SUB = 2;				//	【 Operator 】－
	private final int OPR_MUL = 3;				//	【 Operator 】×
	private final int OPR_DIV = 4;				//	【 Operator 】÷
	
	//	変数定義
	private SharedPreferences spConfig;		//	プリファレンス
	/**
	 * isLogo is flipped once in onResume and again in onAniConfig, so the side that was showing
	 * before a pause comes back first.
	 */
	private boolean isLogo;					//	ロゴ表示されているか
	/**
	 * When set, the next animation lasts 1 ms instead of 2500 ms, so the view snaps into place
	 * after a resume.
	 */
	private boolean isNoDur;				//	Duration無しか
	private Handler hHandler;				//	ハンドラ
	private SoundPool spSound;				//	効果音（SoundPool）
	private AudioManager amAudio;			//	効果音（SE）
	private Vibrator vbVibrate;				//	効果音（バイブレータ）
	private int SoundId;					//	効果音ＩＤ
	/**
	 * Indices 0-9 are the digit tones, 10 is used by CA, CE and the tax keys, and 11 by the
	 * remaining keys; playSound indexes this array directly.
	 */
	private int[] SndDTMF = new int[12];	//	ＤＴＭＦ効果音ＩＤ
	//	画面関連変数定義
	private CLSmartLayout slMain;			//	スマートレイアウト：ベース
	private DisplayView dvDisp;			//	ディスプレー
	private RelativeLayout rlBack;		//	背景（色変更）
	private CLSmartLayout slIcon;			//	アイコン
	private ImageView ivNoticeGt;		//	インディケータ　ＧＴ
	private ImageView ivNoticeM;		//	インディケータ　Ｍ
	private ImageView ivNoticeK;		//	インディケータ　Ｋ
	private ImageView ivNoticeTp;		//	インディケータ　ＴＡＸ＋
	private ImageView ivNoticeTm;		//	インディケータ　ＴＡＸ－
	private ImageView ivNoticeAdd;		//	インディケータ　＋
	private ImageView ivNoticeSub;		//	インディケータ　ー
	private ImageView ivNoticeMul;		//	インディケータ　×
	private ImageView ivNoticeDiv;		//	インディケータ　÷
	private ImageView ivDot;			//	ドット
	/**
	 * Cell Digits is the rightmost digit and cell 0 the leftmost; the extra cell leaves room for a
	 * minus sign in front of a full-width number.
	 */
	private ImageView ivDigit[];		//	ディジット
	/**
	 * Four cells laid out as [E][-][d][d] for negative exponents and [blank][E][d][d] for positive
	 * ones.
	 */
	private ImageView ivExp[];			//	指数部
	/**
	 * Comma i marks the boundary after 3*(i+1) integer digits counted from the decimal point.
	 */
	private ImageView ivComma[];		//	カンマ
	private View vLogo;					//	ロゴ
	private View vIcon;					//	アイコン
	//	ボタン配列
	private ArrayList<CalcButtonInfo> biArCalc;		//	ボタン情報配列
	/**
	 * This list holds the views in the same order as biArCalc; setButtonSkin pairs the two lists
	 * by index.
	 */
	private ArrayList<CalcButtonView> bvArCalc;		//	ボタン情報ビュー配列
	//	計算関連定義
	private int DigitOpt;			//	表示桁数
	/**
	 * Used only when rounding applies: 1 rounds up any dropped digit, 2 rounds half up, and any
	 * other value truncates.
	 */
	private int TypeCut;			//	丸め込み
	/**
	 * 0 turns off fixed decimals; 1, 2 and 3 give 4, 2 and 1 decimal places (see
	 * getMultipleValue).
	 */
	private int SizePnt;			//	小数点以下桁数
	private int SkinOpt;			//	カラー
	/**
	 * 0 is silent, 1 the system click, 2 the loaded sound effect, and any other value the per-key
	 * DTMF tones.
	 */
	private int SoundOpt;			//	効果音
	private float TaxRate;			//	ＴＡＸレート
	private int Check1;				//	スリープなし
	private int Check2;				//	バイブあり
	/**
	 * Derived from DigitOpt in setDisplayConfig; it limits input length and sets the width of the
	 * formatted output.
	 */
	private int Digits;				//	表示桁数
	/**
	 * Digits-1 zeros form the mantissa part of the scientific DecimalFormat pattern in
	 * floatToString.
	 */
	private String sZeros;			//	ゼロの文字列
	/**
	 * Unsigned display text: digits, an optional '.', and possibly an "E<exp>" suffix. The sign is
	 * held separately in CAL_MINUS_ON.
	 */
	private String sDigit;			//	ディジット文字列
	private int Status;				//	計算ステータス
	private int Indicator;			//	インディケータ
	private int Operator;			//	オペレータ
	private int ValExp;				//	指数
	/**
	 * The working operand or result. floatToString makes it non-negative and moves the sign into
	 * Status.
	 */
	private double ValNow;			//	現在値
	/**
	 * Holds the first operand or the running result; in K mode it is the constant that each later
	 * entry is combined with.
	 */
	private double ValOld;			//	前回値
	private double ValMem;			//	メモリ値
	/**
	 * The grand total: each = press adds the current value to it, and TOTAL recalls it.
	 */
	private double ValTot;			//	ＴＯＴＡＬ
	/**
	 * The base value remembered by % so that a following + or − can apply a percentage markup or
	 * discount.
	 */
	private double ValPer;			//	％計算用　前回値１
	private double ValTax;			//	ＴＡＸ計算用
	private double ValSave;			//	次桁用バックＵＰ
	/**
	 * Percent follow-up bits: 1 lets + give ValPer+ValNow, 2 lets − give ValPer−ValNow, and 4 lets
	 * − give ValNow−ValPer. × % sets 3 and + % sets 4.
	 */
	private int WaitOper;			//	オペレータ待機
	

	//  onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//	変数初期化
		isLogo = true;		//	ロゴ表示にする
		hHandler = new Handler();	//	ハンドル
		// Hardware volume keys then adjust the music stream, which is the stream both the click
		// effect and the SoundPool play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	//	【必須】効果音（SE）／効果音（SoundPool）の音量を物理ボタンで制御
		//	プリファレンスから設定値を取得
		spConfig = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		//	プリファレンスからチェックボックス設定値取得
		Check1 = spConfig.getInt("Check1", 0);
		Check2 = spConfig.getInt("Check2", 0);
		//	プリファレンスから計算関連設定値取得
		DigitOpt = spConfig.getInt("DigitOpt", 0);
		TypeCut = spConfig.getInt("TypeCut", 0);
		SizePnt = spConfig.getInt("SizePnt", 0);
		SkinOpt = spConfig.getInt("SkinOpt", 0);
		// These defaults apply on first run before anything is saved: SoundOpt 1 (click) and a 10
		// percent tax rate.
		SoundOpt = spConfig.getInt("SoundOpt", 1);
		TaxRate = spConfig.getFloat("TaxRate", 10.0f);
		//	効果音（バイブレータ）
		vbVibrate = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		//	効果音（SE）／（SoundPool）
		amAudio = (AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		// The pool allows only one stream, so a fast run of key presses can cut off the previous
		// tone.
		spSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		SoundId = spSound.load(getBaseContext(), R.raw.sound_1, 1);
		//	効果音をＩＤへセットする
		SndDTMF[0] = spSound.load(getBaseContext(), R.raw.dtmf_0, 1);
		SndDTMF[1] = spSound.load(getBaseContext(), R.raw.dtmf_1, 1);
		SndDTMF[2] = spSound.load(getBaseContext(), R.raw.dtmf_2, 1);
		SndDTMF[3] = spSound.load(getBaseContext(), R.raw.dtmf_3, 1);
		SndDTMF[4] = spSound.load(getBaseContext(), R.raw.dtmf_4, 1);
		SndDTMF[5] = spSound.load(getBaseContext(), R.raw.dtmf_5, 1);
		SndDTMF[6] = spSound.load(getBaseContext(), R.raw.dtmf_6, 1);
		SndDTMF[7] = spSound.load(getBaseContext(), R.raw.dtmf_7, 1);
		SndDTMF[8] = spSound.load(getBaseContext(), R.raw.dtmf_8, 1);
		SndDTMF[9] = spSound.load(getBaseContext(), R.raw.dtmf_9, 1);
		SndDTMF[10] = spSound.load(getBaseContext(), R.raw.dtmf_s, 1);
		SndDTMF[11] = spSound.load(getBaseContext(), R.raw.dtmf_p, 1);
		//—————————————————————————————————————————————————————————————
		//	画面の生成にあわせた動的なリソースＩＤ取得が必要(12,14桁対応)
		//—————————————————————————————————————————————————————————————
		//	画面パーツ群を取得する
		rlBack = (RelativeLayout)findViewById(R.id.LayBack);
		// These lookups need setContentView to have run first, because they search the inflated
		// activity_main layout.
		dvDisp = (DisplayView)findViewById(R.id.LayDisp);
		slMain = (CLSmartLayout)findViewById(R.id.LayMain);
		slIcon = (CLSmartLayout)findViewById(R.id.LayIcon);
		//	各フォームオブジェクトへイベントを登録
		dvDisp.setOnClickListener(onDisplay);
		slIcon.setOnClickListener(onIcon);
		//	変数初期化
		Status = 0;
		// setDisplayConfig, called next, must run after dvDisp is found and before any digit is
		// drawn, because it sets Digits and sZeros.
		ValMem = 0;
		//	各フォームのパブリックプロパティへ設定
		setDisplayConfig();
		setKeepScreenConfig();

		//	画面部品の取得
		vLogo = findViewById(R.id.ViewLogo);
		vIcon = findViewById(R.id.ViewIcon);
		ivNoticeGt = (ImageView)findViewById(R.id.Notice_gt);
		ivNoticeM = (ImageView)findViewById(R.id.Notice_m);
		ivNoticeK = (ImageView)findViewById(R.id.Notice_k);
		ivDot = (ImageView)findViewById(R.id.Dot);
		ivNoticeTp = (ImageView)findViewById(R.id.Notice_tp);
		ivNoticeTm = (ImageView)findViewById(R.id.Notice_tm);
		ivNoticeAdd = (ImageView)findViewById(R.id.Notice_add);
		ivNoticeSub = (ImageView)findViewById(R.id.Notice_sub);
		ivNoticeMul = (ImageView)findViewById(R.id.Notice_mul);
		ivNoticeDiv = (ImageView)findViewById(R.id.Notice_div);
		// All 15 cells are fetched by the resource names Digit_0..Digit_14 so that a later mode
		// switch needs no new lookup; displayDigit hides the cells above Digits.
		ivDigit = new ImageView[DIGIT_LENGTH2 + 1];
		for (int i = 0; i < ivDigit.length; i++) {
			int id = getResources().getIdentifier("Digit_" + i, "id", getPackageName());
			ivDigit[i] = (ImageView)findViewById(id);
		}
		// Exponent cells are looked up by the names Exp_0..Exp_3, and the commas below by
		// Comma_0..Comma_3.
		ivExp = new ImageView[4];
		for (int i = 0; i < ivExp.length; i++) {
			int id = getResources().getIdentifier("Exp_" + i, "id", getPackageName());
			ivExp[i] = (ImageView)findViewById(id);
		}
		ivComma = new ImageView[4];
		for (int i = 0; i < ivComma.length; i++) {
			int id = getResources().getIdentifier("Comma_" + i, "id", getPackageName());
			ivComma[i] = (ImageView)findViewById(id);
		}
		
		//	ボタン群の登録
		bvArCalc = new ArrayList<CalcButtonView>();
		//  各ボタンを定義する
		biArCalc = new ArrayList<CalcButtonInfo>();
		//--------+--------------+------+-----------------------
		//  ＩＤ  | ボタン画像   |  色  |   ボタンイベント
		//--------+--------------+------+-----------------------
		biArCalc.add(new CalcButtonInfo(-2, R.drawable.print_tax_plus,      COLOR_RED, onBtnTaxPlus));		//	TAX+
		// A negative ID marks one of the two small tax keys above the grid. A positive ID is a
		// cell in a five-column grid numbered row by row; IDs 0 and 29 have no key.
		biArCalc.add(new CalcButtonInfo(-1, R.drawable.print_tax_minus,     COLOR_RED, onBtnTaxMinus));		//	TAX-
		biArCalc.add(new CalcButtonInfo( 1, R.drawable.print_percent,       COLOR_GRAY, onBtnPercent));		//	％
		biArCalc.add(new CalcButtonInfo( 2, R.drawable.print_root,          COLOR_GRAY, onBtnRoot));		//	√
		biArCalc.add(new CalcButtonInfo( 3, R.drawable.print_back,          COLOR_GRAY, onBtnBack));		//	BK
		biArCalc.add(new CalcButtonInfo( 4, R.drawable.print_total,         COLOR_GRAY, onBtnTotal));		//	TOTAL
		biArCalc.add(new CalcButtonInfo( 5, R.drawable.print_memory_clear,  COLOR_BLUE, onBtnMemoryClear));	//	MC
		biArCalc.add(new CalcButtonInfo( 6, R.drawable.print_memory_read,   COLOR_BLUE, onBtnMemoryRead));	//	MR
		biArCalc.add(new CalcButtonInfo( 7, R.drawable.print_memory_minus,  COLOR_BLUE, onBtnMemoryMinus));	//	M-
		biArCalc.add(new CalcButtonInfo( 8, R.drawable.print_memory_plus,   COLOR_BLUE, onBtnMemoryPlus));	//	M+
		biArCalc.add(new CalcButtonInfo( 9, R.drawable.print_div,           COLOR_GRAY, onBtnDiv));			//	÷
		biArCalc.add(new CalcButtonInfo(10, R.drawable.print_plus_minus,    COLOR_GRAY, onBtnPlusMinus));	//	+／－
		biArCalc.add(new CalcButtonInfo(11, R.drawable.print_digit_7,       COLOR_DARK, onBtnDigit7));		//	７
		biArCalc.add(new CalcButtonInfo(12, R.drawable.print_digit_8,       COLOR_DARK, onBtnDigit8));		//	８
		biArCalc.add(new CalcButtonInfo(13, R.drawable.print_digit_9,       COLOR_DARK, onBtnDigit9));		//	９
		biArCalc.add(new CalcButtonInfo(14, R.drawable.print_mul,           COLOR_GRAY, onBtnMul));			//	×
		biArCalc.add(new CalcButtonInfo(15, R.drawable.print_clear,         COLOR_RED,  onBtnClear));		//	CE
		biArCalc.add(new CalcButtonInfo(16, R.drawable.print_digit_4,       COLOR_DARK, onBtnDigit4));		//	４
		biArCalc.add(new CalcButtonInfo(17, R.drawable.print_digit_5,       COLOR_DARK, onBtnDigit5));		//	５
		biArCalc.add(new CalcButtonInfo(18, R.drawable.print_digit_6,       COLOR_DARK, onBtnDigit6));		//	６
		biArCalc.add(new CalcButtonInfo(19, R.drawable.print_sub,           COLOR_GRAY, onBtnSub));			//	－
		biArCalc.add(new CalcButtonInfo(20, R.drawable.print_all_clear,     COLOR_RED,  onBtnAllClear));	//	C/A
		biArCalc.add(new CalcButtonInfo(21, R.drawable.print_digit_1,       COLOR_DARK, onBtnDigit1));		//	１
		biArCalc.add(new CalcButtonInfo(22, R.drawable.print_digit_2,       COLOR_DARK, onBtnDigit2));		//	２
		biArCalc.add(new CalcButtonInfo(23, R.drawable.print_digit_3,       COLOR_DARK, onBtnDigit3));		//	３
		biArCalc.add(new CalcButtonInfo(24, R.drawable.print_add,           COLOR_LONG, onBtnAdd));			//	＋
		biArCalc.add(new CalcButtonInfo(25, R.drawable.print_digit_0,       COLOR_DARK, onBtnDigit0));		//	０
		biArCalc.add(new CalcButtonInfo(26, R.drawable.print_digit_00,      COLOR_DARK, onBtnDigit00));		//	００
		biArCalc.add(new CalcButtonInfo(27, R.drawable.print_dot,           COLOR_DARK, onBtnDot));			//	．
		biArCalc.add(new CalcButtonInfo(28, R.drawable.print_equal,         COLOR_GRAY, onBtnEqual));		//	＝
		//
		//  	上記情報を使用してコントローラを生成
		for (int i = 0; i < biArCalc.size(); i++) {
			// After this loop, setButtonSkin applies images by index and onBtnAllClear runs with a
			// null view, which resets all state without a sound and makes sDigit non-null before
			// the first displayDigit.
			CalcButtonInfo bif = biArCalc.get(i);
			//	ＩＤが負数ならサブ扱い
			boolean isSmall = (bif.BtnIndex < 0);
			//	カスタムのボタンをインスタンス生成します。小さな型: isSmall=true
			CalcButtonView btn = new CalcButtonView(this, isSmall);
			//	イベントを登録
			btn.setOnClickListener(bif.BtnClick);
			//	イベント共通設定（効果音抑止／共通ＳＥ用途）
			btn.setSoundEffectsEnabled(false);
			//	自動生成のレイアウトパラメータを絶対座標で再構築
			slMain.addView(btn);
			// The view is added to slMain before its layout params are read, so getLayoutParams
			// returns the CLSmartLayout type that the cast needs.
			bvArCalc.add(btn);
			CLSmartLayout.LayoutParams lp = (CLSmartLayout.LayoutParams)btn.getLayoutParams();
			if (!isSmall) {
				// The column is index%5 and the row is index/5, with cells 100 wide and 92 tall
				// from y 188. For example, + (24) lands at 400,556 and is 184 tall, so it also
				// covers cell 29 under it; = (28) lands at 300,648.
				int px = (bif.BtnIndex % 5) * 100;
				int py = (bif.BtnIndex / 5) * 92 + 188;
				int bh = (bif.BtnColor == COLOR_LONG) ? 184 : 92;
				lp.setFrame(String.format("%d,%d,100,%d,WH", px, py, bh));
			}
			else {
				// ID -2 (TAX+) goes at x 200 and -1 (TAX−) at x 355, both 145 by 58 at y 130.
				int px = (bif.BtnIndex == -2) ? 200 : 355;
				int py = 130;
				int bh = 58;
				lp.setFrame(String.format("%d,%d,145,%d,WH", px, py, bh));
			}
			//  ボタンにプリント画像をセット
			btn.setPrintImage(bif.BtnPrint);
		}
		//
		//  ボタンスキンを設定する
		setButtonSkin();
		//
		//  ＣＡボタンを押して計算を初期化する
		onBtnAllClear.onClick(null);
	}
	
	//	onDestroy
	@Override
	protected void onDestroy() {
		// Child views are released before super.onDestroy, and the SoundPool is released because
		// it is not tied to the activity's lifecycle.
		CLUtil.destroyChildViews(this);	//	Imageのリソース解放
		spSound.release();	//	効果音の解放
		super.onDestroy();
	}
	
	//	onResume
	@Override
	protected void onResume() {
		isNoDur = true;		//	Duration無しにする
		// This flip is undone by the first run of onAniConfig, so the logo or icon shown before
		// the pause reappears at once.
		isLogo = !isLogo;	//	逆にする
		super.onResume();
		// Posting here and removing in onPause keeps exactly one animation loop alive while the
		// activity is visible.
		hHandler.post(onAniConfig);	//	ロゴ／アイコンの切替開始
	}
	
	//	onPause
	@Override
	protected void onPause() {
		hHandler.removeCallbacks(onAniConfig);	//	ロゴ／アイコンの切替停止
		super.onPause();
	}
	
	//	onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//	処理実行ＩＤ判定
		switch(requestCode) {
		// All values are read from the returned intent; the defaults match those used when loading
		// the preferences.
		case REQ_CODE_CONFIG:	//	実行ＩＤ：設定
			//	実行結果が「ＯＫ」の場合設定値を変更する
			if (resultCode == RESULT_OK) {
				//	変更前の変数値をバックアップ
				int bk_disp = DigitOpt;
				int bk_skin = SkinOpt;
				//	返ってきたインテントから設定値を取得
				Check1 = data.getIntExtra(ConfigActivity.CHECK1_CONFIG, 0);
				// The keep-screen flag is applied at once instead of waiting for a restart.
				Check2 = data.getIntExtra(ConfigActivity.CHECK2_CONFIG, 0);
				//	Check1に合わせてスクリーンキープ状態を更新
				setKeepScreenConfig();
				
				DigitOpt = data.getIntExtra(ConfigActivity.DIGIT_INDEX, 0);
				TypeCut = data.getIntExtra(ConfigActivity.SLIDE1_INDEX, 0);
				SizePnt = data.getIntExtra(ConfigActivity.SLIDE2_INDEX, 0);
				SkinOpt = data.getIntExtra(ConfigActivity.SKIN_INDEX, 0);
				SoundOpt = data.getIntExtra(ConfigActivity.SOUND_INDEX, 1);
				TaxRate = data.getFloatExtra(ConfigActivity.TAX_RATE, 10.0f);
				//	必要な場合には各関連値を設定後、リセットする
				if (bk_disp != DigitOpt) {
					// A width change invalidates the text already entered for the old width, so
					// the calculator is fully cleared (memory is kept) and then redrawn.
					setDisplayConfig();	//	表示関連値更新
					onBtnAllClear.onClick(null);	//	計算機を初期状態に戻す
					invalidate();		//	ＬＥＤ再描画
				}
				//	スキンが変更されたら適用
				if (bk_skin != SkinOpt) {
					//  スキンを適用する
					setButtonSkin();
				}
				//	プリファレンスへ設定値を保存
				SharedPreferences.Editor editor = spConfig.edit();
				// commit writes synchronously; every value is saved even when nothing changed.
				editor.putInt("Check1", Check1);
				editor.putInt("Check2", Check2);
				editor.putInt("DigitOpt", DigitOpt);
				editor.putInt("TypeCut", TypeCut);
				editor.putInt("SizePnt", SizePnt);
				editor.putInt("SkinOpt", SkinOpt);
				editor.putInt("SoundOpt", SoundOpt);
				editor.putFloat("TaxRate", TaxRate);
				editor.commit();
			}
			//	「ＯＫ」以外は何もせずに終了
			else return;
			break;
		}
		// This is reached for OK results and for other request codes; a cancelled settings result
		// returns earlier without calling super.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//	メニューボタンが押された時の処理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The menu key opens the settings screen like the icon tap does, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			onIcon.onClick(null);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	//	画面常時点灯設定
	private void setKeepScreenConfig() {
		// The flag lives on the window, so it holds only while this activity is in front.
		if (Check1 != 0)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// スクリーンキープ
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//  スクリーンクリア
	}

	//	ディスプレー設定
	private void setDisplayConfig() {
		// For example, DigitOpt 0 gives Digits 12 and sZeros 11 zeros, so floatToString's pattern
		// keeps 12 significant digits.
		Digits = (DigitOpt == 0) ? DIGIT_LENGTH1 : DIGIT_LENGTH2;	//	表示桁数
		sZeros = CLString.repeat("0", Digits - 1);	//	文字列０指定
		dvDisp.setDisplayMode(DigitOpt);			//	表示モード
	}

	//	ボタンスキン設定
	private void setButtonSkin() {
		// Skins without a case below (1, 2, 14 and any value above 21) keep this black LED
		// background.
		int back = 0xFF000000;
		
		//  スキンを適用する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// View.setAlpha exists only from API 11; skins 1 and 2 dim the logo to 0.6 and the
			// icon to 0.8.
			vLogo.setAlpha((SkinOpt == 1 || SkinOpt == 2) ? 0.6f : 1.0f);
			vIcon.setAlpha((SkinOpt == 1 || SkinOpt == 2) ? 0.8f : 1.0f);
		}
		//	ＬＥＤバックカラーを変更
		if (SkinOpt ==  0) back = 0xFFE0E0E0;
		// Each skin number picks a fixed LED background colour; the mapping has to stay in step
		// with the skin images named below.
		if (SkinOpt ==  3) back = 0xFFFFFFE0;
		if (SkinOpt ==  4) back = 0xFFE0E0F2;
		if (SkinOpt ==  5) back = 0xFFE0F0E0;
		if (SkinOpt ==  6) back = 0xFF000040;
		if (SkinOpt ==  7) back = 0xFF707080;
		if (SkinOpt ==  8) back = 0xFFD0C0B0;
		if (SkinOpt ==  9) back = 0xFFE0E5E8;
		if (SkinOpt == 10) back = 0xFFB8D0D0;
		if (SkinOpt == 11) back = 0xFFCEE0E0;
		if (SkinOpt == 12) back = 0xFFE1C6AD;
		if (SkinOpt == 13) back = 0xFFE8E8E8;
		if (SkinOpt == 15) back = 0xFF303040;
		if (SkinOpt == 16) back = 0xFFCBF3FF;
		if (SkinOpt == 17) back = 0xFF5F4B3D;
		if (SkinOpt == 18) back = 0xFFE8E0E8;
		if (SkinOpt == 19) back = 0xFFE0E8E0;
		if (SkinOpt == 20) back = 0xFFC6E8C6;
		if (SkinOpt == 21) back = 0xFFFFF0D8;
		rlBack.setBackgroundColor(back);
		
		// The application context is used only to resolve drawable resources by name.
		Context ctx = getApplicationContext();
		//	各リソースのスキン用画像をロード
		for(int i = 0; i < biArCalc.size(); i++) {
			CalcButtonInfo bif = biArCalc.get(i);
			CalcButtonView btn = bvArCalc.get(i);
			//  スキン作成用にリソース名を設定
			String s = ""; String sId = "";
			//  スキン番号をリソース名に付ける
			if (SkinOpt > 0) s = "" + (SkinOpt + 1);
			//  色によって選択するリソースを変える
			if (bif.BtnColor == COLOR_GRAY) sId = "button" + s + "_gray";
			// Resource names are "button" + (SkinOpt+1 when SkinOpt > 0) + colour; for example
			// skin 0 gives "button_gray" and skin 3 gives "button4_gray".
			if (bif.BtnColor == COLOR_DARK) sId = "button" + s + "_dark";
			if (bif.BtnColor == COLOR_RED) sId = "button" + s + "_red";
			if (bif.BtnColor == COLOR_BLUE) sId = "button" + s + "_blue";
			if (bif.BtnColor == COLOR_LONG) sId = "button" + s + "_long";
			//	番号のついたリソースを取得してスキンをセット
			int res_n = CLUtil.getResDraw(ctx, sId + "_n");
			// The two drawables with suffixes _n and _p are handed to the button together with the
			// skin number.
			int res_p = CLUtil.getResDraw(ctx, sId + "_p");
			//  ボタンに画像セット
			btn.setButtonImages(SkinOpt, res_n, res_p);
		}
	}

	//  効果音を再生する
	private void playSound(int dtmf_id) {
		//  端末が震えます（バイブ）
		if (Check2 != 0)
		if (vbVibrate != null) {
			// Vibration happens only when Check2 is set and the system returned a vibrator, and it
			// is independent of the sound mode.
			vbVibrate.vibrate(50);
		}
		//  アラームを再生します（ノーマル効果音）
		if (SoundOpt != 0) {
			// Any SoundOpt other than 0, 1 or 2 plays the DTMF tone for dtmf_id; ids outside 0..11
			// play nothing.
			if (SoundOpt == 1)
			amAudio.playSoundEffect(AudioManager.FX_KEY_CLICK, -1.0f);	//	ノーマル
			//  効果音を鳴らします（ＳＥ）
			else if (SoundOpt == 2)
			spSound.play(SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
			//  効果音を鳴らします（ＤＴＭＦ）
			else if (dtmf_id >= 0) {
				// The range check keeps a bad id from indexing past SndDTMF.
				if (dtmf_id < SndDTMF.length) {
					spSound.play(SndDTMF[dtmf_id], 1.0f, 1.0f, 0, 0, 1.0f);
				}
			}
		}
	}
	
	//  リソースＩＤを取得してＬＥＤにセット
	private void setDigitResId(ImageView iv, int ch) {
		// ch is a code point; 0 hides the cell instead of drawing a glyph.
		if (iv != null) {
			int resId;
			if (ch == 0) {
				iv.setVisibility(View.INVISIBLE);
			}
			else {
				// Both 'E' and 'e' draw the error glyph, which is also used as the exponent marker
				// in displayExp.
				if (ch == 'E' || ch == 'e') {
					resId = R.drawable.digit_error;
				} else if (ch == '-') {
					resId = R.drawable.digit_minus;
				} else {
					// A digit character maps to the drawable named by its value; for example '7'
					// becomes "digit_7".
					String name = "digit_" + (ch - '0');
					resId = getResources().getIdentifier(name, "drawable", getPackageName());
				}
				iv.setBackgroundResource(resId);
				iv.setVisibility(View.VISIBLE);
			}
		}
	}

	//  表示更新
	private void invalidate() {
		//  各表示系を更新する
		displayIndicator();		//	インジケータ表示
		// The operator lamps and digits are drawn after the indicators; displayDigit also
		// recomputes CAL_DOT_USED and ValExp.
		displayOperator();		//	オペレータ表示
		displayDigit();			//	ディジット表示
	}

	//  インジケータ表示
	private void displayIndicator() {
		// IND_TAX_ONLY has no lamp and only steers the tax keys.
		ivNoticeGt.setVisibility((Indicator & IND_TOTAL_ON) > 0 ? View.VISIBLE : View.INVISIBLE);		//	ＧＴ
		ivNoticeM.setVisibility((Indicator & IND_MEMORY_ON) > 0 ? View.VISIBLE : View.INVISIBLE);		//	Ｍ
		ivNoticeK.setVisibility((Indicator & IND_REVERSE_ON) > 0 ? View.VISIBLE : View.INVISIBLE);		//	Ｋ
		ivNoticeTp.setVisibility((Indicator & IND_TAX_PLUS) > 0 ? View.VISIBLE : View.INVISIBLE);		//	ＴＡＸ＋
		ivNoticeTm.setVisibility((Indicator & IND_TAX_MINUS) > 0 ? View.VISIBLE : View.INVISIBLE);		//	ＴＡＸ-
	}
	
	//  オペレータ表示
	private void displayOperator() {
		// At most one operator lamp is lit, and none when Operator is 0.
		ivNoticeAdd.setVisibility((Operator == OPR_ADD) ? View.VISIBLE : View.INVISIBLE);	//	＋
		ivNoticeSub.setVisibility((Operator == OPR_SUB) ? View.VISIBLE : View.INVISIBLE);	//	－
		ivNoticeMul.setVisibility((Operator == OPR_MUL) ? View.VISIBLE : View.INVISIBLE);	//	×
		ivNoticeDiv.setVisibility((Operator == OPR_DIV) ? View.VISIBLE : View.INVISIBLE);	//	÷
	}

	//  指数部表示
	private void displayExp() {
		//  指数部を表示する
		if (ValExp == 0 || (Status & CAL_ERROR) > 0) {
			// All four cells are blanked when there is no exponent or when an error is shown.
			for (int i = 0; i < 4; i++) {
				setDigitResId(ivExp[i], 0); // Null
			}
		}
		else if (ValExp > 0) {
			// For example, ValExp 5 is drawn as [blank][E][0][5]; displayDigit already limits the
			// exponent to two digits.
			String s = String.format("%02d", ValExp);
			setDigitResId(ivExp[0], 0);  // Null
			setDigitResId(ivExp[1], 'E');
			setDigitResId(ivExp[2], s.codePointAt(0));
			setDigitResId(ivExp[3], s.codePointAt(1));
		}
		else {
			// For example, ValExp -12 is drawn as [E][-][1][2].
			String s = String.format("%02d", -ValExp);
			setDigitResId(ivExp[0], 'E');
			setDigitResId(ivExp[1], '-');
			setDigitResId(ivExp[2], s.codePointAt(0));
			setDigitResId(ivExp[3], s.codePointAt(1));
		}
	}
	
	//  ディジット表示
	private void displayDigit() {
		// CAL_DOT_USED is rebuilt from the text on every draw, and processDigit relies on it to
		// allow one extra character and to refuse a second '.'.
		Status &= ~CAL_DOT_USED;
		if (sDigit.contains(".")) Status |= CAL_DOT_USED;	//	小数点使用？

		String s;
		// ValExp is reset so that an error or an empty entry shows no exponent.
		ValExp = 0;
		//	エラーなら「Ｅ」のみ表示
		if ((Status & CAL_ERROR) > 0) {
			s = "E";
		}
		else if (sDigit.length() < 1) {
			//	文字列が無い場合は０を表示
			s = "0";
		}
		else {
			//	指数とディジット部を分ける
			ValExp = getExp(sDigit);
			// For example, "1.50000000000E15" splits into mantissa "1.50000000000" and exponent
			// 15.
			s = removeExp(sDigit);
			//	指数が－99未満か＋99超ならエラー
			if (ValExp < -99 || ValExp > 99) {
				// An exponent needing three digits cannot fit the two exponent cells, so it
				// becomes an error.
				s = "E";
				Status |= CAL_ERROR;
			}
		}
		
		//	エラーならマイナス符号を消す
		if ((Status & CAL_ERROR) > 0) Status &= ~CAL_MINUS_ON;
		
		//	指数部表示
		displayExp();

		//	１行の最大ディジット数より多い部分をクリア
		for (int i = DIGIT_LENGTH2; i > Digits; i--) {
			// In 12-digit mode cells 13 and 14 are hidden, because the loop below only touches
			// cells Digits down to 0.
			ivDigit[i].setVisibility(View.INVISIBLE);
		}

		//	終端ディジットから逆順に表示する（小数点はディジットを消費しない）
		int hit_dot = 0; // 無し
		// The minus sign is drawn only once, in the first free cell left of the number.
		boolean sw_minus = false;
		int i = s.length() - 1;
		// This loop fills cells from the right, and '.' uses up a character but not a cell. For
		// example, "1234.5" with Digits 12 puts 5 in cell 12 and 4..1 in cells 11..8, sets hit_dot
		// to 1, and puts '-' in cell 7 if the value is negative.
		for (int id = Digits; id >= 0; ) {
			if (i < 0) {
				if ((Status & CAL_MINUS_ON) > 0 && !sw_minus) {
					setDigitResId(ivDigit[id--], '-');
					ivDigit[id + 1].setVisibility(View.VISIBLE);
					sw_minus = true;
				}
				else {
					ivDigit[id--].setVisibility(View.INVISIBLE);
				}
			} else if (s.codePointAt(i) == '.') {
				// hit_dot counts the characters after the '.', and that count positions the dot
				// and commas below.
				hit_dot = s.length() - 1 - i;
			} else {
				setDigitResId(ivDigit[id--], s.codePointAt(i));
				ivDigit[id + 1].setVisibility(View.VISIBLE);
			}
			i--;
		}
		
		//  小数点の位置を算出
		CLSmartLayout.LayoutParams lp = (CLSmartLayout.LayoutParams)ivDot.getLayoutParams();
		// The dot sits hit_dot cells left of the right edge at 37 units per cell; for example,
		// Digits 12 and hit_dot 1 give x 436. It is never hidden, so with no '.' it appears after
		// the last digit.
		lp.setFrame(CLSmartLayout.LayoutParams.FRAME_X, "" + (29 + Digits * 37 - hit_dot * 37));
		lp.applyToView(ivDot);
		
		//  整数部の桁数に合わせてカンマを配置する
		int j = s.lastIndexOf(".");
		// Only the integer part decides how many commas are shown.
		if (j >= 0) s = CLString.left(s, j);
		for (i = 0; i < 4; i++) {
			// For example, integer part "1234567" (length 7) shows commas 0 and 1, three and six
			// cells left of the dot.
			if (s.length() <= (i + 1) * 3) {
				ivComma[i].setVisibility(View.INVISIBLE);
			}
			else {
				lp = (CLSmartLayout.LayoutParams)ivComma[i].getLayoutParams();
				lp.setFrame(CLSmartLayout.LayoutParams.FRAME_X, "" + (29 + Digits * 37 - (hit_dot + (i + 1) * 3) * 37));
				lp.applyToView(ivComma[i]);
				ivComma[i].setVisibility(View.VISIBLE);
			}
		}

	}

	//	精度によって適切な表現の実数値を取得する
	private double toDouble() {
		// With fixed decimals, the rounded display text is the value.
		if (SizePnt != 0) return CLString.toDouble(sDigit);
		// Otherwise the unrounded ValSave from the last result is used when it is set, so chained
		// operations keep full precision; a typed entry has ValSave 0 and is parsed from sDigit.
		// The result is always a magnitude, and callers apply CAL_MINUS_ON.
		if (ValSave != 0) return ValSave;
		return CLString.toDouble(sDigit);
	}

	//	指数を反映した文字列を取得する
	private String applyExp(String str, int exp) {
		//	指数に応じた位置に小数点を置く
		if (exp > 0) {
			// A positive exponent moves the point right by padding exp zeros and reinserting '.'
			// after the first exp+1 characters.
			str = str.replace(".", "") + CLString.repeat("0", exp);
			str = CLString.left(str, exp + 1) + "." + CLString.mid(str, exp + 1);
		}
		else if (exp < 0) {
			// For example, ("1.5", -3) becomes "0." + "00" + "15", which is "0.0015".
			str = "0." + CLString.repeat("0", -(exp + 1)) + str.replace(".", "");
		}
		//	末尾の０を削除する
		while (CLString.right(str, 1).equals("0")) {
			// Trailing zeros are dropped, and the text is then cut to Digits+1 characters, or to
			// Digits when no '.' remains.
			str = CLString.cutRight(str, 1);
		}
		//	指定されたディジット数に丸め込み
		str = CLString.left(str, Digits + 1);
		//	小数点が無い場合指定ディジット数でトリミング
		if (!str.contains(".")) str = CLString.left(str, Digits);
		return str;
	}

	//	指数の除去
	private String removeExp(String str) {
		// Everything from the last 'E' on is removed; text without an 'E' is returned unchanged.
		int n;
		if ((n = str.lastIndexOf("E")) >= 0)
			str = CLString.left(str, n);
		return str;
	}
	
	//	指数の取得
	private int getExp(String str) {
		// Returns 0 when there is no 'E'; for example, "1.5E-3" gives -3.
		int n;
		if ((n = str.lastIndexOf("E")) < 0)
			return 0;
		else
			return CLString.toInt(CLString.mid(str, n + 1));
	}

	//	実数を適切な精度の文字列表現にする
	private String getProperString(double val) {
		// Looks for the shortest decimal form that stays stable as precision drops, which hides
		// floating-point noise. It formats val with i = Digits+1 down to 0 optional decimals and
		// counts repeats of the same result.
		int level = 0;
		String str = "";
		String tmp;
		// For example, 0.1+0.2 formats as "0.3" for i = 13, 12 and 11; the second repeat stops the
		// loop and returns "0.3".
		for (int i = Digits + 1; i >= 0; i--) {
			tmp = new DecimalFormat("0." + CLString.repeat("#", i)).format(val);
			if (CLString.isSame(str, tmp)) {
				if (!CLString.isSame(tmp, "0")) {
					// After three identical formats in a row, the value is formatted once more
					// with decimals chosen from i and the length of the integer part.
					if (++level >= 2) {
						tmp = new DecimalFormat("0").format(val);
						str = new DecimalFormat("0." + CLString.repeat("#", (i - tmp.length()) + 1)).format(val);
						break;
					}
				}
			}
			else {
				level = 0;
				// If the text still changed at i 0, the value never settled (for example 1/3). It
				// then fills the width instead: integer part "0" plus 11 decimals gives
				// "0.33333333333" for Digits 12.
				if (i == 0) {
					tmp = new DecimalFormat("0").format(val);
					str = new DecimalFormat("0." + CLString.repeat("#", (Digits - tmp.length()))).format(val);
				}
				else {
					str = tmp;
				}
			}
		}
		// DecimalFormat follows the default locale, which can use ',' as the decimal separator;
		// the display code expects '.'.
		return str.replace(",", ".");
	}

	//	実数をＬＥＤ用の文字列へ変更
	private void floatToString(boolean bEqual) {
		// The sign moves into CAL_MINUS_ON and ValNow becomes a magnitude, because the LED text is
		// always unsigned.
		Status &= ~CAL_MINUS_ON;
		if (ValNow < 0) {
			Status |= CAL_MINUS_ON;
			ValNow = -ValNow;
		}
		ValSave = ValNow;
		//	指数表記に変換した際に生成される文字列を取得し、ドットには強制的に「．」を使う
		String str = new DecimalFormat("0." + sZeros + "E00").format(ValNow).replace(",", ".");
		//	指数を取得
		int exp = getExp(str);
		//	桁数有効で＝キーを押してる場合のみ丸める
		if (SizePnt != 0 && bEqual) {
			//	倍率を掛けて整数化し、最下位桁で丸めてから元の倍率に戻す
			if (exp > -Digits && exp < Digits) {
				// The value is scaled so the last kept decimal plus one guard digit become whole.
				// For example, SizePnt 2 and 1.23456 give 1234.56, so str is "1234".
				str = CLString.token(getProperString(ValNow * getMultipleValue() * 10), "\\.", 0);
				ValNow = CLString.toDouble(CLString.cutRight(str, 1));
				// The guard digit decides rounding. With "1234", ValNow becomes 123 and n is 4:
				// TypeCut 1 gives 124, TypeCut 2 keeps 123 because n is not over 4, and other
				// values truncate.
				int n = CLString.toInt(CLString.right(str, 1));
				//	切り上げ
				if ( (TypeCut == 1 && n > 0) )
					ValNow++;
				//	四捨五入
				else if ( (TypeCut == 2 && n > 4) )
					ValNow++;
				//	表示用文字列に変換
				str = new DecimalFormat(getDecimalString()).format(ValNow / getMultipleValue()).replace(",", ".");
				// For example, 123 / 100 formatted with "###########0.00" gives "1.23"; the result
				// is cut to Digits+1 characters to fit the display.
				str = CLString.left(str, Digits + 1);
			}
			else {
				//	表示範囲外ならエラー
				str = "";
				// When the magnitude is too large or small for fixed decimals, the text is emptied
				// and the error flag is set.
				Status |= CAL_ERROR;
			}
		}
		else {
			if (exp > -Digits && exp < Digits) {
				// When out of range, str keeps the scientific form, so displayDigit shows a
				// mantissa with an exponent.
				str = getProperString(ValNow);
			}
		}
		
		//	最後に「．」が付いてたら取り除く
		sDigit = str;
		// For example, "12." becomes "12".
		if (CLString.right(sDigit, 1).equals(".")) sDigit = CLString.cutRight(sDigit, 1);
		//	計算表示フラグＯＮ
		Status |= CAL_SETTING;
	}
	
	//	数値ボタンを押した時処理
	private void processDigit(char ch) {
		// Any digit cancels a pending percent follow-up and ends a tax sequence.
		WaitOper = 0;
		Indicator &= ~IND_TAX;

		//	表示が確定済みの場合は新規入力にする
		if ((Status & CAL_SETTING) > 0) {
			//	ディスプレーをクリア
			sDigit = "";
			// Status = 0 also drops the sign and the operator-just-set flag, so a new entry always
			// starts positive.
			ValSave = 0;
			Status = 0;
		}

		//	先頭の０の入力を禁止し、小数点は「0.」にする
		if (sDigit.length() == 0) {
			// A leading '0' is ignored and a leading '.' becomes "0.", but the display is still
			// redrawn because Status may just have been cleared.
			if (ch == '0') {
			    displayDigit();
			    return;
			}
			if (ch == '.') {
				sDigit = "0.";
			    displayDigit();
			    return;
			}
		}
		
		//	桁オーバーでない場合、追加する
		if ((Status & CAL_DOT_USED) > 0) {
			// Once a '.' is present, one extra character is allowed because the point takes no
			// cell, and a second '.' is ignored. With Digits 12, "1234567890.12" fits.
			if (sDigit.length() < Digits + 1 && ch != '.') {
				sDigit += String.valueOf(ch);
				displayDigit();
			}
		}
		else if (sDigit.length() < Digits) {
			// Without a point, input stops at Digits characters, and that also refuses '.' on a
			// full entry.
			sDigit += String.valueOf(ch);
			displayDigit();
		}
	}

	//	オペレータボタンを押した時処理
	private void processOperator(int opr) {
		//  ％＋・－が待機中か
		if (WaitOper > 0 && (Indicator & IND_REVERSE_ON) > 0) WaitOper = 0;
		//  ％＋・－の操作？
		boolean bPercent = false;
		// Applies a percent follow-up. For example, "100 × 20 %" shows 20 with ValPer 100; then +
		// gives 120 and − gives 80. "80 + 20 %" shows 100, and − then gives the 20 markup.
		if ((WaitOper & 1) > 0 && opr == OPR_ADD) {
			ValNow = ValPer + ValNow;
			bPercent = true;
		}
		if ((WaitOper & 2) > 0 && opr == OPR_SUB) {
			ValNow = ValPer - ValNow;
			bPercent = true;
		}
		if ((WaitOper & 4) > 0 && opr == OPR_SUB) {
			ValNow = ValNow - ValPer;
			bPercent = true;
		}
		//  ％＋・－操作の場合は値を反映する
		if (bPercent) {
			// The follow-up result is shown, but Operator is not set, because % already cleared
			// it.
			WaitOper = 0;
			floatToString(false);
			displayDigit();
		}
		else {
			// opr 0 comes from =, M+ and M−; it clears the pending operator without counting as a
			// real operator key.
			if (opr > 0) {
				WaitOper = 0;
				Indicator &= ~IND_TAX;
			}
			//  待機中のオペレータが無ければ処理しない
			if (Operator > 0) {
				//  演算結果表示中でなく、表示が確定済みなら
				if ((Status & CAL_OPR_CALC) == 0 && (Status & CAL_SETTING) != 0) {
					//  同じオペレータならＫを切り替える
					if (Operator == opr) Indicator ^= IND_REVERSE_ON;
					else {
						// This point is reached when an operator key follows another operator with
						// no entry between them. Pressing the same key twice toggles K (constant
						// mode); a different key while K is lit replaces the operator and drops K;
						// otherwise the assignment below just swaps operators.
						if ((Indicator & IND_REVERSE_ON) > 0) {
							Operator = opr;	//  Kシールが点いてたら
							Indicator &= ~IND_REVERSE_ON;
						}
					}
				} else {
					//  Ｋ表示でなければ＝を押したのと同じ
					if ((Indicator & IND_REVERSE_ON) == 0) calculation(false);
					// Otherwise an entry or a key result is showing, so the pending operation is
					// computed as if = were pressed; for example, "2 + 3 ×" shows 5. With K lit,
					// the computation is skipped and K is cleared.
					Indicator &= ~IND_REVERSE_ON;
				}
			}
			//  演算子計算ステータスクリア
			Status &= ~CAL_OPR_CALC;
			//  今押されたオペレータを設定する
			Operator = opr;
			//  表示反映
			displayOperator();
			// Lamps are redrawn before ValOld is read so they reflect the newly set operator.
			displayIndicator();
			//  オペレータが０以外の場合
			if (Operator != 0) {
				// The displayed value with its sign becomes ValOld, the first operand for the next
				// calculation.
				Status |= CAL_SETTING;	//  表示確定ステータスセット
				Status |= CAL_SET_OPR;  //  演算子設定ステータスセット
				//  初回値を取得
				ValOld = toDouble();
				//  符号加味
				if ((Status & CAL_MINUS_ON) > 0) ValOld = -ValOld;
			}
		}
	}

	//	実際の計算処理
	private void calculation(boolean bEqual) {
		// change keeps the K constant so it can be restored after the result is formatted.
		double change = 0;
		//  計算種別に合わせて値を計算する
		WaitOper = 0;
		//	初回値を取得
		ValNow = toDouble();
		//	符号加味
		if ((Status & CAL_MINUS_ON) > 0) ValNow = -ValNow;

		//  KEYシールが点灯していたら値を逆にする
		if ((Indicator & IND_REVERSE_ON) > 0) {
			// In K mode the operands swap, so each new entry is combined as entry op constant. For
			// example, "10 − − 3 =" shows −7, and "3 × × 4 =" shows 12.
			change = ValOld;
			ValOld = ValNow;
			ValNow = change;
		} 
		//  演算子設定直後なら
		else if ((Status & CAL_SET_OPR) > 0) {
			// = straight after + or − adds or subtracts 0, so "5 + =" shows 5. × and ÷ reuse the
			// shown value, so "5 × =" shows 25.
			if ((Operator == OPR_ADD || Operator == OPR_SUB) && (Status & CAL_SETTING) > 0) {
				ValNow = 0;
			}
		}
		//	計算種別で計算処理
		Status &= ~(CAL_SET_OPR | CAL_OPR_CALC);
		switch (Operator) {
		case OPR_ADD:
			ValOld = ValOld + ValNow;
			break;
		case OPR_SUB:
			ValOld = ValOld - ValNow;
			break;
		case OPR_MUL:
			ValOld = ValOld * ValNow;
			break;
		case OPR_DIV:
			//  ゼロの場合エラーとする
			if (ValNow != 0)
				ValOld = ValOld / ValNow;
			else {
				// Division by zero leaves ValOld at 0 and sets the error flag, and that flag
				// blocks further keys until C or CA.
				ValOld = 0;
				Status |= CAL_ERROR;	//  ERROR
			}
			break;
		default:
			// With no pending operator, = just re-formats the current entry.
			ValOld = ValNow;
			break;
		}
		//	実数で計算した値を表示用文字列へ変換
		ValNow = ValOld;
		// The result goes through floatToString, which applies rounding only when bEqual is true;
		// afterwards the K constant is put back into ValOld.
		floatToString(bEqual);
		displayDigit();
		//  KEYシールが点灯していたら値を元に戻す
		if ((Indicator & IND_REVERSE_ON) > 0) ValOld = change;
	}

	//	各種ボタンイベント
	private View.OnClickListener onDisplay = new View.OnClickListener() {
		public void onClick(View v) {
			// The copied value is the unsigned text, and an empty entry copies "0".
			String s = sDigit;
			if (s == null || s.isEmpty()) s = "0";
			//	Android 3.0 以降かそれ以前かでAPIの違いで分岐が必要
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// Before API 11, only the old text ClipboardManager exists.
				ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				cm.setText(s);
			} else {
				android.content.ClipboardManager cm = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				ClipData cd = ClipData.newPlainText("CamiCalc", s);
				cm.setPrimaryClip(cd);	//	クリップボードへＣＯＰＹ
			}
			// The toast uses the base context, so it does not hold a reference to this activity.
			Toast.makeText(getBaseContext(), R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
		}
	};
	private View.OnClickListener onIcon = new View.OnClickListener() {
		public void onClick(View v) {
			// Every current setting is passed in; ConfigActivity's answer returns through
			// onActivityResult under REQ_CODE_CONFIG.
			Intent i = new Intent(MainActivity.this, ConfigActivity.class);
			i.putExtra(ConfigActivity.DIGIT_INDEX, DigitOpt);
			i.putExtra(ConfigActivity.SLIDE1_INDEX, TypeCut);
			i.putExtra(ConfigActivity.SLIDE2_INDEX, SizePnt);
			i.putExtra(ConfigActivity.SKIN_INDEX, SkinOpt);
			i.putExtra(ConfigActivity.SOUND_INDEX, SoundOpt);
			i.putExtra(ConfigActivity.TAX_RATE, TaxRate);
			i.putExtra(ConfigActivity.CHECK1_CONFIG, Check1);
			i.putExtra(ConfigActivity.CHECK2_CONFIG, Check2);
			// The result is sent back only because the request code is given here.
			startActivityForResult(i, REQ_CODE_CONFIG);
		}
	};
	private Runnable onAniConfig = new Runnable() {
		public void run() {
			// The first run after a resume snaps (1 ms) and later runs fade over 2.5 s. The
			// runnable reposts itself every 9 s until onPause removes it.
			int duration = isNoDur ? 1 : 2500;
			//	ロゴのアニメーションを生成
			isLogo = !isLogo;
			isNoDur = false;
			Animation aniS = new AlphaAnimation(0.0f, 1.0f);	//	ＩＮ
			Animation aniH = new AlphaAnimation(1.0f, 0.0f);	//	ＯＵＴ
			aniS.setDuration(duration);
			// setFillAfter keeps the final alpha so the faded view stays hidden.
			aniS.setFillAfter(true);
			aniH.setDuration(duration);
			aniH.setFillAfter(true);
			//	生成したアニメーション実行
			if (isLogo) {
				vLogo.startAnimation(aniS);
				vIcon.startAnimation(aniH);
			}
			else {
				// Exactly one of the two views fades in and the other fades out, so together they
				// alternate on every run.
				vLogo.startAnimation(aniH);
				vIcon.startAnimation(aniS);
			}
			//  アイコンを表示状態にする
			vIcon.setVisibility(View.VISIBLE);
			//	次のアニメーション呼び出しＳＥＴ
			hHandler.postDelayed(onAniConfig, 9000);
		}
	};
	private View.OnClickListener onBtnAllClear = new View.OnClickListener() {
		// A null view (from onCreate or a settings change) skips the sound, and that is the only
		// difference from a real CA press.
		public void onClick(View v) {
			//  音を鳴らす
			if (v != null) playSound(10);
			ValNow = 0;
			ValOld = 0;
			ValTot = 0;
			ValTax = 0;
			ValSave = 0;
			WaitOper = 0;
			Operator = 0;
			Status = 0;
			sDigit = "";
			// The memory lamp survives CA, and ValMem is not touched, so memory lasts through a
			// full clear.
			Indicator &= IND_MEMORY_ON;	//	メモリのみ残す
			invalidate();
		}
	};
	private View.OnClickListener onBtnClear = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(10);
			//  エラーステータスなら CA を実行する
			if ((Status & CAL_ERROR) > 0) {
				// In an error state, CE acts as a full clear, because clearing the entry alone
				// would leave ValOld and Operator from the failed calculation.
				onBtnAllClear.onClick(null);
			}
			else {
				// ValOld, Operator and ValTot are kept, so "5 + 3 CE 4 =" shows 9.
				ValNow = 0;
				ValTax = 0;
				ValSave = 0;
				WaitOper = 0;
				Status = 0;
				sDigit = "";
				Indicator &= ~IND_TAX;	//	TAXランプ消す
				invalidate();
			}
		}
	};
	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			// An exponent is removed as a whole on one press.
			if (sDigit.contains("E"))
				sDigit = removeExp(sDigit);
			else {
				// A trailing '.' goes together with the digit before it; for example, "12."
				// becomes "1".
				if (CLString.right(sDigit, 1).equals(".")) sDigit = CLString.cutRight(sDigit, 1);
				sDigit = CLString.cutRight(sDigit, 1);
			}
			//  空になったらマイナス符号を解除する
			if (sDigit.length() == 0) Status &= ~CAL_MINUS_ON;
			ValSave = 0;
			Status &= ~CAL_SETTING;
			Indicator &= ~IND_TAX;	//	TAXランプ消す
			invalidate();
		}
	};
	private View.OnClickListener onBtnTotal = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			WaitOper = 0;
			// TOTAL works like MR for ValTot. CAL_OPR_CALC is set afterward, so the next operator
			// key uses the shown value as the second operand.
			ValNow = ValTot;
			Status &= ~CAL_SET_OPR;
			Indicator &= ~IND_TAX;	//	TAXランプ消す
			floatToString(false);
			invalidate();
			// ValSave is cleared after formatting, so later reads go through the displayed text.
			ValSave = 0;
			Status |= CAL_OPR_CALC;
		}
	};
	private View.OnClickListener onBtnMemoryClear = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			//
			ValMem = 0;
			// Memory clear changes nothing but memory and its lamp, so the display is not redrawn.
			Indicator &= ~IND_MEMORY_ON;	//	メモリランプ消す
			displayIndicator();
		}
	};
	private View.OnClickListener onBtnMemoryRead = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			// The recall follows the same pattern as TOTAL: clear the percent wait and the tax
			// lamps, format, then mark the value as a key result.
			WaitOper = 0;
			//
			ValNow = ValMem;
			Status &= ~CAL_SET_OPR;
			Indicator &= ~IND_TAX;	//	TAXランプ消す
			floatToString(false);
			invalidate();
			ValSave = 0;
			Status |= CAL_OPR_CALC;
		}
	};
	private View.OnClickListener onBtnMemoryPlus = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			//
			calculation(false);
			// The pending operation has already been completed like = but without rounding; the
			// operator is then dropped unless K keeps it as a constant. For example, "2 × 3 M+"
			// shows 6 and adds 6.
			if ((Indicator & IND_REVERSE_ON) == 0) processOperator(0);
			// The value added is the display after that calculation, with its sign; a plain entry
			// such as "7 M+" adds 7.
			double val = toDouble();
			if ((Status & CAL_MINUS_ON) > 0) val = -val;
			ValMem += val;
			//  メモリが零以外の場合メモリサインを点灯
			if (ValMem == 0) Indicator &= ~IND_MEMORY_ON;
			else Indicator |= IND_MEMORY_ON;
			displayIndicator();
			displayDigit();
			// Marking the value as final makes the next digit start a new entry.
			Status |= (CAL_SETTING | CAL_OPR_CALC);
		}
	};
	private View.OnClickListener onBtnMemoryMinus = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			//
			calculation(false);
			if ((Indicator & IND_REVERSE_ON) == 0) processOperator(0);
			double val = toDouble();
			if ((Status & CAL_MINUS_ON) > 0) val = -val;
			// The same flow as M+ is used, but the value is subtracted, and the lamp goes out when
			// memory returns to exactly 0.
			ValMem -= val;
			//  メモリが零以外の場合メモリサインを点灯
			if (ValMem == 0) Indicator &= ~IND_MEMORY_ON;
			else Indicator |= IND_MEMORY_ON;
			displayIndicator();
			displayDigit();
			Status |= (CAL_SETTING | CAL_OPR_CALC);
		}
	};
	private View.OnClickListener onBtnPercent = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			// change keeps ValOld for K mode, as in calculation.
			double change = 0;
			//  LED表示の値を取得
			ValNow = toDouble();
			//	符号加味
			if ((Status & CAL_MINUS_ON) > 0) ValNow = -ValNow;
			// The shown result counts as final, so the next digit starts a new entry.
			Status |= CAL_SETTING;  //  表示確定ステータスセット
			Indicator &= ~IND_TAX;	//	TAXランプ消す
			//  KEYシールが点灯していたら値を逆にする
			if ((Indicator & IND_REVERSE_ON) > 0) {
				// With K lit, the entry and the constant swap, as in calculation.
				change = ValOld;
				ValOld = ValNow;
				ValNow = change;
			}
			double ValCal;
			// The result depends on the pending operator. + gives the amount of which ValOld is
			// (100−x) percent, so "80 + 20 %" shows 100. − gives the percent change, so "120 − 100
			// %" shows 20. × gives x percent of ValOld, and ÷ gives ValOld as a percent of the
			// entry.
			if (Operator == OPR_ADD)
			{
				//  １００が入力された場合エラーとする
				if (ValNow == 100)
				{
				    // An entry of 100 would divide by zero in the + formula.
				    ValCal = 0;
				    Status |= CAL_ERROR;
				}
				else
				{
				    ValCal = ValOld * 100 / (100 - ValNow);
				    // WaitOper 4 lets a following − show the markup, ValNow − ValPer.
				    ValPer = ValOld; WaitOper = 4;
				}
			}
			else if (Operator == OPR_SUB)
			{
				//  ゼロが押された場合エラーとする
				if (ValNow == 0)
				{
				    // A zero entry would divide by zero.
				    ValCal = 0;
				    Status |= CAL_ERROR;
				}
				else
				    ValCal = ValOld * 100 / ValNow - 100;
			}
			else if (Operator == OPR_MUL)
			{
				ValCal = ValOld * ValNow / 100;
				// WaitOper 3 sets bits 1 and 2, so a following + adds the percentage to ValPer and
				// − subtracts it from ValPer.
				ValPer = ValOld; WaitOper = 3;
			}
			else if (Operator == OPR_DIV)
			{
				//  ゼロが押された場合エラーとする
				if (ValNow == 0)
				{
				    // A zero entry is an error here as well.
				    ValCal = 0;
				    Status |= CAL_ERROR;
				}
				else
				    ValCal = ValOld * 100 / ValNow;
			}
			else
			{
			    // With no operator, % shows the entry unchanged.
			    ValCal = ValNow;
			}
			ValNow = ValCal;
			//	実数で計算した値を表示するための文字列に変換
			floatToString(false);
			displayDigit();
			//  KEYシールが点灯していたら値を元に戻す
			if ((Indicator & IND_REVERSE_ON) > 0)
				ValOld = change;
			else {
				// Outside K mode, % completes the operation, so the operator lamp goes out.
				Operator = 0;
				displayOperator();
			}
		}
	};
	private View.OnClickListener onBtnRoot = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			//  マイナスが入力されていたらエラーとする
			if ((Status & CAL_MINUS_ON) > 0) {
				// A negative entry cannot have a real square root, so it sets the error flag.
				Status |= CAL_ERROR;	//  エラー
				invalidate();
			}
			else {
				WaitOper = 0;
				//  Math関数を使って計算
				ValNow = Math.sqrt(toDouble());
				//  表示用文字変換後、演算子計算ステータスセット
				Status &= ~CAL_SET_OPR;
				Indicator &= ~IND_TAX;	//	TAXランプ消す
				floatToString(false);
				invalidate();
				ValSave = 0;
				Status |= CAL_OPR_CALC;
			}
		}
	};
	private View.OnClickListener onBtnPlusMinus = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			//  XOR 演算（ CAL_MINUS_ON フラグのみ反転）
			Status ^= CAL_MINUS_ON;
			// Only the sign flag flips; sDigit and ValSave stay unsigned, and readers apply the
			// sign.
			Indicator &= ~IND_TAX;	//	TAXランプ消す
			invalidate();
		}
	};
	private View.OnClickListener onBtnEqual = new View.OnClickListener() {
		// = computes with rounding enabled, keeps the operator in K mode so = can repeat with the
		// constant, and adds ValNow with the sign from CAL_MINUS_ON to ValTot.
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			//
			calculation(true);
			//  Ｋ表示でない場合はオペレータを解除する
			if ((Indicator & IND_REVERSE_ON) == 0) processOperator(0);
			//  TOTALに加算する
			ValTot += ((Status & CAL_MINUS_ON) > 0) ? -ValNow : ValNow;
			// The GT lamp stays lit until CA, even if the total returns to 0.
			Indicator |= IND_TOTAL_ON;	//	TOTALランプ点す
			Indicator &= ~IND_TAX;	//	TAXランプ消す
			displayIndicator();
		}
	};
	private View.OnClickListener onBtnAdd = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			// All four operator keys share processOperator and differ only in the code they pass.
			processOperator(OPR_ADD);
		}
	};
	private View.OnClickListener onBtnSub = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processOperator(OPR_SUB);
		}
	};
	private View.OnClickListener onBtnMul = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processOperator(OPR_MUL);
		}
	};
	private View.OnClickListener onBtnDiv = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processOperator(OPR_DIV);
		}
	};
	private View.OnClickListener onBtnDigit1 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(1);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			// Each digit key plays its own DTMF tone before the error check, so a locked display
			// still sounds.
			processDigit('1');
		}
	};
	private View.OnClickListener onBtnDigit2 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(2);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processDigit('2');
		}
	};
	private View.OnClickListener onBtnDigit3 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(3);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processDigit('3');
		}
	};
	private View.OnClickListener onBtnDigit4 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(4);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processDigit('4');
		}
	};
	private View.OnClickListener onBtnDigit5 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(5);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processDigit('5');
		}
	};
	private View.OnClickListener onBtnDigit6 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(6);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processDigit('6');
		}
	};
	private View.OnClickListener onBtnDigit7 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(7);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processDigit('7');
		}
	};
	private View.OnClickListener onBtnDigit8 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(8);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processDigit('8');
		}
	};
	private View.OnClickListener onBtnDigit9 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(9);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processDigit('9');
		}
	};
	private View.OnClickListener onBtnDigit0 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(0);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			processDigit('0');
		}
	};
	private View.OnClickListener onBtnDigit00 = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(0);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			// "00" is two single zeros. On an empty entry both are ignored, and with Digits-1
			// characters entered only one fits.
			processDigit('0');
			processDigit('0');
		}
	};
	private View.OnClickListener onBtnDot = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(11);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			// The point goes through processDigit, which turns it into "0." on an empty entry and
			// ignores a second one.
			processDigit('.');
		}
	};
	private View.OnClickListener onBtnTaxPlus = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(10);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			// The first TAX+ press starts a sequence and later presses alternate the result. For
			// example, at 10 percent, 1000 gives 1100, then 100, then 1100 again. TAX− during the
			// sequence returns to 1000 and ends it.
			double val = 0;
			//  ＴＡＸ計算中でなければ開始する
			if ((Indicator & (IND_TAX_PLUS | IND_TAX_MINUS)) == 0) {
				//  マイナスが入力されていたら無効
				if ((Status & CAL_MINUS_ON) > 0) return;
				// A negative entry has already returned above, so ValTax holds the non-negative
				// base for the whole sequence.
				ValTax = toDouble(); // 初回計算時値コピー
				// IND_TAX_ONLY is set here and flipped just below, so the first press shows the
				// tax-included amount.
				Indicator |= (IND_TAX_PLUS | IND_TAX_ONLY);	// TAX＋モード／ＴＡＸのみ計算モード
			}
			if ((Indicator & IND_TAX_PLUS) > 0) {
				Indicator ^= IND_TAX_ONLY; // 税額のみ／税込を切り替える
				// The tax is ValTax × TaxRate / 100; the base is added back unless IND_TAX_ONLY is
				// now set.
				val = ((ValTax * TaxRate) / 100);	// ＴＡＸ計算
				if ((Indicator & IND_TAX_ONLY) == 0) val += ValTax;
			}
			else if ((Indicator & IND_TAX_MINUS) > 0) {
				// The opposite tax key returns the original value and ends the sequence.
				val = ValTax;	// ＴＡＸ－ではそのまま
				Indicator &= ~IND_TAX;	// ＴＡＸをクリア
			}
			WaitOper = 0;
			//  計算をコピーして表示用文字列へ変換
			ValNow = val;
			Status &= ~CAL_SET_OPR;
			// floatToString(true) lets the fixed-decimal rounding apply to tax amounts.
			floatToString(true);
			displayDigit();
			displayIndicator();
			ValSave = 0;
			Status |= CAL_OPR_CALC;
		}
	};
	private View.OnClickListener onBtnTaxMinus = new View.OnClickListener() {
		public void onClick(View v) {
			//  音を鳴らす
			playSound(10);
			//  エラーステータスなら無効
			if ((Status & CAL_ERROR) > 0) return;
			double val = 0;
			//  ＴＡＸ計算中でなければ開始する
			if ((Indicator & (IND_TAX_PLUS | IND_TAX_MINUS)) == 0) {
				//  マイナスが入力されていたら無効
				if ((Status & CAL_MINUS_ON) > 0) return;
				// TAX− starts the same way: a negative entry is ignored and the non-negative base
				// is stored in ValTax.
				ValTax = toDouble(); // 初回計算時値コピー
				Indicator |= (IND_TAX_MINUS | IND_TAX_ONLY);	// TAX－モード／ＴＡＸのみ計算モード
			}
			if ((Indicator & IND_TAX_PLUS) > 0) {
				// If TAX+ started the sequence, TAX− returns the original value and ends it.
				val = ValTax;
				Indicator &= ~IND_TAX;	// ＴＡＸをクリア
			}
			else if ((Indicator & IND_TAX_MINUS) > 0) {
				// Presses alternate between the amount without tax and the tax alone. For example,
				// at 10 percent, 1100 gives 1000, then 100.
				Indicator ^= IND_TAX_ONLY; // 税額のみ／税抜を切り替える
				// The base is removed by dividing by 1 + rate/100; the tax-only result then
				// multiplies that by rate/100.
				val = ValTax / (1 + TaxRate / 100.0);	// ＴＡＸ計算
				if ((Indicator & IND_TAX_ONLY) > 0) val *= TaxRate / 100.0;
			}
			WaitOper = 0;
			//  計算をコピーして表示用文字列へ変換
			ValNow = val;
			Status &= ~CAL_SET_OPR;
			floatToString(true);
			displayDigit();
			displayIndicator();
			ValSave = 0;
			Status |= CAL_OPR_CALC;
		}
	};
	
	//	表示倍率の取得
	private double getMultipleValue() {
		// The factor is 10 to the power of the kept decimals: SizePnt 1 gives 10000, 2 gives 100,
		// 3 gives 10, and anything else gives 1.
		return (
			SizePnt == 1 ? 10000 :
			SizePnt == 2 ? 100 :
			SizePnt == 3 ? 10 : 1
		);
	}
	
	//	小数点表示文字列の取得
	private String getDecimalString() {
		// For example, Digits 12 and SizePnt 2 give "###########0.00", so leading zeros are
		// suppressed but the set number of decimals always shows.
		return (
			CLString.repeat("#", Digits - 1) + "0." +
			(SizePnt == 1 ? "0000" : "") +
			(SizePnt == 2 ? "00" : "") +
			(SizePnt == 3 ? "0" : "")
		);
	}
	
}
