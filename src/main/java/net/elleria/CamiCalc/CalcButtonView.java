/*
 * Builds one calculator key from an inflated layout that stacks a print image on a background
 * image. setButtonImages records the skin option, which picks the background's horizontal spot
 * and, through the print-image listener, decides how the print reacts while pressed; setPrintImage
 * only swaps the print. Until setButtonImages runs, the skin option stays 0, so press feedback
 * uses the first branch.
 */
package net.elleria.CamiCalc;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import net.elleria.CamiCalc.pro.R;
import net.elleria.camilibrary.CLImageView;
import net.elleria.camilibrary.CLSmartLayout;

/**
 * CamiCalc計算機能のボタンView
 */
public class CalcButtonView extends CLSmartLayout {

	private CLSmartLayout slParent;					// 親スマートレイアウト
	private CLImageView ivBack;						// 背景画像
	private CLImageView ivPrint;					// プリント画像
	private int SkinOpt;							// テーマオプション値


	// コンストラクタ
	public CalcButtonView(Context context, boolean bSmall) {
		super(context);

		initView(context, bSmall);
	}

	public CalcButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context, false);
	}


	// --- 初期設定



	// VIEW初期化処理
	private void initView(Context c, boolean isSmall) {

		// 親スマートレイアウトを設定
		slParent = (CLSmartLayout)View.inflate(c, R.layout.view_calc_button, this);
		// The small buttons (TAX+ and TAX-) use a 360 by 200 base and all others 200 by 200; the
		// print frame below must stay in step with this width.
		slParent.setChildBase(isSmall ? 360 : 200, 200);
		slParent.setChildArrange("S,S");

		// 背景画像
		ivBack = (CLImageView)findViewById(R.id.BackImage);

		// プリント画像
		ivPrint = (CLImageView)findViewById(R.id.PrintImage);
		ivPrint.setListener(onPrintImage);

		// プリント画像の位置を調整
		CLSmartLayout.LayoutParams slp;
		slp = (CLSmartLayout.LayoutParams)ivPrint.getLayoutParams();
		slp.setFrame(CLSmartLayout.LayoutParams.FRAME_W, isSmall ? "240" : "120");

	}



	// プリント画像コールバック
	private CLImageView.ICLImageViewListener onPrintImage = new CLImageView.ICLImageViewListener() {

		// サイズ変更
		@Override
		public void onSizeChanged(CLImageView iv, int width, int height) {

		}

		// 描画状態変更
		@Override
		public void onDrawableStateChanged(CLImageView v) {

			// View.setAlpha and setScaleX/Y exist only from API 11, so older devices get no press
			// feedback at all.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				// Each branch sets alpha and both scales in full so that releasing the key
				// restores the rest values; e.g. skin 1 dims to 0.3 when pressed and back to 1.0
				// on release, while skin 2 runs the other way, 0.8 at rest and full opacity when
				// pressed.
				if (SkinOpt == 0
						|| SkinOpt == 7 || SkinOpt == 8 || SkinOpt == 11) {
					v.setAlpha(v.isPressed() ? 0.6f : 1.0f);
					v.setScaleX(v.isPressed() ? 0.9f : 1.0f);
					v.setScaleY(v.isPressed() ? 0.9f : 1.0f);
				} else
				if (SkinOpt == 1) {
					v.setAlpha(v.isPressed() ? 0.3f : 1.0f);
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
				} else
				if (SkinOpt == 2) {
					v.setAlpha(v.isPressed() ? 1.0f : 0.8f);
					v.setScaleX(1.0f);
					v.setScaleY(v.isPressed() ? 1.1f : 1.0f);
				} else
				if (SkinOpt == 3) {
					v.setAlpha(1.0f);
					v.setScaleX(v.isPressed() ? 1.1f : 1.0f);
					v.setScaleY(v.isPressed() ? 1.2f : 1.0f);
				} else
				if (SkinOpt == 6) {
					v.setAlpha(1.0f);
					v.setScaleX(v.isPressed() ? 0.9f : 1.0f);
					v.setScaleY(v.isPressed() ? 0.9f : 1.0f);
				} else
				if (SkinOpt == 10 || SkinOpt == 17 || SkinOpt == 21) {
					v.setAlpha(1.0f);
					v.setScaleX(v.isPressed() ? 1.1f : 1.0f);
					v.setScaleY(v.isPressed() ? 1.1f : 1.0f);
				} else
				if (SkinOpt == 15) {
					v.setAlpha(1.0f);
					v.setScaleX(1.0f);
					v.setScaleY(v.isPressed() ? 1.1f : 1.0f);
				} else {
					// Any skin not listed, such as 4, 5 or 9, only fades to 0.7 while pressed.
					v.setAlpha(v.isPressed() ? 0.7f : 1.0f);
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
				}
			}

		}

	};



	// --- 外部から呼び出すメソッド



	// ボタン背景画像（通常・押下）を設定
	public void setButtonImages(int nSkinOpt, int nBackImage, int nPressImage) {
		// Stored for the print listener, which reads it on every press change.
		SkinOpt = nSkinOpt;
		ivBack.setImage(nBackImage, nPressImage, 0);

		// 背景画像のHSpotをテーマにあわせて調整
		int nSP = 80;
		// Later checks override earlier ones: 4 gives 85, 7 or 8 give 125, and 5, 6 or anything
		// from 9 up give -1, while 0 to 3 keep 80.
		if (SkinOpt == 4) nSP = 85;
		if (SkinOpt == 5) nSP = -1;
		if (SkinOpt == 6) nSP = -1;
		if (SkinOpt == 7) nSP = 125;
		if (SkinOpt == 8) nSP = 125;
		if (SkinOpt >= 9) nSP = -1;
		ivBack.setHSpot(nSP);
	}

	// プリント画像を設定
	public void setPrintImage(int i) {
		ivPrint.setImage(i, 0, 0);
	}



}
