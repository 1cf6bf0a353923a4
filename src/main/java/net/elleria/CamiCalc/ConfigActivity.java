/*
 * Settings screen that receives the current calculator settings as intent extras and shows them in
 * radio groups, check boxes, two sliders and a tax-rate field. It returns the edited values as a
 * result when the back key is pressed. A radio click writes its index into a field and then
 * re-checks the whole group from that field, so one radio per group ends up checked when the index
 * is in range. A shared listener makes the label beside each radio mirror that radio's pressed
 * state. Slider positions and the tax rate are read back only at back-press time.
 */
package net.elleria.CamiCalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.elleria.CamiCalc.pro.R;
import net.elleria.camilibrary.CLEditText;
import net.elleria.camilibrary.CLRadioButton;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;
import net.elleria.camilibrary.CLUtil;

public class ConfigActivity extends Activity {

	/**
	 * Extra keys shared by the incoming intent and the result intent; the caller must use the same
	 * names in both directions.
	 */
	public static final String TAX_RATE = "TaxRate";
	public static final String SKIN_INDEX = "SkinIndex";
	public static final String DIGIT_INDEX = "DigitIndex";
	public static final String SLIDE1_INDEX = "Slide1Index";
	public static final String SLIDE2_INDEX = "Slide2Index";
	public static final String CHECK1_CONFIG = "Check1Config";
	public static final String CHECK2_CONFIG = "Check2Config";
	public static final String SOUND_INDEX = "SoundIndex";

	// テーマ数
	private static final int COUNT_THEME = 22;

	// 画面部品
	private SliderView svSlide1;			// 画面スライダー1
	private SliderView svSlide2;			// 画面スライダー2
	private CLRadioButton[] rbTheme;		// スキンラジオ群
	private CLTextView[] tvTheme;			// スキンテキスト群
	private CheckBox cbCheck1;				// チェックボックス1
	private CheckBox cbCheck2;				// チェックボックス2
	private CLEditText etTaxRate;			// 税率テキスト
	private CLRadioButton rbDigit1;			// 桁区切り1ラジオ
	private CLRadioButton rbDigit2;			// 桁区切り2ラジオ
	private CLTextView tvDigit1;			// 桁区切り1テキスト
	private CLTextView tvDigit2;			// 桁区切り2テキスト
	private CLRadioButton rbSound1;			// キー効果音1ラジオ
	private CLRadioButton rbSound2;			// キー効果音2ラジオ
	private CLRadioButton rbSound3;			// キー効果音3ラジオ
	private CLRadioButton rbSound4;			// キー効果音4ラジオ
	private CLTextView tvSound1;			// キー効果音1テキスト
	private CLTextView tvSound2;			// キー効果音2テキスト
	private CLTextView tvSound3;			// キー効果音3テキスト
	private CLTextView tvSound4;			// キー効果音4テキスト

	// 内部変数
	private int DigitIndex;					// 桁区切り文字
	private int Slider1Index;				// 画面スライダー1の位置
	private int Slider2Index;				// 画面スライダー2の位置
	/**
	 * Index into rbTheme, 0 to COUNT_THEME-1.
	 */
	private int SkinIndex;					// スキンの種類
	private int SoundIndex;					// キー効果音の種類
	/**
	 * Percent value; onBackPressed replaces it only with a typed value between 0 and 100
	 * inclusive.
	 */
	private float TaxRate;					// 税率(%)



	// 画面生成時処理
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_config);

		int i;
		String s;
		Context c = this.getApplicationContext();


		// バージョンを設定
		TextView tv = (TextView)findViewById(R.id.TxtVersion);
		tv.setText("Version " + CLString.getVersion(this.getBaseContext()));

		// チェックボックスを取得
		cbCheck1 = (CheckBox)findViewById(R.id.Check1);
		cbCheck2 = (CheckBox)findViewById(R.id.Check2);

		// スライダーを取得
		svSlide1 = (SliderView)findViewById(R.id.Slider1);
		svSlide2 = (SliderView)findViewById(R.id.Slider2);

		// 桁区切りのテキストとラジオを取得
		tvDigit1 = (CLTextView)findViewById(R.id.TxtDigit1);
		tvDigit2 = (CLTextView)findViewById(R.id.TxtDigit2);
		rbDigit1 = (CLRadioButton)findViewById(R.id.RadioDigit1);
		rbDigit2 = (CLRadioButton)findViewById(R.id.RadioDigit2);

		// 桁区切りのイベント処理を設定
		rbDigit1.setListener(onRadio);
		rbDigit2.setListener(onRadio);
		rbDigit1.setOnClickListener(onRadioDigit1);
		rbDigit2.setOnClickListener(onRadioDigit2);

		// スキンのテキストとラジオを取得
		tvTheme = new CLTextView[COUNT_THEME];
		rbTheme = new CLRadioButton[COUNT_THEME];
		// Each theme radio and label is looked up by a name built from its number, so the layout
		// must define matching TxtTheme and RadioTheme ids for every suffix the loop builds.
		for (i = 0; i < COUNT_THEME; i++) {
			// 1～9は数字、10以降はA～の文字でIDを組み立てる
			if (i + 1 < 10)
				s = "" + (i + 1);
			else
				s = "" + (char)('A' + i - 9);
			// Example suffixes: i=8 gives "9", i=9 gives 'A', and i=21 gives 'M', so the
			// IDs run 1-9 and then A-M.
			tvTheme[i] = (CLTextView)findViewById(
							CLUtil.getResId(c, "TxtTheme" + s));
			rbTheme[i] = (CLRadioButton)findViewById(
							CLUtil.getResId(c, "RadioTheme" + s));

			// イベント処理を設定
			rbTheme[i].setListener(onRadio);
			rbTheme[i].setOnClickListener(onRadioSkin);
		}

		// キー効果音のテキストとラジオを取得
		tvSound1 = (CLTextView)findViewById(R.id.TxtSound1);
		tvSound2 = (CLTextView)findViewById(R.id.TxtSound2);
		tvSound3 = (CLTextView)findViewById(R.id.TxtSound3);
		tvSound4 = (CLTextView)findViewById(R.id.TxtSound4);
		rbSound1 = (CLRadioButton)findViewById(R.id.RadioSound1);
		rbSound2 = (CLRadioButton)findViewById(R.id.RadioSound2);
		rbSound3 = (CLRadioButton)findViewById(R.id.RadioSound3);
		rbSound4 = (CLRadioButton)findViewById(R.id.RadioSound4);

		// キー効果音のイベント処理を設定
		rbSound1.setListener(onRadio);
		rbSound2.setListener(onRadio);
		rbSound3.setListener(onRadio);
		rbSound4.setListener(onRadio);
		rbSound1.setOnClickListener(onRadioSound1);
		rbSound2.setOnClickListener(onRadioSound2);
		rbSound3.setOnClickListener(onRadioSound3);
		rbSound4.setOnClickListener(onRadioSound4);

		// 税率テキストを取得
		etTaxRate = (CLEditText)findViewById(R.id.EdtTaxRate);

		// 画面生成引数の各設定を取得
		DigitIndex = getIntent().getIntExtra(DIGIT_INDEX, 0);
		// Missing extras fall back to the first choice, except SoundIndex, which defaults to the
		// second radio, and the tax rate, which defaults to 10%.
		Slider1Index = getIntent().getIntExtra(SLIDE1_INDEX, 0);
		Slider2Index = getIntent().getIntExtra(SLIDE2_INDEX, 0);
		SkinIndex = getIntent().getIntExtra(SKIN_INDEX, 0);
		SoundIndex = getIntent().getIntExtra(SOUND_INDEX, 1);
		TaxRate = getIntent().getFloatExtra(TAX_RATE, 10.0f);

		// 税率テキストに値を設定
		etTaxRate.setText(String.valueOf(TaxRate));

		// チェックボックスに値を設定
		if (getIntent().getIntExtra(CHECK1_CONFIG, 0) != 0)
			cbCheck1.setChecked(true);
		// Check states travel as ints, with any non-zero value meaning checked, and are written
		// back as 1 or 0.
		if (getIntent().getIntExtra(CHECK2_CONFIG, 0) != 0)
			cbCheck2.setChecked(true);


		// スライダーの位置を設定
		setSliderPosition();

		// ラジオの状態を設定
		setCheckDigitRadio();
		// These run after the indices are read so that the radios reflect the incoming values; an
		// out-of-range index leaves every radio in its group unchecked.
		setCheckSkinRadio();
		setCheckSoundRadio();

	}



	// 画面破棄時処理
    @Override
    protected void onDestroy() {
        // 子Viewの破棄
        CLUtil.destroyChildViews(this);

        super.onDestroy();
    }



	// バックキー処理
	@Override
	public void onBackPressed() {

		// 各設定内容を取得
		float fTaxRate = CLString.toFloat(etTaxRate.getText().toString());
		// A typed rate outside 0 to 100 is rejected and the previous value kept; e.g. entering 150
		// with an incoming 10 returns 10, while entering 8 returns 8.
		if (fTaxRate < 0.0f || fTaxRate > 100.0f)
			fTaxRate = TaxRate;
		TaxRate = fTaxRate;
		// Slider positions are read from the views here rather than tracked through listeners, so
		// the final position the slider holds is what gets returned.
		Slider1Index = svSlide1.getSliderPos();
		Slider2Index = svSlide2.getSliderPos();

		// 戻りの画面引数にする
		Intent i = new Intent();
		i.putExtra(DIGIT_INDEX, DigitIndex);
		i.putExtra(SLIDE1_INDEX, Slider1Index);
		i.putExtra(SLIDE2_INDEX, Slider2Index);
		i.putExtra(SKIN_INDEX, SkinIndex);
		i.putExtra(SOUND_INDEX, SoundIndex);
		i.putExtra(TAX_RATE, TaxRate);
		i.putExtra(CHECK1_CONFIG, cbCheck1.isChecked() ? 1 : 0);
		i.putExtra(CHECK2_CONFIG, cbCheck2.isChecked() ? 1 : 0);

		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would receive no data.
		setResult(RESULT_OK, i);

		super.onBackPressed();
	}



	// ラジオボタンのイベントリスナー
	private CLRadioButton.ICLRadioButtonListener onRadio = new CLRadioButton.ICLRadioButtonListener() {

		// サイズ変更
		@Override
		public void onSizeChanged(CLRadioButton sl, int x, int y) {


		}

		// 描画状態変更
		@Override
		public void onDrawableStateChanged(CLRadioButton rb) {

			// Shared by every radio: it finds the radio's group by identity and presses the
			// matching label, so touching a radio also highlights its text.
			int i;

			// ラジオボタンのクリックをテキストボタンの状態に反映
			if (rb == rbDigit1)
				tvDigit1.setPressed(rb.isPressed());
			if (rb == rbDigit2)
				tvDigit2.setPressed(rb.isPressed());

			if (rb == rbSound1)
				tvSound1.setPressed(rb.isPressed());
			if (rb == rbSound2)
				tvSound2.setPressed(rb.isPressed());
			if (rb == rbSound3)
				tvSound3.setPressed(rb.isPressed());
			if (rb == rbSound4)
				tvSound4.setPressed(rb.isPressed());

			// Theme radios and labels share an index, so rbTheme[i] pairs with tvTheme[i].
			for (i = 0; i < COUNT_THEME; i++)
				if (rb == rbTheme[i])
					tvTheme[i].setPressed(rb.isPressed());

		}
	};



	// ラジオボタンクリック時イベントリスナー
	private View.OnClickListener onRadioDigit1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click handler stores its fixed index and re-applies the group's checks, which
			// also unchecks the radio that was checked before.
			DigitIndex = 0;
			setCheckDigitRadio();
		}
	};

	private View.OnClickListener onRadioDigit2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DigitIndex = 1;
			setCheckDigitRadio();
		}
	};

	private View.OnClickListener onRadioSkin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int i;

			// The clicked view is matched against the theme array; if none matches, SkinIndex
			// keeps its old value.
			for (i = 0; i < COUNT_THEME; i++)
				if (rbTheme[i] == v) {
					SkinIndex = i;
					break;
				}
			setCheckSkinRadio();
		}
	};

	private View.OnClickListener onRadioSound1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundIndex = 0;
			setCheckSoundRadio();
		}
	};

	private View.OnClickListener onRadioSound2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundIndex = 1;
			setCheckSoundRadio();
		}
	};

	private View.OnClickListener onRadioSound3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundIndex = 2;
			setCheckSoundRadio();
		}
	};

	private View.OnClickListener onRadioSound4 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundIndex = 3;
			setCheckSoundRadio();
		}
	};



	// スライダーの位置を画面設定にあわせる
	private void setSliderPosition() {
		// Called from onCreate before layout; SliderView keeps the index and places the thumb once
		// its size is known.
		svSlide1.setSliderPos(Slider1Index);
		svSlide2.setSliderPos(Slider2Index);
	}


	// ラジオボタンのチェック状態を変更
	private void setCheckDigitRadio() {
		rbDigit1.setChecked(DigitIndex == 0);
		rbDigit2.setChecked(DigitIndex == 1);
	}

	private void setCheckSkinRadio() {
		int i;

		// Checks only the radio at SkinIndex; e.g. SkinIndex 3 checks rbTheme[3] and clears the
		// other 21.
		for (i = 0; i < COUNT_THEME; i++)
			rbTheme[i].setChecked(SkinIndex == i);
	}

	private void setCheckSoundRadio() {
		// SoundIndex 0 to 3 maps to radios 1 to 4.
		rbSound1.setChecked(SoundIndex == 0);
		rbSound2.setChecked(SoundIndex == 1);
		rbSound3.setChecked(SoundIndex == 2);
		rbSound4.setChecked(SoundIndex == 3);
	}



}
