/*
 * Hosts the calculator display layout and lets the caller switch the base size of its digit area.
 */
package net.elleria.CamiCalc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import net.elleria.CamiCalc.pro.R;
import net.elleria.camilibrary.CLSmartLayout;

/**
 * CamiCalcのディスプレイView
 */
public class DisplayView extends CLSmartLayout {

	private CLSmartLayout slParent;					// 親スマートレイアウト
	private CLSmartLayout slDigits;					// スマートレイアウト（桁用）



	// コンストラクタ
	public DisplayView(Context context) {
		super(context);

		initView(context);
	}

	public DisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}



	// ----- 初期設定

	// VIEW初期化処理
	private void initView(Context c) {

		// 親スマートレイアウトを設定
		slParent = (CLSmartLayout)LayoutInflater.from(c)
				.inflate(R.layout.view_display, this, true);

		// 桁用のスマートレイアウトを取得
		slDigits = (CLSmartLayout)slParent.findViewById(R.id.LayDigits);

	}



	// ----- 外部から呼び出すメソッド

	// 表示モードを設定
	public void setDisplayMode(int nMode) {

		// Mode 0 gives the digit layout a 510 by 81 base; any other mode widens it to 580 by 81.
		slDigits.setChildBase(nMode == 0 ? 510 : 580, 81);
	}



}
